/*
 * Exercises the settings screen without the server: switches and steppers and how their values
 * persist in Func.m_spAppSettings, cache cleaning, copying the user ID, the app-lock password
 * rules with what the next start then asks for, and the paint size bounds. setUp boots the app and
 * opens settings from the main screen. openSettings can be called again to get a fresh settings
 * activity that reads the stored values back. changePasswd fills the three password fields as a
 * user would and returns the latest toast, and that toast is how each rule's outcome is read.
 * findEdit locates the password field inside the lock dialog's views.
 */
package MelnoRen.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import MelnoRen.util.Func;
import MelnoRen.util.PV;

/** Settings, the app lock's password rules and the paint size bounds. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Replaced each time openSettings runs, so after a reopen it points at the new activity.
	 */
	private Activity05Settings s;

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		openSettings();
	}

	private void openSettings() {
		Activity01MelnoRen main = AppHost.launch();
		main.findViewById(R.id.btnSettings).performClick();
		s = AppHost.next(Activity05Settings.class);
	}

	private void click(int id) {
		s.findViewById(id).performClick();
		AppHost.run(300);
	}

	private String text(int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next queued started activity without waiting, and returns null if none is queued.
	 */
	private Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Types into the three fields as a user does (the field has the focus) and presses 修改密码. */
	private String changePasswd(String sOld, String sNew, String sConfirm) {
		EditText[] ets = { (EditText) s.findViewById(R.id.OldPasswdEdit), (EditText) s.findViewById(R.id.NewPasswdEdit),
				(EditText) s.findViewById(R.id.ConfirmPasswordEdit) };
		String[] texts = { sOld, sNew, sConfirm };
		for (int i = 0; i < 3; i++) {
			// Each field is focused before it is typed into, both on the view and as the
			// activity's current focus.
			ets[i].requestFocus();
			shadowOf(s).setCurrentFocus(ets[i]);
			ets[i].setText(texts[i]);
		}
		click(R.id.ChangePassed);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	/**
	 * Depth-first search that returns the first EditText in child order, or null if the tree has
	 * none.
	 */
	private static EditText findEdit(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText et = findEdit(((ViewGroup) v).getChildAt(i));
				if (et != null) return et;
			}
		return null;
	}

	@Test
	public void settingsAreChangedAndKept() {
		// 应用锁开关
		click(R.id.AppLockUISwitch);
		// Turning on the lock section's switch reveals the password change area.
		assertEquals(View.VISIBLE, s.findViewById(R.id.AppLockPasspdChangeLayout).getVisibility());
		click(R.id.AppLockSwitch);
		// The lock status changes after the tap has been handled, so the test polls up to 250
		// rounds for each change.
		for (int i = 0; i < 250 && !Func.getAppLockStatus(); i++) AppHost.run(100);
		assertTrue(Func.getAppLockStatus());
		click(R.id.AppLockSwitch);
		for (int i = 0; i < 250 && Func.getAppLockStatus(); i++) AppHost.run(100);
		assertFalse(Func.getAppLockStatus());
		assertEquals("关闭后，启动将无需输入密码！", ShadowToast.getTextOfLatestToast().toString());
		// 笔画粗细、自动输入间隔、横线、排版方向、启动练一个字
		click(R.id.btnPaintSizeUp);
		assertEquals("11", text(R.id.tvPaintSize));
		click(R.id.btnAutoDown);
		// The interval is stored in milliseconds and shown in seconds: one step down stores 500,
		// and 500 / 1000 is shown as 0.5s.
		assertEquals("0.5s", text(R.id.tvAuto));
		click(R.id.btnLine);
		assertEquals("文档横线：没有", text(R.id.btnLine));
		click(R.id.btnPaiBan);
		assertEquals("排版方向：竖排", text(R.id.btnPaiBan));
		click(R.id.StartPWUISwitch);
		click(R.id.StartPWChangeStatus);
		assertEquals("启动练一个字：已启用", text(R.id.StartPWChangeStatus));
		assertEquals(11, Func.m_spAppSettings.getInt("PARAM_PAINT_SIZE", 0));
		assertEquals(500, Func.m_spAppSettings.getInt("PARAM_AUTO", 0));
		// 重新打开设置，显示保存的值
		s.finish();
		openSettings();
		assertEquals("11", text(R.id.tvPaintSize));
		assertEquals("0.5s", text(R.id.tvAuto));
		assertEquals("文档横线：没有", text(R.id.btnLine));
		assertEquals("排版方向：竖排", text(R.id.btnPaiBan));
		assertEquals("启动练一个字：已启用", text(R.id.StartPWChangeStatus));

		// 清理缓存
		PV.mapImage.put(1L, null);
		PV.dbImage.execSQL("insert into image (ID, fileid, image) values (1, 1, x'00')");
		click(R.id.CleanSwitch);
		// The negative button of the confirmation dialog is the one that performs the clean.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.run(200);
		assertTrue(PV.mapImage.isEmpty());
		assertEquals(0, DatabaseUtils.queryNumEntries(PV.dbImage, "image"));
		assertEquals("恭喜，清理完成。", ShadowToast.getTextOfLatestToast().toString());

		// 用户ID：显示并复制
		click(R.id.AboutSwitch);
		String sUUID = Func.getUUID(s);
		assertTrue(text(R.id.tvUID).contains(sUUID));
		// Tapping the ID text copies the bare UUID, without whatever label surrounds it in the
		// view.
		click(R.id.tvUID);
		ClipboardManager clip = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(sUUID, clip.getText().toString());
		assertEquals("复制成功！", ShadowToast.getTextOfLatestToast().toString());

		// 帮助、字体界面
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(R.id.HelpSwitch);
		// The help switch drops back to off once help has been opened.
		assertFalse(((CompoundButton) s.findViewById(R.id.HelpSwitch)).isChecked());
		assertEquals(Activity04Help.class.getName(), started().getComponent().getClassName());
		// The writing section must be opened before its font button can be tapped.
		click(R.id.PracticeWritingSwitch);
		click(R.id.UserDefinedFont);
		assertEquals(Activity08Font.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void appLockPasswordRules() throws Exception {
		click(R.id.AppLockUISwitch);
		// The rules are checked in this order: empty old password, wrong old password, a new
		// password of only 5 digits, then a confirmation that differs. 888888 is the password the
		// app starts with.
		assertTrue(changePasswd("", "123456", "123456").startsWith("请输入原密码"));
		assertTrue(changePasswd("123456", "654321", "654321").startsWith("您输入的原密码不正确"));
		assertEquals("新密码不得少于6位数字！", changePasswd("888888", "12345", "12345"));
		assertEquals("新密码与确认新密码不一致！", changePasswd("888888", "654321", "654320"));
		assertEquals("恭喜！密码修改成功。", changePasswd("888888", "654321", "654321"));
		// 旧密码不再能修改
		assertTrue(changePasswd("888888", "111111", "111111").startsWith("您输入的原密码不正确"));
		// The lock is switched on and the test waits for it before closing settings, so the next
		// start sees it.
		click(R.id.AppLockSwitch);
		for (int i = 0; i < 250 && !Func.getAppLockStatus(); i++) AppHost.run(100);
		s.finish();

		// 下次启动：先输入密码，旧密码被拒，新密码解开
		AppHost.boot();
		Activity01MelnoRen main = AppHost.launch();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dlg);
		assertTrue(dlg.isShowing());
		ListView list = (ListView) main.findViewById(R.id.listFile);
		// While the lock dialog is up, the file list has no adapter, so no files are shown.
		assertNull(list.getAdapter());
		EditText et = findEdit(dlg.getWindow().getDecorView());
		et.setText("888888");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
		// A wrong password leaves the dialog up and the list still empty.
		assertTrue(dlg.isShowing());
		assertNull(list.getAdapter());
		assertEquals("密码错误，请重新输入！", ShadowToast.getTextOfLatestToast().toString());
		et.setText("654321");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
		assertFalse(dlg.isShowing());
		assertNotNull(list.getAdapter());
	}

	@Test
	public void paintSizeStaysWithin1To20() {
		// Twelve presses down go past the minimum and stop at 1. Twenty-five presses up from 1
		// would reach 26 but stop at 20.
		for (int i = 0; i < 12; i++) s.findViewById(R.id.btnPaintSizeDown).performClick();
		assertEquals("1", text(R.id.tvPaintSize));
		assertEquals(1, Func.m_spAppSettings.getInt("PARAM_PAINT_SIZE", 0));
		for (int i = 0; i < 25; i++) s.findViewById(R.id.btnPaintSizeUp).performClick();
		assertEquals("20", text(R.id.tvPaintSize));
		assertEquals(20, Func.m_spAppSettings.getInt("PARAM_PAINT_SIZE", 0));
	}
}
