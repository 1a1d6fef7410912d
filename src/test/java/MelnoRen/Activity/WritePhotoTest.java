/*
 * Drives the handwriting picture screen, Activity03WritePhoto, along the three ways it is reached
 * and one failure: from settings with the message board switched on (its button sends), from the
 * main screen's picture button (it shares), and as the answer to another app's image request (it
 * returns a file). Each test writes one word on the pad with FileActionsTest.write. Each then
 * reads the word count of file 723 through Func.getFileWordNumber, to see whether finishing the
 * picture emptied it. The last test takes external storage away and expects a dialog that closes
 * the screen.
 */
package MelnoRen.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import MelnoRen.util.Func;

/** The handwriting picture (file 723) in its three modes. */
@RunWith(RobolectricTestRunner.class)
public class WritePhotoTest {

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
	}

	@Test
	public void messageBoardModeUploadsThePictureAsAMessage() throws Exception {
		AppHost.launch().findViewById(R.id.btnSettings).performClick();
		Activity05Settings settings = AppHost.next(Activity05Settings.class);
		((ToggleButton) settings.findViewById(R.id.MessageBoardUISwitch)).performClick();
		settings.findViewById(R.id.MessageSendPhoto).performClick();
		Activity03WritePhoto photo = AppHost.next(Activity03WritePhoto.class);
		Button send = (Button) photo.findViewById(R.id.back);
		assertEquals("发送", send.getText().toString());

		// With nothing written, sending is refused with a toast, and no messages.txt appears in
		// the server's data folder.
		send.performClick();
		AppHost.run(300);
		assertEquals("手写留言内容不允许为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(AppHost.serverData, "messages.txt").exists());

		FileActionsTest.write(photo.findViewById(R.id.chinaView));
		assertEquals(1, Func.getFileWordNumber(723));
		send.performClick();
		// The send finishes off the click, so the test polls until the button is enabled again
		// before reading the toast and the server files.
		assertTrue("sending ends", AppHost.until(send::isEnabled));
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		String board = new String(Files.readAllBytes(new File(AppHost.serverData, "messages.txt").toPath()), "UTF-8");
		assertTrue(board, board.contains("手写记事本 V2026.1.8"));
		// The picture's path is the board's last tab-separated field. It must be uploads/ plus an
		// eight-digit and a six-digit number and .jpg, and the file there must hold more than 100
		// bytes.
		String picture = board.substring(board.lastIndexOf('\t') + 1).trim();
		assertTrue(picture, picture.matches("uploads/\\d{8}_\\d{6}\\.jpg"));
		assertTrue(new File(AppHost.serverData, picture).length() > 100);
		assertTrue(photo.isFinishing());
		assertEquals("sent, the picture file is emptied", 0, Func.getFileWordNumber(723));
	}

	@Test
	public void shareModeOpensAChooserWithThePicture() {
		AppHost.launch().findViewById(R.id.btnWritePhoto).performClick();
		Activity03WritePhoto photo = AppHost.next(Activity03WritePhoto.class);
		FileActionsTest.write(photo.findViewById(R.id.chinaView));
		// The shadow content resolver sends whatever is written to the first MediaStore image
		// entry into this stream, so the shared JPEG can be checked.
		Uri first = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(first, jpeg);
		photo.findViewById(R.id.back).performClick();
		FileActionsTest.assertSharedPicture(first, jpeg);
		// Sharing leaves the written word in file 723, unlike sending and returning, which empty
		// it.
		assertEquals(1, Func.getFileWordNumber(723));
	}

	@Test
	public void anotherAppAskingForAPictureGetsTheFileBack() throws Exception {
		// Exactly one activity must answer an openable image GET_CONTENT request, and it must be
		// the picture screen. The screen is then started with that very intent, so it runs as a
		// picker.
		Intent ask = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
		List<ResolveInfo> apps = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(ask, 0);
		assertEquals(1, apps.size());
		assertEquals(Activity03WritePhoto.class.getName(), apps.get(0).activityInfo.name);
		Activity03WritePhoto photo = Robolectric.buildActivity(Activity03WritePhoto.class,
				ask.setClassName(apps.get(0).activityInfo.packageName, apps.get(0).activityInfo.name)).setup().get();
		FileActionsTest.write(photo.findViewById(R.id.chinaView));
		photo.findViewById(R.id.back).performClick();
		assertTrue(photo.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
		Uri uri = shadowOf(photo).getResultIntent().getData();
		assertEquals("file", uri.getScheme());
		byte[] jpeg = Files.readAllBytes(new File(uri.getPath()).toPath());
		// FF D8 is the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(0, Func.getFileWordNumber(723));
	}

	@Test
	public void withoutStorageItAsksForStorageAndCloses() {
		Activity01MelnoRen main = AppHost.launch();
		// Storage is unmounted only after the main screen is up, so the check is the picture
		// screen's own.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		main.findViewById(R.id.btnWritePhoto).performClick();
		Activity03WritePhoto photo = AppHost.next(Activity03WritePhoto.class);
		AppHost.run(300);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请插入SD卡再使用！", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
		assertTrue(photo.isFinishing());
		// Under Robolectric a finishing activity is not destroyed by itself, so onDestroy is run
		// here.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(photo);
	}
}
