package MelnoRen.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import MelnoRen.util.Func;
import MelnoRen.util.PV;

/** The font screen, opened from Settings, and the font list's parsing and cache. */
@RunWith(RobolectricTestRunner.class)
public class FontTest {

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
	}

	/** Main screen → Settings, its font section opened. */
	static Activity05Settings openSettings() {
		AppHost.launch().findViewById(R.id.btnSettings).performClick();
		Activity05Settings settings = AppHost.next(Activity05Settings.class);
		settings.findViewById(R.id.PracticeWritingSwitch).performClick();
		return settings;
	}

	/** Settings → the font screen. */
	static Activity08Font openFontScreen(Activity05Settings settings) {
		settings.findViewById(R.id.UserDefinedFont).performClick();
		return AppHost.next(Activity08Font.class);
	}

	/** The status text of each row, in order, once the screen has laid out every row of the list's adapter. */
	static List<TextView> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listFont);
		// A row count taken while layout is still pending could miss rows or return rows about to
		// be replaced.
		assertTrue(AppHost.until(() -> list.getAdapter() != null && !list.isLayoutRequested()
				&& list.getChildCount() == list.getAdapter().getCount()));
		List<TextView> rows = new ArrayList<TextView>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add((TextView) list.getChildAt(i).findViewById(R.id.tvFontStatus));
		return rows;
	}

	@Test
	public void listDownloadEnableAndPickAFontFile() throws Exception {
		Activity08Font font = openFontScreen(openSettings());
		// the fetched list as the screen shows it; the adapter binds its download progress to the rows it made last
		List<TextView> rows = rows(font);
		assertEquals(3, rows.size());
		assertEquals("下载", rows.get(1).getText().toString());

		// download with progress, then enable
		final List<String> shown = new ArrayList<String>();
		TextView row = rows.get(1);
		// The watcher records every status text in turn, so the steps of the download can be
		// checked after it has finished.
		row.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) { shown.add(s.toString()); }
		});
		row.performClick();
		assertTrue(shown.toString(), AppHost.until(() -> row.getText().toString().equals("启用")));
		// The first status shown is the preparing text, and the next is a plain percentage such as
		// 37%.
		assertEquals("预备...", shown.get(0));
		assertTrue(shown.toString(), shown.get(1).matches("\\d+%"));
		assertEquals("启用", row.getText().toString());
		File file = new File(PV.FONTS_PATH + "DejaVuSans.ttf");
		// The saved font must match the server's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(AppHost.serverData, "fonts/DejaVuSans.ttf").toPath()),
				Files.readAllBytes(file.toPath()));
		// A second tap on an installed font makes it the one in use, both in memory and in the
		// stored setting.
		row.performClick();
		assertEquals("使用中", row.getText().toString());
		assertEquals(file.getPath(), PV.g_sFontUse);
		assertEquals(file.getPath(), Func.m_spAppSettings.getString("PARAM_USED_FONT_NAME", ""));

		// a font file from the device, through the chooser
		font.findViewById(R.id.UserDefinedFont).performClick();
		Intent chooser = shadowOf(font).getNextStartedActivityForResult().intent;
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		File picked = new File(AppHost.serverData, "fonts/DejaVuSansMono.ttf");
		// The picked file is returned as a file Uri. The screen copies it to user_font.ttf in the
		// app's files directory and uses that copy.
		shadowOf(font).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		AppHost.run(200);
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		File copy = new File(font.getFilesDir(), "user_font.ttf");
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
		assertEquals(copy.getPath(), PV.g_sFontUse);
		assertEquals(copy.getPath(), Func.m_spAppSettings.getString("PARAM_USED_FONT_NAME", ""));
	}

	@Test
	public void aDownloadEndsInstalledWhenTheListChangedMeanwhile() throws Exception {
		Activity05Settings settings = openSettings();
		Activity08Font font = openFontScreen(settings);
		TextView row = rows(font).get(1);
		// the server holds the font file back until the list has been rebuilt without its row
		CountDownLatch hold = new CountDownLatch(1);
		AtomicBoolean asked = new AtomicBoolean();
		byte[] served = Files.readAllBytes(new File(AppHost.serverData, "fonts/DejaVuSans.ttf").toPath());
		// The handler hands the exchange to a thread of its own and returns at once. That thread
		// waits on the latch before sending the font, so the download stays open while the list is
		// changed.
		AppHost.server.createContext("/fonts/DejaVuSans.ttf", ex -> new Thread(() -> {
			asked.set(true);
			try {
				hold.await();
				ex.sendResponseHeaders(200, served.length);
				ex.getResponseBody().write(served);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			ex.close();
		}).start());
		row.performClick();
		assertTrue(AppHost.until(asked::get));
		// The font screen is closed while its download is still waiting on the server.
		font.finish();

		// The second entry is dropped from the cached list, and the shrunk list is served as the
		// new answer. The reopened screen then has no row for the font being downloaded.
		JSONArray list = new JSONArray(Func.m_spAppSettings.getString("PARAM_FONT_LIST_CACHE", ""));
		list.remove(1);
		byte[] changed = list.toString().getBytes("UTF-8");
		AppHost.server.createContext("/MelnoRen/getFonts", ex -> {
			ex.sendResponseHeaders(200, changed.length);
			ex.getResponseBody().write(changed);
			ex.close();
		});
		ListView listView = (ListView) openFontScreen(settings).findViewById(R.id.listFont);
		assertTrue(AppHost.until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2));
		hold.countDown();
		// Once released, the download must still save the file, although its row no longer exists.
		assertTrue(AppHost.until(() -> new File(PV.FONTS_PATH + "DejaVuSans.ttf").exists()));
	}

	@Test
	public void fontListParsingAndCache() throws Exception {
		Activity05Settings settings = openSettings();
		Activity08Font font = openFontScreen(settings);
		// Waiting until the cache holds the served list shows that the first fetch has ended.
		assertTrue(AppHost.until(() -> Func.m_spAppSettings.getString("PARAM_FONT_LIST_CACHE", "").contains("DejaVuSans.ttf")));
		String served = Func.m_spAppSettings.getString("PARAM_FONT_LIST_CACHE", "");
		assertTrue(served.contains("DejaVuSans.ttf"));
		font.finish();

		// entries are read up to a broken one; the cache shows at once, offline too
		String base = Func.m_sServicerPathUpload + "fonts/";
		// Entry C has no PhotoUrl and no Size, so reading stops there and only A and B become
		// rows.
		Func.m_spAppSettings.edit().putString("PARAM_FONT_LIST_CACHE",
				"[{\"Name\":\"A\",\"FontUrl\":\"" + base + "A.ttf\",\"PhotoUrl\":\"" + base + "a.png\",\"Size\":\"1.5M\"},"
				+ "{\"Name\":\"B\",\"FontUrl\":\"" + base + "B.ttf\",\"PhotoUrl\":\"" + base + "b.png\",\"Size\":\"2M\"},"
				+ "{\"Name\":\"C\",\"FontUrl\":\"" + base + "C.ttf\"}]").commit();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network the screen shows the offline toast and still lists the cached
		// entries at once.
		shadowOf(cm).setActiveNetworkInfo(null);
		font = openFontScreen(settings);
		assertEquals("请打开网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(font).size());
		assertTrue(AppHost.texts(font).containsAll(Arrays.asList("1.5M", "2M")));
		font.finish();

		// network on but no answer from the server: the cached list stays
		Func.m_spAppSettings.edit().putString("PARAM_FONT_LIST_CACHE", served).commit();
		shadowOf(cm).setActiveNetworkInfo(on);
		AtomicBoolean asked = new AtomicBoolean();
		AppHost.server.removeContext("/");
		// This catch-all handler closes each request without a response, so the fetch gets no
		// usable list.
		AppHost.server.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().endsWith("/getFonts")) asked.set(true);
			ex.close();
		});
		font = openFontScreen(settings);
		// the fetch has asked, so it ends in this test and not in the next one
		assertTrue(AppHost.until(asked::get));
		AppHost.run(1500);
		// The unanswered fetch must leave both the three cached rows and the stored cache as they
		// were.
		assertEquals(3, rows(font).size());
		assertEquals(served, Func.m_spAppSettings.getString("PARAM_FONT_LIST_CACHE", ""));
	}
}
