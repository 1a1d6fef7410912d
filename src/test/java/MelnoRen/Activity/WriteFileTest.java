package MelnoRen.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import MelnoRen.View.ShowView;
import MelnoRen.util.Func;
import MelnoRen.util.PV;

/**
 * Writing, typing and editing a file, from the main screen's 新建 on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteFileTest {
	private static final String BLACK = "(" + Color.BLACK + ")";

	/** A new device; the main screen's 新建 opens an empty file. */
	public static Activity02ShowFile newFile() throws Exception {
		AppHost.boot();
		AppHost.launch().findViewById(R.id.btnNewFile).performClick();
		return shown(AppHost.next(Activity02ShowFile.class));
	}

	/** Leaves the file (its page closed as onDestroy does), starts the app again and opens the file from the list. */
	public static Activity02ShowFile reopen(Activity02ShowFile a) {
		a.findViewById(R.id.llBack).performClick();
		page(a).CloseFile();
		((ListView) AppHost.launch().findViewById(R.id.listFile)).performItemClick(null, 0, 0);
		return shown(AppHost.next(Activity02ShowFile.class));
	}

	private static Activity02ShowFile shown(Activity02ShowFile a) {
		AppHost.run(1500);
		return a;
	}

	public static ShowView page(Activity02ShowFile a) {
		return (ShowView) a.findViewById(R.id.ShowFile);
	}

	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** One stroke through the points x0, y0, x1, y1, ... */
	public static void stroke(View v, float... xy) {
		touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	public static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		AppHost.run(300);
	}

	/** The keyboard's connection to the page, after a tap on it with the pad put away. */
	public static InputConnection keyboard(Activity02ShowFile a) {
		a.Drawer_edit.close();
		tap(page(a), 300, 380);
		return page(a).onCreateInputConnection(new EditorInfo());
	}

	public static void key(InputConnection ic, int code) {
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The words of the newest file in chain order, as stored in PV.db; the chain must end. */
	public static List<String> words() {
		Cursor c = PV.db.rawQuery("select FileID, FirstWriteWordID from FileInfo order by FileID desc", null);
		c.moveToFirst();
		int file = c.getInt(0), id = c.getInt(1);
		c.close();
		Map<Integer, Object[]> rows = new HashMap<Integer, Object[]>();
		c = PV.db.rawQuery("select WriteWordID, NextWriteWordID, WordData from WriteWord where FileID = " + file, null);
		while (c.moveToNext()) rows.put(c.getInt(0), new Object[] { c.getInt(1), c.getString(2) });
		c.close();
		List<String> list = new ArrayList<String>();
		for (; id > 0 && rows.containsKey(id) && list.size() <= rows.size(); id = (Integer) rows.get(id)[0])
			list.add((String) rows.get(id)[1]);
		assertTrue("the chain ends after " + list, id <= 0);
		return list;
	}

	/** The view drawn; the page takes a few draws to pick up all its cached word images. */
	public static Bitmap picture(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 4; i++) v.draw(new Canvas(b));
		return b;
	}

	/** The view drawn once it shows what the check looks for (at most 20 s): the page draws its words on threads. */
	public static Bitmap picture(View v, Predicate<Bitmap> shown) {
		Bitmap[] b = new Bitmap[1];
		AppHost.until(() -> shown.test(b[0] = picture(v)));
		return b[0];
	}

	/** Pixels of the given colour (within a tolerance) in a rectangle. */
	public static int ink(Bitmap b, int x0, int y0, int w, int h, int color) {
		int n = 0;
		for (int x = x0; x < x0 + w; x++)
			for (int y = y0; y < y0 + h; y++) {
				int p = b.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(color)) < 90 && Math.abs(Color.green(p) - Color.green(color)) < 90
						&& Math.abs(Color.blue(p) - Color.blue(color)) < 90) n++;
			}
		return n;
	}

	/** Strokes become words, automatic or by 好, in the swatch colour, kept and shown again; enter; pad size. */
	@Test
	public void handwritingIntoAFile() throws Exception {
		Activity02ShowFile a = newFile();
		assertTrue("an empty file opens with the pad", a.Drawer_edit.isOpened());
		View pad = a.findViewById(R.id.chinaView);
		Button save = (Button) a.findViewById(R.id.save);
		Func.m_spAppSettings.edit().putInt("PARAM_AUTO", 1500).commit();
		touch(a.findViewById(R.id.setupView), MotionEvent.ACTION_DOWN, 20, Func.dp2px(a, 50)); // red swatch
		float w = pad.getWidth(), h = pad.getHeight();
		stroke(pad, w * .2f, h * .5f, w * .5f, h * .5f, w * .8f, h * .5f);
		AppHost.run(1000);
		assertEquals("not before the pause", 0, words().size());
		AppHost.run(700);
		assertEquals(1, words().size());
		assertEquals("[20,50$50,50$80,50](" + Color.RED + ")", words().get(0));

		save.performLongClick();
		assertEquals("好", save.getText().toString());
		touch(a.findViewById(R.id.setupView), MotionEvent.ACTION_DOWN, 20, Func.dp2px(a, 10)); // black
		stroke(pad, w * .5f, h * .2f, w * .5f, h * .5f, w * .5f, h * .8f);
		AppHost.run(2000);
		assertEquals("manual mode waits for 好", 1, words().size());
		save.performClick();
		a.findViewById(R.id.enter).performClick();
		assertEquals(Arrays.asList("[50,20$50,50$50,80]" + BLACK, PV.ENTER), words().subList(1, 3));

		// the pad's handle: a tap folds it to 180, a drag up grows it by a step and keeps that size
		View handle = a.findViewById(R.id.resize);
		tap(handle, 20, 20);
		assertEquals(180, pad.getHeight());
		touch(handle, MotionEvent.ACTION_DOWN, 20, 40);
		touch(handle, MotionEvent.ACTION_MOVE, 20, 10);
		touch(handle, MotionEvent.ACTION_UP, 20, 10);
		AppHost.run(300);
		assertEquals(198, pad.getHeight());
		assertEquals(198, Func.m_spAppSettings.getInt("PARAM_WRITE_VIEW_HEIGHT", 0));
		tap(handle, 20, 20);
		assertEquals(180, pad.getHeight());
		tap(handle, 20, 20);
		assertEquals(198, pad.getHeight());

		// opened again, the page draws the red and the black word in their cells
		a = reopen(a);
		Bitmap b = picture(page(a), p -> ink(p, 13, 13, 63, 84, Color.RED) > 40 && ink(p, 82, 13, 63, 84, Color.BLACK) > 20);
		assertTrue("red brush strokes in the first cell", ink(b, 13, 13, 63, 84, Color.RED) > 40);
		assertEquals(0, ink(b, 82, 13, 63, 84, Color.RED));
		assertTrue("black strokes in the second cell", ink(b, 82, 13, 63, 84, Color.BLACK) > 20);
	}

	/** Keyboard text, Enter and Delete at the cursor; paste from the clipboard by a long press. */
	@Test
	public void typingAndPasting() throws Exception {
		Activity02ShowFile a = newFile();
		InputConnection ic = keyboard(a);
		assertTrue(shadowOf(a.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
		ic.commitText("写字", 1);
		ic.setComposingText("好", 1);
		ic.finishComposingText();
		key(ic, KeyEvent.KEYCODE_ENTER);
		ic.commitText("x", 1);
		key(ic, KeyEvent.KEYCODE_DEL);
		assertEquals(Arrays.asList("@写" + BLACK, "@字" + BLACK, "@好" + BLACK, PV.ENTER), words());

		((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setText(" 粘贴 ");
		touch(page(a), MotionEvent.ACTION_DOWN, 150, 300);
		AppHost.run(1200);
		touch(page(a), MotionEvent.ACTION_UP, 150, 300);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnCopy).performClick();
		AppHost.run(500);
		assertEquals(Arrays.asList("@粘" + BLACK, "@贴" + BLACK), words().subList(4, 6));
		Bitmap b = picture(page(a), p -> ink(p, 13, 13, 63, 84, Color.BLACK) > 20);
		assertTrue("typed words are drawn", ink(b, 13, 13, 63, 84, Color.BLACK) > 20);
	}

	/** Tap for the cursor, delete button (pad first, then words, long press), scrolling, pinch, settings. */
	@Test
	public void editingAFile() throws Exception {
		Activity02ShowFile a = newFile();
		InputConnection ic = keyboard(a);
		ic.commitText("一二三四", 1);
		tap(page(a), 10 + 69 + 20, 50); // left half of 二: cursor after 一
		a.Drawer_edit.open();
		View pad = a.findViewById(R.id.chinaView), delete = a.findViewById(R.id.clean);
		stroke(pad, 30, 30, 90, 90);
		delete.performClick();
		assertEquals("the pad is cleared first", 4, words().size());
		AppHost.run(100);
		assertEquals("再按则为删除！", ShadowToast.getTextOfLatestToast());
		delete.performClick();
		assertEquals(Arrays.asList("@二" + BLACK, "@三" + BLACK, "@四" + BLACK), words());
		tap(page(a), 300, 380); // below the text: cursor at the end
		delete.performLongClick();
		ShowView shown = page(a);
		assertTrue(AppHost.until(shown::isEmpty));
		touch(delete, MotionEvent.ACTION_UP, 5, 5);
		assertEquals("long press keeps deleting", 0, words().size());

		// many lines; a drag up scrolls the page by lines
		ic = keyboard(a);
		for (int i = 0; i < 12; i++) {
			ic.commitText(String.valueOf(i % 10), 1);
			key(ic, KeyEvent.KEYCODE_ENTER);
		}
		AppHost.run(500);
		int[] top = new int[69 * 90];
		picture(page(a)).getPixels(top, 0, 69, 10, 10, 69, 90);
		assertTrue("page lines by default", line(picture(page(a))));
		int cursor = shown.getCursorWriteWordID();
		touch(page(a), MotionEvent.ACTION_DOWN, 150, 300);
		touch(page(a), MotionEvent.ACTION_MOVE, 150, 270);
		touch(page(a), MotionEvent.ACTION_MOVE, 150, 100);
		touch(page(a), MotionEvent.ACTION_UP, 150, 100);
		// the page scrolls on a thread of its own, and puts the cursor on the second row after each line
		assertTrue(AppHost.until(() -> shown.getCursorWriteWordID() != cursor));
		int[] after = new int[69 * 90];
		picture(page(a)).getPixels(after, 0, 69, 10, 10, 69, 90);
		assertFalse("another line is at the top", Arrays.equals(top, after));

		// settings: columns from the right, no page lines
		Func.m_spAppSettings.edit().putBoolean("PARAM_PAIBAN", false).putBoolean("PARAM_LINE", false).commit();
		a = reopen(a);
		int right = page(a).getWidth() - 69 - 10;
		Bitmap b = picture(page(a), p -> ink(p, right + 3, 13, 63, 84, Color.BLACK) > 20);
		assertTrue("first word in the rightmost column", ink(b, right + 3, 13, 63, 84, Color.BLACK) > 20);
		assertEquals(0, ink(b, 13, 13, 18, 84, Color.BLACK));
		assertFalse("no page lines", line(b));

		// two fingers spread apart: bigger words
		pinch(page(a), 50, 200);
		AppHost.until(() -> Func.m_spAppSettings.getInt("PARAM_FONT_SIZE_WIDTH", 0) != 0);
		assertEquals(77, Func.m_spAppSettings.getInt("PARAM_FONT_SIZE_WIDTH", 0));
		assertEquals(100, Func.m_spAppSettings.getInt("PARAM_FONT_SIZE_HEIGHT", 0));
	}

	/** A page line at the top margin, across or down. */
	private static boolean line(Bitmap b) {
		int bg = 0xFFFFFBB2;
		return b.getPixel(5, 9) != bg || b.getPixel(5, 10) != bg || b.getPixel(9, 5) != bg || b.getPixel(10, 5) != bg;
	}

	/** Two fingers at distance d0, then spread to d1, on a horizontal line. */
	private static void pinch(View v, float d0, float d1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_DOWN, 1, 100, 0));
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, d0));
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_MOVE, 2, 100, d1));
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, d1));
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_UP, 1, 100, 0));
	}

	private static MotionEvent two(long t, int action, int n, float x, float d) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = x + i * d;
			pc[i].y = 200;
		}
		return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
