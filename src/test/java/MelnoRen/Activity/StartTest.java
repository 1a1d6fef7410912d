/*
 * Covers what happens at start: the Activity07Ad splash on later starts, its countdown, the main
 * screen's file list and buttons, the app-lock dialog at launch, practice at start and the help
 * pages. setUp boots the app, and screens are launched either through AppHost.launch or with
 * Robolectric.buildActivity using the package's launch intent, as a launcher would. Started
 * activities and services are read back from the application shadow's queues, and tests drain
 * those queues before they check a new sequence of starts. Time-driven behaviour, such as the
 * countdown and the help pages that are built on another thread, is waited for with AppHost.run
 * and AppHost.until.
 */
package MelnoRen.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import MelnoRen.util.Func;
import MelnoRen.util.PV;

/** The start, the main screen and help. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		AppHost.boot();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The first start goes straight to the main screen; later ones show the ad splash, rotating. */
	@Test
	public void startShowsAdSplashAfterFirstRun() {
		Activity01MelnoRen main = AppHost.launch();
		assertNotNull(main);
		assertNotNull("help on the first run", AppHost.next(Activity04Help.class));
		main.finish();

		// Holds the detail link opened by each of four splash starts, so the rotation can be
		// compared afterwards.
		String[] links = new String[4];
		for (int i = 0; i < 4; i++) {
			// the list that the last start fetched is cached, and shows at once
			assertTrue(AppHost.until(() -> Func.m_spAppSettings.getString("PARAM_AD_INFO", "").contains("|http://127.0.0.1:")));
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("MelnoRen.Activity");
			// Built from the package's launch intent, as a launcher would start the app.
			Activity07Ad ad = Robolectric.buildActivity(Activity07Ad.class, launch).setup().get();
			assertFalse(ad.isFinishing());
			// After 1.5 s the skip button shows the remaining time as a single digit.
			AppHost.run(1500);
			Button skip = (Button) ad.findViewById(R.id.btnSkip);
			assertTrue(skip.getText().toString().matches("跳过 \\ds"));
			ad.findViewById(R.id.btnSeeDetails).performClick();
			Intent view = nextStarted();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			links[i] = view.getDataString();
			assertTrue(links[i].startsWith("http"));
			ad.findViewById(R.id.btnSkip).performClick();
			// Skipping moves on to the main screen.
			assertEquals(Activity01MelnoRen.class.getName(), nextStarted().getComponent().getClassName());
		}
		// three ads, shown in turn
		assertNotEquals(links[0], links[1]);
		assertNotEquals(links[1], links[2]);
		assertNotEquals(links[0], links[2]);
		assertEquals(links[0], links[3]);
	}

	/** The countdown alone moves on to the main screen. */
	@Test
	public void splashCountsDownToMainScreen() {
		Func.initAppSetting(RuntimeEnvironment.getApplication());
		// Marking the first run as done makes the launch show the splash instead of going straight
		// to the main screen.
		Func.m_spAppSettings.edit().putBoolean("PARAM_APP_FIRST_RUN_2_8", false).commit();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("MelnoRen.Activity");
		Activity07Ad ad = Robolectric.buildActivity(Activity07Ad.class, launch).setup().get();
		// AppHost.next runs the countdown until the main screen starts, and at that point the skip
		// label reads 0s.
		assertNotNull(AppHost.next(Activity01MelnoRen.class));
		assertTrue(ad.isFinishing());
		assertEquals("跳过 0s", ((Button) ad.findViewById(R.id.btnSkip)).getText().toString());
	}

	/** New files are listed newest first, open on a tap, and the list is read again on return. */
	@Test
	public void mainScreenListsAndOpensFiles() {
		Activity01MelnoRen main = AppHost.launch();
		// The new-file button creates the database row before it opens the editor with IsNewFile
		// set.
		main.findViewById(R.id.btnNewFile).performClick();
		Activity02ShowFile file = AppHost.next(Activity02ShowFile.class);
		assertTrue(file.getIntent().getBooleanExtra("IsNewFile", false));
		int id = file.getIntent().getIntExtra("FileID", 0);
		assertTrue(Func.CheckFileByFileID(id));
		// The new file is dated 2030 and the second file 2000, so newest first puts 日记 at position
		// 0 and 旧文件 at position 1.
		PV.db.execSQL("update FileInfo set FileName = ?, LastModifyDate = ? where FileID = ?",
				new Object[] { "日记", "2030-01-01 00:00:00", id });
		Func.CreateFileByFileID(id + 1, "旧文件");
		PV.db.execSQL("update FileInfo set LastModifyDate = ? where FileID = ?", new Object[] { "2000-01-01 00:00:00", id + 1 });
		// the app's own files stay out of the list
		main.findViewById(R.id.btnCopybook).performClick();
		// The copybook opens file ID -23, and the list still holds only the two user files
		// afterwards.
		assertEquals(-23, AppHost.next(Activity02ShowFile.class).getIntent().getIntExtra("FileID", 0));
		// Resuming by hand makes the main screen read the list again.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		ListView list = (ListView) main.findViewById(R.id.listFile);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("日记", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("FileName"));
		// Position 1 is the older file, which opens with its own ID and name and with IsNewFile
		// false.
		list.performItemClick(null, 1, 1);
		Activity02ShowFile opened = AppHost.next(Activity02ShowFile.class);
		assertEquals(id + 1, opened.getIntent().getIntExtra("FileID", 0));
		assertEquals("旧文件", opened.getIntent().getStringExtra("FileName"));
		assertFalse(opened.getIntent().getBooleanExtra("IsNewFile", true));

		// the other ways in
		while (nextStarted() != null) ;
		int[] buttons = { R.id.btnGraffiti, R.id.btnPractice, R.id.btnWritePhoto, R.id.btnSettings };
		for (int b : buttons) main.findViewById(b).performClick();
		// the latest start comes first
		assertEquals(Activity05Settings.class.getName(), nextStarted().getComponent().getClassName());
		Intent photo = nextStarted();
		assertEquals(Activity03WritePhoto.class.getName(), photo.getComponent().getClassName());
		// The photo button passes flags 2, while the message board's handwritten message passes 1.
		assertEquals(2, photo.getFlags());
		// The practice button sends an empty StudyWord and graffiti sends none. This extra is how
		// Activity06Study tells the two modes apart.
		assertEquals("", nextStarted().getStringExtra("StudyWord"));
		Intent graffiti = nextStarted();
		assertEquals(Activity06Study.class.getName(), graffiti.getComponent().getClassName());
		assertFalse(graffiti.hasExtra("StudyWord"));
		// The launch also queued a background service.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// Back twice within two seconds leaves
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** With the lock on, the files show only after the right password; Back leaves. */
	@Test
	public void appLockAsksPasswordFirst() {
		AppHost.launch().finish();
		// The first launch creates the database, and then the lock is switched on directly in the
		// AppLock table.
		PV.db.execSQL("update AppLock set Switch = 1");
		Activity01MelnoRen main = Robolectric.buildActivity(Activity01MelnoRen.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(((ListView) main.findViewById(R.id.listFile)).getAdapter());
		// The dialog's custom view is the password field.
		EditText passwd = (EditText) shadowOf(dialog).getView();
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// An empty password only prompts. 123456 is rejected and the dialog stays up. 888888
		// closes it and fills the list.
		ok.performClick();
		AppHost.run(100);
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		passwd.setText("123456");
		ok.performClick();
		AppHost.run(100);
		assertEquals("密码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		passwd.setText("888888");
		ok.performClick();
		assertFalse(dialog.isShowing());
		assertNotNull(((ListView) main.findViewById(R.id.listFile)).getAdapter());

		Activity01MelnoRen again = Robolectric.buildActivity(Activity01MelnoRen.class).setup().get();
		// Cancelling the lock dialog closes the main screen.
		ShadowAlertDialog.getLatestDialog().cancel();
		AppHost.run(100);
		assertTrue(again.isFinishing());
	}

	/** "启动练一个字" on opens one-character practice at start. */
	@Test
	public void startPracticeOpensStudy() {
		// The first launch sets up the settings store so the flag can be written, and the second
		// launch then opens practice by itself.
		AppHost.launch();
		Func.m_spAppSettings.edit().putBoolean("PARAM_START_PW_STATUS", true).commit();
		AppHost.launch();
		Activity06Study study = AppHost.next(Activity06Study.class);
		assertEquals(1, study.getIntent().getStringExtra("StudyWord").length());
	}

	/** Six pages with their texts; a tap turns the page; a left swipe on the last closes it. */
	@Test
	public void helpShowsSixPagesAndClosesOnLastSwipe() {
		AppHost.launch();
		Activity04Help help = AppHost.next(Activity04Help.class);
		GalleryFlow gallery = (GalleryFlow) help.findViewById(R.id.Gallery01);
		TextView detail = (TextView) help.findViewById(R.id.detail);
		// the pages are made on a thread of their own
		assertTrue(AppHost.until(() -> gallery.getAdapter() != null));
		// After the adapter appears, a further 500 lets the first page's text be set.
		AppHost.run(500);
		assertEquals(6, gallery.getAdapter().getCount());
		assertTrue(detail.getText().toString().startsWith("『1/6』"));
		// Tapping page 0 moves on to the second page.
		gallery.performItemClick(null, 0, 0);
		AppHost.run(500);
		assertTrue(detail.getText().toString().startsWith("『2/6』"));
		// Selection is zero-based, so index 5 is the sixth and last page.
		gallery.setSelection(5);
		AppHost.run(500);
		assertTrue(detail.getText().toString().startsWith("『6/6』"));
		long t = SystemClock.uptimeMillis();
		// A press at x 300 followed by a move to x 150 is a 150-pixel leftward drag. On the last
		// page it closes help and clears the help first-run flag.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
		assertTrue(help.isFinishing());
		assertFalse(Func.m_spAppSettings.getBoolean("PARAM_HELP_FIRST_RUN_2_8", true));
	}
}
