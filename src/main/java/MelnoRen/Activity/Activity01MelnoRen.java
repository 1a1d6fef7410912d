/*
 * Shows the user's notebook files, newest first, and opens one on tap. Six buttons lead to a new
 * file, the copybook, graffiti, random practice, the handwriting picture and settings. onCreate
 * makes sure Func's settings and PV.db are ready, starts WorkService, and then either opens the
 * app lock password dialog or goes straight on. While m_bLocked is set, onResume skips loading the
 * list; the dialog's success path clears the flag and loads it. Every toast goes through handler
 * and one shared ConciseToast.
 */
package MelnoRen.Activity;

import MelnoRen.util.ConciseToast;
import MelnoRen.util.Func;
import MelnoRen.util.PV;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen: the file list. It also starts WorkService, shows help on the first run, asks the
 * app lock password while the lock is on, and leads into the copybook, graffiti, random practice,
 * the handwriting picture and settings.
 */
public class Activity01MelnoRen extends BaseActivity {

	// 应用自己的文件：手写图片（Activity03WritePhoto）和字帖（Activity02ShowFile）
	private static final int FILE_ID_WRITE_PHOTO = 723;
	/**
	 * Negative, so getNextFileID, which never returns less than 1, cannot give this id to a new
	 * file; loadFileList leaves out both this id and the handwriting picture's 723.
	 */
	static final int FILE_ID_COPYBOOK = -23;

