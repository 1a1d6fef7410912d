/*
 * Opens Activity06Study from the main screen in its three modes: graffiti from btnGraffiti, random
 * practice over m_sTop1000 from btnPractice, and practice at start, which the main screen opens by
 * itself once PARAM_START_PW_STATUS is on. Strokes are drawn with FileActionsTest.write, and the
 * shared drawing's pixels are sampled with WriteFileTest.ink. reported polls the server's
 * report.log through WorkServiceTest.read for the Flag value each mode sends when it opens.
 */
package MelnoRen.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import MelnoRen.View.WriteView;
import MelnoRen.util.Func;

/** The practice screen in its three modes, as the main screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
	}

	/**
	 * In random practice the title shows the current character, wrapped in 【】 while it is locked.
	 */
	static String title(Activity06Study a) {
		return ((TextView) a.findViewById(R.id.ActivityTitle)).getText().toString();
	}

	/** Whether the stand-in server is told of the use; the report goes on a thread of its own. */
	private static boolean reported(String flag) {
		return AppHost.until(() -> WorkServiceTest.read("report.log").contains(flag));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void graffitiKeepsStrokesAndMenuSharesTheDrawing() throws Exception {
		AppHost.launch().findViewById(R.id.btnGraffiti).performClick();
		Activity06Study study = AppHost.next(Activity06Study.class);
		assertEquals(View.VISIBLE, study.findViewById(R.id.back).getVisibility());
		assertEquals(View.VISIBLE, study.findViewById(R.id.remind).getVisibility());
		// a word typed into the remind line is shown to copy
		((EditText) study.findViewById(R.id.remind)).setText("永");
		WriteView pad = (WriteView) study.findViewById(R.id.write_view);
		assertEquals("永", pad.getStudyText());
		FileActionsTest.write(pad);
		assertFalse("graffiti does not close", study.isFinishing());

		// The menu key opens a chooser that wraps an ACTION_SEND intent carrying the drawing's URI
		// as EXTRA_STREAM.
		study.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		Bitmap drawing = BitmapFactory.decodeStream(study.getContentResolver().openInputStream(uri));
		assertNotNull("the drawing is in the media store", drawing);
		// above the guide character, and the middle of the stroke that FileActionsTest.write draws
		int w = pad.getWidth(), h = pad.getHeight();
		// The sample points scale with the pad. For a 400 by 600 pad the blank point is (300, 75)
		// and the stroke point is (150, 237).
		assertEquals("white away from the strokes", 1, WriteFileTest.ink(drawing, w * 3 / 4, h / 8, 1, 1, Color.WHITE));
		assertEquals("the stroke is black", 1, WriteFileTest.ink(drawing, w / 4 + 50, h / 3 + 37, 1, 1, Color.BLACK));
		assertTrue(reported("Flag=OpenGraffiti"));
	}

	@Test
	public void randomPracticePicksFromTheListAndTitleTapLocks() throws Exception {
		AppHost.launch().findViewById(R.id.btnPractice).performClick();
		Activity06Study study = AppHost.next(Activity06Study.class);
		// The intro dialog appears shortly after the screen opens, and its positive button
		// dismisses it.
		AppHost.run(200);
		AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最常用的1000个汉字随机练习。", shadowOf(intro).getMessage().toString());
		intro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// In this mode the back control is hidden and the clean button is relabelled 字体.
		assertEquals(View.GONE, study.findViewById(R.id.back).getVisibility());
		assertEquals("字体", ((TextView) study.findViewById(R.id.clean)).getText().toString());

		WriteView pad = (WriteView) study.findViewById(R.id.write_view);
		String word = title(study);
		assertEquals(1, word.length());
		assertTrue(study.m_sTop1000.contains(word));
		assertEquals(word, pad.getStudyText());

		// a written word moves on to another character from the list and is counted
		FileActionsTest.write(pad);
		// Writing one character adds one to the practice counter and picks the next character,
		// which the title also shows.
		assertEquals(1, Func.m_spAppSettings.getLong("PARAM_PRACTICE_WRITING_USED_NUMBER", 0));
		assertTrue(study.m_sTop1000.contains(pad.getStudyText()));
		assertEquals(pad.getStudyText(), title(study));

		// title tap locks the character: writing keeps it
		study.findViewById(R.id.ActivityTitle).performClick();
		String locked = pad.getStudyText();
		assertEquals("【" + locked + "】", title(study));
		// Three more writes while the character is locked keep it, and they bring the counter to 1
		// + 3 = 4.
		for (int i = 0; i < 3; i++) FileActionsTest.write(pad);
		assertEquals(locked, pad.getStudyText());
		assertEquals("【" + locked + "】", title(study));
		// a second tap unlocks and picks again
		study.findViewById(R.id.ActivityTitle).performClick();
		AppHost.run(100);
		assertEquals(1, title(study).length());
		assertTrue(study.m_sTop1000.contains(title(study)));
		assertEquals(4, Func.m_spAppSettings.getLong("PARAM_PRACTICE_WRITING_USED_NUMBER", 0));
		// every position of the 1000 can be picked
		assertTrue(study.m_sTop1000.length() >= 1000);
		assertTrue(reported("Flag=OpenRandomPW"));
	}

	@Test
	public void startPracticeOpensOnStartAndClosesWhenWritten() throws Exception {
		AppHost.launch().findViewById(R.id.btnSettings).performClick();
		Activity05Settings settings = AppHost.next(Activity05Settings.class);
		settings.findViewById(R.id.StartPWChangeStatus).performClick();
		// Tapping the status button in settings stores the flag at once, without any wait.
		assertTrue(Func.m_spAppSettings.getBoolean("PARAM_START_PW_STATUS", false));
		// a random-practice screen must not be left over from the first start
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;

		AppHost.launch();
		Activity06Study study = AppHost.next(Activity06Study.class);
		assertNotNull("the main screen starts the practice", study);
		assertEquals(1, study.getIntent().getStringExtra("StudyWord").length());
		assertEquals(1, title(study).length());
		FileActionsTest.write((WriteView) study.findViewById(R.id.write_view));
		// In this mode a single written character closes the screen.
		assertTrue("closes when written", study.isFinishing());
	}
}
