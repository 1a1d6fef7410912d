/*
 * Drives the settings screen against a local HTTP server whose files sit under AppHost.serverData,
 * covering the app update download, the message board and restoring the database from a
 * server-side backup. setUp boots the app, launches the main screen and taps its settings button,
 * so every test begins on a freshly opened Activity05Settings. The server work finishes later than
 * the tap that starts it, so the helpers poll. click lets 300 of AppHost.run pass after a tap,
 * while nextDialog and started step 100 at a time for up to 500 rounds. Dialog contents are read
 * by joining every text in the dialog's view tree.
 */
package MelnoRen.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import MelnoRen.util.Func;
import MelnoRen.util.PV;

/** Settings with the stand-in server: update, message board, data recovery. */
@RunWith(RobolectricTestRunner.class)
public class SettingsServerTest {
	/**
	 * Kept so the recovery test can resume the main screen by hand and read its file list after
	 * the database is replaced.
	 */
	private Activity01MelnoRen main;
	/**
	 * The settings activity that setUp reached through the main screen, and the target of every
	 * click in this class.
	 */
	private Activity05Settings s;

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		main = AppHost.launch();
		main.findViewById(R.id.btnSettings).performClick();
		s = AppHost.next(Activity05Settings.class);
	}

	/**
	 * Taps a view on the settings screen, then lets 300 of AppHost.run pass so that work posted by
	 * the tap has run before the caller asserts anything.
	 */
	private void click(int id) {
		s.findViewById(id).performClick();
		AppHost.run(300);
	}

	/** Runs until a new dialog shows (at most 10 s of real time). */
	private AlertDialog nextDialog(AlertDialog old) {
		// The check is by identity. Passing null waits for any dialog, and passing the previous
		// dialog waits until a different one is the latest. After 500 rounds it returns whatever
		// is latest, which may still be old.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == old; i++) AppHost.run(100);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Polls the application's queue of started activities and returns the first intent found, or
	 * null once 500 rounds of 100 have passed with nothing started.
	 */
	private Intent started() {
		for (int i = 0; i < 500; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) return intent;
			AppHost.run(100);
		}
		return null;
	}

	private WebView web() {
		return (WebView) s.findViewById(R.id.MessageWebView);
	}

	/**
	 * Joins title, message and button texts with newlines, so a contains check can find a phrase
	 * anywhere in the dialog.
	 */
	private String text(AlertDialog dlg) {
		return String.join("\n", AppHost.texts(dlg.getWindow().getDecorView()));
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		// The update section has to be opened by its switch before its check button can be tapped.
		click(R.id.AppUpdateUISwitch);
		click(R.id.AppUpdateCheck);
		AlertDialog dlg = nextDialog(null);
		assertTrue(text(dlg).contains("应用更新提醒"));
		TextView newText = (TextView) s.findViewById(R.id.NewAppUpdateText);
		// The new version's notes are filled in after the server answers, so the test polls the
		// text view instead of reading it once.
		assertTrue(AppHost.until(() -> newText.getText().toString().equals("新版本：书写更流畅，修复若干问题。")));
		// Drops activities started during launch, so that started() returns the install intent and
		// not a leftover.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// In this dialog the negative button is the one that starts the download.
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AlertDialog progress = nextDialog(dlg);
		assertTrue(text(progress).contains("正在下载更新"));
		Intent intent = started();
		assertNotNull(intent);
		// The install intent is only started after the progress dialog has been dismissed.
		assertFalse(progress.isShowing());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		Uri uri = intent.getData();
		// The package is handed to the installer as a content URI from the app's FileProvider
		// authority, with read permission granted on the intent.
		assertEquals("content", uri.getScheme());
		assertEquals("MelnoRen.Activity.fileprovider", uri.getAuthority());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File apk = new File(PV.MAIN_PATH + "T_tmp/MelnoRen_Tmp.apk");
		assertEquals("placeholder package of version 97", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void messageBoardReadAndSend() throws Exception {
		click(R.id.MessageBoardUISwitch);
		// The board URL is the old server path plus getMessage.php and this device's UID, and the
		// WebView must have loaded exactly this URL.
		String sBoard = Func.m_sServicerPathOld + "getMessage.php?UID=" + Func.getUUID(s);
		assertEquals(sBoard, shadowOf(web()).getLastLoadedUrl());
		// 空留言不发送
		click(R.id.MessageSend);
		assertEquals("留言内容不允许为空！", ShadowToast.getTextOfLatestToast().toString());
		// An empty message is refused on the device, so the server never creates its messages
		// file.
		assertFalse(new File(AppHost.serverData, "messages.txt").exists());
		// 发送文字留言
		EditText et = (EditText) s.findViewById(R.id.MessageEdit);
		// The field gets focus both on the view and as the activity's current focus, as it would
		// when a user types.
		et.requestFocus();
		shadowOf(s).setCurrentFocus(et);
		et.setText("第一行\n第二行");
		// Resetting the WebView here means the later URL check can only pass if sending reloads
		// the board.
		web().loadUrl("about:blank");
		s.findViewById(R.id.MessageSend).performClick();
		// A finished send clears the edit field, so the loop waits up to 500 rounds for it to
		// become empty.
		for (int i = 0; i < 500 && et.length() > 0; i++) AppHost.run(100);
		assertEquals("留言成功！", ShadowToast.getTextOfLatestToast().toString());
		assertTrue(s.findViewById(R.id.MessageSend).isEnabled());
		assertEquals(sBoard, shadowOf(web()).getLastLoadedUrl());
		// The newline typed in the message comes back from the board as a <br> tag.
		assertTrue(Func.PostUrl(sBoard).contains("第一行<br>第二行"));
		// 手写留言
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(R.id.MessageSendPhoto);
		Intent intent = started();
		assertEquals(Activity03WritePhoto.class.getName(), intent.getComponent().getClassName());
		// Flags value 1 marks a handwritten message. The main screen's photo button passes 2
		// instead, as StartTest checks.
		assertEquals(1, intent.getFlags());
	}

	/** Confirms 数据恢复 and waits for the result dialog, which follows the progress dialog. */
	private AlertDialog recover() {
		// Tapping recovery shows a confirmation, and its positive button starts the restore. (?s)
		// lets the pattern match across the newlines that text() inserts.
		click(R.id.btnRecovery);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.until(() -> text(ShadowAlertDialog.getLatestAlertDialog()).matches("(?s).*恢复(成功！|失败).*")));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void recoveryReplacesTheDatabase() throws Exception {
		// 服务器上的备份：含一个文件的数据库
		Func.CreateFileByFileID(5, "备份的文件");
		// The database is closed while its file is copied and reopened afterwards, so the copy is
		// taken from a file with no open connection.
		PV.db.close();
		// The server looks up a backup by the device UUID under uploads/Recovery, stored with an
		// .apk name.
		File backup = new File(AppHost.serverData, "uploads/Recovery/" + Func.getUUID(s) + ".apk");
		backup.getParentFile().mkdirs();
		Files.copy(new File(PV.MAIN_PATH + "MelnoRen.db").toPath(), backup.toPath());
		PV.db = Func.openDatabase(s);
		// Deleting file 5 locally means that only the restore can bring it back into the list.
		Func.deleteFileByFileID(5);

		AlertDialog dlg = recover();
		assertTrue(text(dlg).contains("恢复成功！"));
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
		// Confirming success closes the settings screen.
		assertTrue(s.isFinishing());
		// Resuming the main screen by hand makes it read the file list again from the restored
		// database.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		ListView list = (ListView) main.findViewById(R.id.listFile);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("备份的文件", ((Map<?, ?>) list.getAdapter().getItem(0)).get("FileName"));
	}

	@Test
	public void recoveryWithoutBackupFails() {
		// No backup exists on the server for this UUID, so the restore has to fail.
		AlertDialog dlg = recover();
		assertTrue(text(dlg).contains("恢复失败：没有备份文件！"));
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
		// After a failure the settings screen stays open.
		assertFalse(s.isFinishing());
		// 数据库仍可用：新建文件
		main.findViewById(R.id.btnNewFile).performClick();
		// The new file gets ID 1, which shows the old, empty database is still open and writable.
		assertTrue(Func.CheckFileByFileID(1));
	}
}
