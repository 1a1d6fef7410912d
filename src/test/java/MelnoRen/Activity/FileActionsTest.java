/*
 * Drives the file screen from the main screen, as a user would, and checks the results in the
 * app's database, settings, toasts and the intents it starts. Each test starts from a fresh boot
 * and launch, so file 1 is always the file just made by the new-file button. The helpers write a
 * stroke, tap, open the file screen and return to the list. Returning to the list resumes the main
 * screen by hand so that it reads its list again. Database checks go straight to PV.db after the
 * screen has acted.
 */
package MelnoRen.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import MelnoRen.util.Func;
import MelnoRen.util.PV;

/** Renaming, deleting, the file as a picture, the page colour and the copybook. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {
	private Activity01MelnoRen main;

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		main = AppHost.launch();
	}

	/** One stroke on the pad, then the auto-input pause saves it as a word. */
	static void write(View pad) {
		// The stroke runs from a quarter of the width and a third of the height, moving 100 px
		// right and 75 px down over 120 ms. The 1.5 s that follows lets the pause trigger and the
		// word be stored.
		long t = SystemClock.uptimeMillis();
		float x = pad.getWidth() / 4f, y = pad.getHeight() / 3f;
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * 20, y + i * 15, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + 100, y + 75, 0));
		AppHost.run(1500);
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and up at (5,5), 50 ms apart, is delivered as a real touch rather than a
		// performClick, so focus handling in the view runs too.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AppHost.run(500);
	}

	private Activity02ShowFile open(int button) {
		main.findViewById(button).performClick();
		return AppHost.next(Activity02ShowFile.class);
	}

	/** Back to the main screen: it shows again and reads its list. */
	private String backToList(Activity02ShowFile show) {
		show.findViewById(R.id.llBack).performClick();
		assertTrue(show.isFinishing());
		return list();
	}

	/** The main screen shows again: its list, read anew. */
	private String list() {
		// Only the main screen's resume is called, so the list is rebuilt as if it had come back
		// to the front.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppHost.run(300);
		return AppHost.texts(main.findViewById(R.id.listFile)).toString();
	}

	static String fileName(int id) {
		// A null return means no FileInfo row has that ID, which is how the tests tell that a file
		// was removed.
		Cursor c = PV.db.rawQuery("select FileName from FileInfo where FileID = ?", new String[] { "" + id });
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	private String rename(Activity02ShowFile show, String name) {
		// The toast record is reset first so the toast returned belongs to this rename only.
		ShadowToast.reset();
		((EditText) show.findViewById(R.id.FileName)).setText(name);
		show.findViewById(R.id.EditFileName).performClick();
		AppHost.run(200);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void renameStoresTheNameAndKeepsTheFileInTheList() {
		Activity02ShowFile show = open(R.id.btnNewFile);
		View save = show.findViewById(R.id.EditFileName);
		assertEquals(View.GONE, save.getVisibility());
		// the first tap focuses the name, the second one opens it for editing
		tap(show.findViewById(R.id.FileName));
		tap(show.findViewById(R.id.FileName));
		// The focused view is handed to the shadow, so the activity's current focus matches the
		// field that the taps focused.
		shadowOf(show).setCurrentFocus(show.getWindow().getDecorView().findFocus());
		assertEquals(View.VISIBLE, save.getVisibility());
		rename(show, "我的日记");
		assertEquals(View.GONE, save.getVisibility());
		assertEquals("我的日记", fileName(1));
		// renamed, the empty new file is kept
		assertTrue(backToList(show).contains("我的日记"));
	}

	@Test
	public void fileNameCheckRefusesEmptyNamesAndEachForbiddenCharacter() {
		Activity02ShowFile show = open(R.id.btnNewFile);
		String before = fileName(1);
		assertEquals("文件名不允许为空！", rename(show, "  "));
		// Each of the nine characters is tried alone between two valid characters, and after every
		// refusal the stored name must still be the old one.
		for (char c : "\\/:*?\"<>|".toCharArray()) {
			assertEquals("char " + c, "文件名修改失败。\n文件名中不允许包含字符\\/:*?\"<>|，请修改。", rename(show, "日" + c + "记"));
			assertEquals(before, fileName(1));
		}
		// refused names leave it a new file: left empty, it goes
		assertFalse(backToList(show).contains(before));
		assertNull(fileName(1));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheFileAndItsWords() {
		Activity02ShowFile show = open(R.id.btnNewFile);
		write(show.findViewById(R.id.chinaView));
		String name = fileName(1);
		assertTrue("a written new file stays", backToList(show).contains(name));
		((android.widget.ListView) main.findViewById(R.id.listFile)).performItemClick(null, 0, 0);
		show = AppHost.next(Activity02ShowFile.class);
		show.findViewById(R.id.Delete).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除【" + name + "】吗?", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 取消
		AppHost.run(200);
		assertFalse(show.isFinishing());
		assertEquals(name, fileName(1));
		show.findViewById(R.id.Delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确定
		AppHost.run(200);
		assertTrue(show.isFinishing());
		assertNull(fileName(1));
		// Deleting the file must also drop its words, so the word count for file 1 is zero.
		assertEquals(0, Func.getFileWordNumber(1));
		assertFalse(list().contains(name));
	}

	/** A chooser was started to send the picture at this media-store Uri, and a JPEG was written there. */
	static void assertSharedPicture(Uri picture, ByteArrayOutputStream jpeg) {
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(jpeg.size() > 100);
		// A JPEG stream begins with the bytes FF D8, so these two checks show that a JPEG was
		// written rather than some other data.
		assertEquals((byte) 0xFF, jpeg.toByteArray()[0]);
		assertEquals((byte) 0xD8, jpeg.toByteArray()[1]);
	}

	@Test
	public void shareAndMakePhotoPutThePageInTheMediaStore() {
		Activity02ShowFile show = open(R.id.btnNewFile);
		write(show.findViewById(R.id.chinaView));
		// The share writes its picture to the first media-store entry and the photo action writes
		// to the second. Output streams are registered for both Uris beforehand, so the written
		// bytes can be read back.
		Uri first = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream(), photo = new ByteArrayOutputStream();
		ShadowContentResolver store = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		store.registerOutputStream(first, jpeg);
		store.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), photo);
		show.findViewById(R.id.share).performClick();
		assertSharedPicture(first, jpeg);

		View makePhoto = show.findViewById(R.id.MakePhoto);
		makePhoto.performClick();
		// The button stays disabled while the picture is made, so waiting for it to be enabled
		// again marks the end of that work.
		assertTrue("the picture is made", AppHost.until(makePhoto::isEnabled));
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", view.getData().toString());
		assertTrue(photo.size() > 100);
		// Insert statement 1 is the photo's, the second insert after the share's, and its title
		// must be the file name.
		assertEquals(fileName(1), store.getInsertStatements().get(1).getContentValues().getAsString(MediaStore.Images.Media.TITLE));
	}

	static int colour(Activity02ShowFile show) {
		return ((ColorDrawable) show.findViewById(R.id.parent).getBackground()).getColor();
	}

	@Test
	public void pageColourChangesAndIsKept() {
		Activity02ShowFile show = open(R.id.btnNewFile);
		// The starting page colour, before any change of background.
		assertEquals(0xFFFFFBB2, colour(show));
		show.findViewById(R.id.ChangeBG).performClick();
		assertEquals(-2493697, colour(show));
		write(show.findViewById(R.id.chinaView));
		backToList(show);
		((android.widget.ListView) main.findViewById(R.id.listFile)).performItemClick(null, 0, 0);
		assertEquals(-2493697, colour(AppHost.next(Activity02ShowFile.class)));
	}

	@Test
	public void colourCycleWrapsBackToTheFirst() {
		Activity02ShowFile show = open(R.id.btnNewFile);
		// Six colours and then the first one again, so seven clicks show the cycle wrapping round.
		// Each colour is also stored in the PARAM_FILE_BACKGROUND setting.
		int[] cycle = { -2493697, -1250068, -919630, -7968, -1, -1102, -2493697 };
		for (int c : cycle) {
			show.findViewById(R.id.ChangeBG).performClick();
			assertEquals(c, colour(show));
			assertEquals(c, Func.m_spAppSettings.getInt("PARAM_FILE_BACKGROUND", 0));
		}
	}

	static int highlighted(Activity02ShowFile show) {
		Spanned s = ((EditText) show.findViewById(R.id.remind)).getText();
		ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		// Exactly one coloured span must mark the next character to write. Its start offset is
		// that character's index.
		assertEquals(1, spans.length);
		return s.getSpanStart(spans[0]);
	}

	@Test
	public void copybookHighlightsTheNextCharacterAndResumes() {
		Activity02ShowFile book = open(R.id.btnCopybook);
		AppHost.run(1500);
		EditText remind = (EditText) book.findViewById(R.id.remind);
		assertTrue(remind.getText().toString().startsWith("曲曲折折的荷塘上面"));
		assertEquals(0, highlighted(book));
		// One written word moves the mark from index 0 to 1 in the replaced text.
		remind.setText("春眠不觉晓，处处闻啼鸟");
		write(book.findViewById(R.id.chinaView));
		assertEquals(1, highlighted(book));
		assertFalse("the copybook is not listed", backToList(book).contains("字帖"));

		book = open(R.id.btnCopybook);
		AppHost.run(1500);
		// On reopening, the edited text and the mark are both restored. A second word then gives
		// 2, which is also the word count stored under file ID -23.
		assertEquals("春眠不觉晓，处处闻啼鸟", remind(book));
		assertEquals(1, highlighted(book));
		write(book.findViewById(R.id.chinaView));
		assertEquals(2, highlighted(book));
		assertEquals(2, Func.getFileWordNumber(-23));
	}

	static String remind(Activity02ShowFile show) {
		return ((EditText) show.findViewById(R.id.remind)).getText().toString();
	}
}