	// 界面控件
	private ListView m_listFile;
	private TextView m_tvEmpty;
	// 文件列表数据
	private List<Map<String, Object>> m_listData = new ArrayList<Map<String, Object>>();
	// 应用锁未解开时不显示文件
	private boolean m_bLocked = false;
	// 密码输入框
	private AlertDialog m_dlgPasswd = null;
	// 提示Toast
	private ConciseToast m_Toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_01_melnoren);
		// 初始化应用参数和数据库（未初始化时）
		if (Func.m_spAppSettings == null || PV.db == null) {
			// Must come before the getAppLockStatus call below and before onResume's loadFileList,
			// since both query PV.db, and before the help check, which reads m_spAppSettings.
			Func.initAppSetting(getThis());
		}
		m_Toast = new ConciseToast(getApplicationContext());
		// 初始化控件
		initUi();
		// 启动后台服务
		startService(new Intent(getThis(), WorkService.class));
		// 首次运行显示帮助，以后启动显示广告
		if (Func.m_spAppSettings.getBoolean("PARAM_HELP_FIRST_RUN_2_8", true)) {
			Func.StartHelpActivity(getThis());
			Func.m_spAppSettings.edit().putBoolean("PARAM_APP_FIRST_RUN_2_8", false).commit();
		}
		// 应用锁：先输入密码再显示文件
		if (Func.getAppLockStatus()) {
			// Set before onResume, which the system calls after onCreate, so that first onResume
			// leaves the list empty until the password is accepted.
			m_bLocked = true;
			showPasswdDialog();
		} else {
			startPracticeWriting();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initUi() {
		TextView tvTitle = (TextView) findViewById(R.id.ActivityTitle);
		tvTitle.setText("手写记事本");
		// 文件列表
		m_listFile = (ListView) findViewById(R.id.listFile);
		m_listFile.setOnItemClickListener(onItemClickFile);
		m_tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		// 功能按键
		int[] ids = { R.id.btnNewFile, R.id.btnCopybook, R.id.btnGraffiti,
				R.id.btnPractice, R.id.btnWritePhoto, R.id.btnSettings };
		// All six buttons share the onClick listener, which tells them apart by view id.
		for (int id : ids) {
			((Button) findViewById(id)).setOnClickListener(onClick);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次显示时重新读取文件（改名、写字、删除后）
		if (!m_bLocked) {
			loadFileList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_dlgPasswd != null) { m_dlgPasswd.dismiss(); }
		if (m_Toast != null) { m_Toast.Hide(); }
	}

	/**
	 * Back pressed twice within two seconds leaves the app.
	 */
	@Override
	public void onBackPressed() {
		long lNow = System.currentTimeMillis();
		// Example: last press at 10000 ms and now 11500 ms is a gap of 1500, so the app finishes;
		// a gap over 2000 only records the time and shows the hint.
		if (lNow - m_lLastClickBackTime > 2000) {
			m_lLastClickBackTime = lNow;
			Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "再按一次退出");
		} else {
			finish();
		}
	}

	/*
	 * 
	 * 
	 *	私有方法
	 * 
	 * 
	 */

	/**
	 * 应用锁密码输入框。密码错误或为空时提示并保持窗口；返回键退出应用。
	 */
	private void showPasswdDialog() {
		final EditText etPasswd = new EditText(getThis());
		etPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPasswd.setHint("请输入密码");
		// The positive button gets a null listener here only so that it exists; its real handler
		// is attached after show().
		m_dlgPasswd = new AlertDialog.Builder(getThis())
				.setTitle("应用锁")
				.setView(etPasswd)
				.setPositiveButton("确定", null)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.create();
		// Touching outside must not cancel, because cancelling finishes the activity through the
		// cancel listener.
		m_dlgPasswd.setCanceledOnTouchOutside(false);
		m_dlgPasswd.show();
		// The button's own listener is replaced after show(), so a wrong password does not close
		// the dialog.
		m_dlgPasswd.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sPasswd = etPasswd.getText().toString();
				if (sPasswd.equals("")) {
					Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "请输入密码！");
				} else if (Func.Md5(sPasswd).equals(Func.getAppPasswdMd5()) ||
						// 也接受旧的哈希值方式保存的密码
						sPasswd.hashCode() == Func.getAppPasswdHashCode()) {
					// The field is nulled so onDestroy does not dismiss it again; the list is
					// loaded here because the earlier onResume skipped it while locked.
					m_dlgPasswd.dismiss();
					m_dlgPasswd = null;
					m_bLocked = false;
					loadFileList();
					startPracticeWriting();
				} else {
					etPasswd.setText("");
					Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "密码错误，请重新输入！");
				}
			}
		});
	}

	/**
	 * 启动练一个字（设置中开启时）。Activity06Study picks the character to practise itself;
	 * any one-character StudyWord selects that mode.
	 */
	private void startPracticeWriting() {
		if (Func.m_spAppSettings.getBoolean("PARAM_START_PW_STATUS", false)) {
			openStudy("永");
		}
	}

	/**
	 * 读取文件列表：按修改时间倒序，不含应用自己的文件
	 */
	private void loadFileList() {
		// Cleared first because onResume calls this each time, and appending would duplicate rows.
		m_listData.clear();
		Cursor cursor = null;
		try {
			// Both fixed ids are bound as arguments. Sorting the LastModifyDate text gives time
			// order because the date is stored as yyyy-MM-dd HH:mm:ss.
			cursor = PV.db.rawQuery("select FileID, FileName, LastModifyDate from FileInfo " +
					"where FileID <> ? and FileID <> ? order by LastModifyDate desc",
					new String[] { String.valueOf(FILE_ID_WRITE_PHOTO), String.valueOf(FILE_ID_COPYBOOK) });
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("FileID", cursor.getInt(0));
				map.put("FileName", cursor.getString(1));
				map.put("LastModifyDate", cursor.getString(2));
				m_listData.add(map);
			}
		} finally {
			Func.CloseCursor(cursor);
		}
		// A new adapter over m_listData puts FileName on the first text line and LastModifyDate on
		// the second.
		m_listFile.setAdapter(new SimpleAdapter(getThis(), m_listData,
				android.R.layout.simple_list_item_2,
				new String[] { "FileName", "LastModifyDate" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		m_listFile.setEmptyView(m_tvEmpty);
	}

	/**
	 * 下一个可用的文件ID：最大ID加1，至少为1，跳过手写图片的723
	 */
	private int getNextFileID() {
		int iID = 1;
		Cursor cursor = null;
		try {
			cursor = PV.db.rawQuery("select max(FileID) from FileInfo", null);
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				// Example: an empty table gives a null max and keeps 1. With only the copybook row
				// (-23), the max is -23, and -22 is raised to 1. With a max of 10 the result is
				// 11.
				iID = Math.max(cursor.getInt(0) + 1, 1);
			}
		} finally {
			Func.CloseCursor(cursor);
		}
		// If max plus one lands on 723, as when the largest id is 722, the result is 724, so the
		// handwriting picture's row is not taken.
		return iID == FILE_ID_WRITE_PHOTO ? iID + 1 : iID;
	}

	/**
	 * 读取文件名
	 */
	private String getFileName(int iFileID) {
		String sName = "";
		Cursor cursor = null;
		try {
			cursor = PV.db.rawQuery("select FileName from FileInfo where FileID = ?",
					new String[] { String.valueOf(iFileID) });
			if (cursor.moveToFirst()) {
				sName = cursor.getString(0);
			}
		} finally {
			Func.CloseCursor(cursor);
		}
		return sName;
	}

	/**
	 * 打开文件
	 */
	private void openFile(int iFileID, String sFileName, boolean bIsNewFile) {
		Intent intent = new Intent(getThis(), Activity02ShowFile.class);
		intent.putExtra("FileID", iFileID);
		intent.putExtra("FileName", sFileName);
		intent.putExtra("IsNewFile", bIsNewFile);
		startActivity(intent);
	}

	/**
	 * 练字：StudyWord为null是涂鸦，""是随机练字，一个字是启动练一个字
	 */
	private void openStudy(String sStudyWord) {
		Intent intent = new Intent(getThis(), Activity06Study.class);
		if (sStudyWord != null) {
			// The extra is added only for a non-null word, so graffiti arrives with no StudyWord
			// at all while random practice arrives with an empty one.
			intent.putExtra("StudyWord", sStudyWord);
		}
		startActivity(intent);
	}

	// 点击文件
	private AdapterView.OnItemClickListener onItemClickFile = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes m_listData directly because loadFileList builds the adapter on that
			// same list.
			Map<String, Object> map = m_listData.get(position);
			openFile((Integer) map.get("FileID"), (String) map.get("FileName"), false);
		}
	};

	// 功能按键
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 新建文件
			case R.id.btnNewFile:
				int iFileID = getNextFileID();
				String sFileName = Func.getDateString("yyyy-MM-dd HH时mm分ss秒");
				// The row is inserted before the show screen opens, and IsNewFile tells that
				// screen the file was just made.
				Func.CreateFileByFileID(iFileID, sFileName);
				openFile(iFileID, sFileName, true);
				break;
			// 字帖
			case R.id.btnCopybook:
				// The copybook row is made once, on demand; its name is then read back from the
				// table, so it opens under whatever name the row holds.
				if (!Func.CheckFileByFileID(FILE_ID_COPYBOOK)) {
					Func.CreateFileByFileID(FILE_ID_COPYBOOK, "字帖");
				}
				openFile(FILE_ID_COPYBOOK, getFileName(FILE_ID_COPYBOOK), false);
				break;
			// 涂鸦
			case R.id.btnGraffiti:
				openStudy(null);
				break;
			// 随机练字
			case R.id.btnPractice:
				openStudy("");
				break;
			// 手写图片分享
			case R.id.btnWritePhoto:
				Intent intent = new Intent(getThis(), Activity03WritePhoto.class);
				intent.setFlags(Activity03WritePhoto.FUNCTION_XUANFU);
				startActivity(intent);
				break;
			// 设置
			case R.id.btnSettings:
				gotoActivity(Activity05Settings.class);
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 
	 * 
	 * Handler
	 * 
	 * 
	 */
	private final int MSG_SHOW_TOAST_SHORT = 1;
	/**
	 * Made on the main thread as a field of the activity, so messages sent through
	 * Func.sendMessage from any thread are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 显示toast短时间
			case MSG_SHOW_TOAST_SHORT:
				m_Toast.setText((String) msg.obj).setDuration(Toast.LENGTH_SHORT).setGravity(Gravity.CENTER).show();
				break;
			default:
				break;
			}
		}
	};
}
