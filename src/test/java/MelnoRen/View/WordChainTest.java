package MelnoRen.View;

import static MelnoRen.Activity.WriteFileTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import MelnoRen.Activity.Activity02ShowFile;
import MelnoRen.Activity.AppHost;
import MelnoRen.Activity.R;
import MelnoRen.util.Func;
import MelnoRen.util.PV;

/**
 * ShowView's word chain in WriteWord (insert, delete, reload, repair) and the track text that
 * WriteView writes and ShowView draws again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordChainTest {
	/** Typed words as stored: "@" + character + colour. */
	private static List<String> typed(String s) {
		List<String> list = new ArrayList<String>();
		for (char c : s.toCharArray()) list.add("@" + c + "(" + Color.BLACK + ")");
		return list;
	}

	/** Insert at the head and in the middle, delete there, reload with a stale id counter. */
	@Test
	public void insertDeleteAndReload() throws Exception {
		Activity02ShowFile a = newFile();
		InputConnection ic = keyboard(a);
		ic.commitText("甲乙丙", 1);
		tap(page(a), 10 + 20, 50); // left half of 甲: before everything
		ic.commitText("子", 1);
		tap(page(a), 10 + 2 * 69 + 50, 50); // right half of 乙
		ic.commitText("丑", 1);
		assertEquals(typed("子甲乙丑丙"), words());
		key(ic, KeyEvent.KEYCODE_DEL);
		tap(page(a), 10 + 50, 50); // after 子, the first word
		key(ic, KeyEvent.KEYCODE_DEL);
		assertEquals(typed("甲乙丙"), words());

		PV.db.execSQL("update FileInfo set NextWriteWordID = 1");
		a = reopen(a);
		// the page lays its words out on a thread of its own, and the taps place the cursor among them
		picture(page(a), p -> ink(p, 13, 13, 63, 84, Color.BLACK) > 20);
		ic = keyboard(a); // a tap below the text: after the last word
		ic.commitText("丁", 1);
		tap(page(a), 10 + 69 + 20, 50); // before 乙
		ic.commitText("戊", 1);
		assertEquals(typed("甲戊乙丙丁"), words());
		android.database.Cursor c = PV.db.rawQuery("select count(distinct WriteWordID) from WriteWord", null);
		c.moveToFirst();
		assertEquals("no id used twice", 5, c.getInt(0));
		c.close();
	}

	/** A tap at a row's blank end whose paragraph goes on past the screen: the cursor goes after the screen's last word. */
	@Test
	public void tapAtARowEndInAFileLongerThanTheScreen() throws Exception {
		Activity02ShowFile a = newFile();
		InputConnection ic = keyboard(a);
		ShowView page = page(a);
		int columns = (page.getWidth() - 20) / 69, rows = (page.getHeight() - 10) / 90 + 1;
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < (rows + 1) * columns; i++) text.append('字');
		ic.commitText(text, 1);
		tap(page, page.getWidth() - 5, 50);
		ic.commitText("子", 1);
		assertEquals(rows * columns, words().indexOf(typed("子").get(0)));
	}

	/** A first id without its word, a cycle, a first id of 0 (asks first) and a lost middle word. */
	@Test
	public void brokenChainsAreRepaired() throws Exception {
		Activity02ShowFile a = newFile();
		keyboard(a).commitText("甲乙丙", 1); // ids 1, 2, 3
		PV.db.execSQL("update FileInfo set FirstWriteWordID = 99");
		a = reopen(a);
		assertEquals("文件已成功修复！", ShadowToast.getTextOfLatestToast());
		assertEquals(typed("甲乙丙"), words());

		PV.db.execSQL("update WriteWord set NextWriteWordID = 1 where WriteWordID = 3");
		a = reopen(a);
		assertEquals(typed("甲乙丙"), words());
		assertFalse(page(a).isEmpty());

		PV.db.execSQL("update FileInfo set FirstWriteWordID = 0");
		a = reopen(a);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("文档结构紊乱，是否修复？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.run(500);
		assertEquals(typed("甲乙丙"), words());
		assertFalse(page(a).isEmpty());

		PV.db.execSQL("delete from WriteWord where WriteWordID = 2");
		a = reopen(a);
		assertEquals("文件已成功修复！", ShadowToast.getTextOfLatestToast());
		assertEquals("@甲(" + Color.BLACK + ")", words().get(0));
	}

	/** The pad's track text (two-digit percentages, clamped, a tap's added point, colours) drawn back in a page cell. */
	@Test
	public void trackRoundTrip() throws Exception {
		Activity02ShowFile a = newFile();
		View pad = a.findViewById(R.id.chinaView), save = a.findViewById(R.id.save);
		save.performLongClick(); // by 好
		float w = pad.getWidth(), h = pad.getHeight();
		stroke(pad, w * .1f, h * .25f, w * .5f, h * .25f, w + 40, h * .25f);
		touch(a.findViewById(R.id.setupView), MotionEvent.ACTION_DOWN, 20, Func.dp2px(a, 50)); // red
		tap(pad, w * .5f, h * .75f);
		save.performClick();
		int x = (int) ((w * .5f + 20) / w * 100), y = (int) ((h * .75f + 20) / h * 100);
		assertEquals("[10,25$50,25$99,25](" + Color.BLACK + ")+[50,75$" + x + "," + y + "](" + Color.RED + ")",
				words().get(0));

		Bitmap b = picture(page(a), p -> ink(p, 20, 28, 50, 10, Color.BLACK) > 50);
		assertTrue("the stroke across a quarter down", ink(b, 20, 28, 50, 10, Color.BLACK) > 50);
		assertEquals(0, ink(b, 14, 45, 60, 25, Color.BLACK));
		assertEquals(0, ink(b, 14, 14, 60, 10, Color.BLACK));
		float dx = 10 + x * 69 / 100f, dy = 10 + y * 90 / 100f;
		assertTrue("the tap's dot in red", ink(b, (int) dx - 4, (int) dy - 4, 9, 9, Color.RED) > 0);
		assertEquals(0, ink(b, 14, 14, 60, 60, Color.RED));
	}
}
