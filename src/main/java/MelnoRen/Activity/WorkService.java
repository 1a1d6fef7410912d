/*
 * Background service that, every fifteen minutes, starts a worker thread to load app info if
 * absent, send user info once per day and upload error and run logs. onStartCommand posts the
 * first tick at once. Each handled tick starts the thread and schedules the next, so the cycle
 * runs while the service lives. Daily work is gated by dates stored in Func.m_spAppSettings.
 */
package MelnoRen.Activity;

import MelnoRen.util.DownloadUtil;
import MelnoRen.util.Func;
import MelnoRen.util.PV;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WorkService extends Service {
	private final String TAG = "WorkService.java";
	private boolean isDebug = false;
	private final int MSG_LOOP = 1;
	/**
	 * The handler binds to the looper of the thread that creates the service, so ticks are handled
	 * there and network work goes to separate threads.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == MSG_LOOP) {
				// 15分钟重复一次
				handler.removeMessages(MSG_LOOP);
				final Calendar c = Calendar.getInstance();
				// The day string is built once per tick and passed to both checks, so they compare
				// against the same day.
				final String sToday = new SimpleDateFormat("yyyy.MM.dd")
						.format(c.getTime());
				Thread t = new Thread("WrokServiceLoop") {
					public void run() {
						if (PV.jsonAppInfo == null)
							Func.getAppInfo();
						checkAutoUpdateUserInfo(sToday);
						uploadLog(sToday);
					}
				};
				t.start();
				// The next tick is scheduled 900000 ms later, whether or not the worker thread has
				// finished.
				LoopRunMsg(15 * 60 * 1000);
			}
		}
	};

	private void uploadLog(String sToday) {
		if (Func.isNetworkConnected(this) == false) {
			return;
		}
		Func.initAppSetting(this);
		// Any Throwable here ends this pass with a stack trace, and the next tick tries again.
		try {
			// 上传异常日志文件
			File file = null;
			File fileRoot = new File(PV.LOG_ERR_PATH);
			for (File f : fileRoot.listFiles()) {
				file = f;
				// Each regular file is deleted only after a successful upload, so a file that
				// fails stays for the next tick.
				if (file.isDirectory() == false) {
					if (DownloadUtil.uploadFilePhp(getThis(), file) == true) {
						file.delete();
						Log.i(TAG, "异常日志上次成功！");
					}
				}
			}

			// 每天上报一次运行日志
			if (Func.m_spAppSettings.getString("PARAM_LOG_UPDATE_TIME", "")
					.equals(sToday) == false && PV.jsonAppInfo != null
					&& PV.jsonAppInfo.getString("IsRunLogUpload").equals("1")) {
				// The date is stored before the upload, so the run log is tried at most once per
				// day, even if the upload fails.
				Func.m_spAppSettings.edit()
						.putString("PARAM_LOG_UPDATE_TIME", sToday).commit();

				String strRunLogPath = PV.LOG_PATH + "/run.log";
				String strRunLogBody = Func.readFile(strRunLogPath);

				// The user id is prepended as a first line unless the file already starts with it,
				// so later days do not add it again.
				if (strRunLogBody.startsWith(Func.getUserId(getThis())) == false) {
					Func.writeFile(strRunLogPath,
							Func.getUserId(getThis()) + "\n" + strRunLogBody);
				}

				file = new File(strRunLogPath);
				if (file.exists() && file.isDirectory() == false) {
					if (DownloadUtil.uploadFilePhp(getThis(), file) == true) {
						Log.i(TAG, "运行日志上报成功！");
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private Context getContext() {
		return this;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "工作服务启动。");

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// Each start command restarts the cycle at once.
		LoopRunMsg(0);
		return START_STICKY;// 服务被终止之后会被尝试重启
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void LoopRunMsg(int nTime) {
		// Removing first keeps at most one pending tick, so repeated starts do not create several
		// loops.
		handler.removeMessages(MSG_LOOP);
		handler.sendEmptyMessageDelayed(MSG_LOOP, nTime);
	}

	/**
	 * 检测自动备份
	 */
	private void checkAutoBackDB(String sToday) {
	}

	/**
	 * 检测自动更新用户信息
	 */
	private void checkAutoUpdateUserInfo(final String sToday) {
		if (Func.isNetworkConnected(this) == false) {
			return;
		}
		Func.initAppSetting(this);

		if (Func.m_spAppSettings.getString(
				"PARAM_NETWORK_OPEN_UPDATE_USER_INFO", "").equals(sToday) == false) {
			Thread t = new Thread("UpdateUserInfo") {
				public void run() {
					String s = Func.UpdateUserInfo(getContext());
					// Any non-blank reply counts as success and stores today's date. A reply of
					// exactly Upload also calls Func.CountDataCommit.
					if (s != null && s.trim().equals("") == false) {
						Func.m_spAppSettings.edit().putString("PARAM_NETWORK_OPEN_UPDATE_USER_INFO",
								sToday).commit();
						Log.i(TAG, "用户数据上报成功！");
					}
					if (s != null && s.trim().equals("Upload")) {
						Func.CountDataCommit(getContext());
					}
				}
			};
			t.start();
		}
	}

	private Context getThis() {
		return this;
	}
}
