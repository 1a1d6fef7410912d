/*
 * Base activity with shared helpers: starting other activities, recording whether finish has been
 * called, reusable click and dialog key listeners, a loading progress dialog, and logging display
 * metrics. Subclasses use the listeners and progressDialog directly, and isActivityFinish reports
 * what the overridden finish recorded.
 */
package MelnoRen.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class BaseActivity extends Activity {
	
	private static final boolean isDebug = false;
	private static final String TAG="BaseActivity.java";
	/**
	 * 上次点击主键Back的时间
	 */
	protected long m_lLastClickBackTime=0;
	
	/**
	 * 进度条
	 */
	public ProgressDialog progressDialog = null;

	/**
	 * 重试次数
	 */
	public int m_iRetries = 0;
	
	/**
	 * 是否调用Finish方法
	 */
	private boolean m_bIsActivityFinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * 跳转到另外一个Activity
	 * @param clsActivity 要跳转的Activity类
	 */
	protected void gotoActivity(Class<?> clsActivity){
		startActivity(new Intent(getThis(), clsActivity));
	}

	/**
	 * 跳转到另外一个Activity并关闭自己
	 * @param clsActivity 要跳转的Activity类
	 */
	protected void gotoActivityAndFinishMyself(Class<?> clsActivity){
		startActivity(new Intent(getThis(), clsActivity));
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// This is set after super.finish, so isActivityFinish returns true once finish has run by
		// any route, including gotoActivityAndFinishMyself and onClickFinish.
		m_bIsActivityFinish = true;
	}
	
	/**
	 * 判断当前Activity是否已调用Finish方法
	 * @return
	 */
	public boolean isActivityFinish(){
		return m_bIsActivityFinish;
	}
	
	/**
	 * Finish按键点击事件
	 */
	protected View.OnClickListener onClickFinish = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 弹出窗口里定义 返回键监听事件
	 */
	public DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// The dialog is dismissed only on the ACTION_DOWN of Back, so one press dismisses it
			// once, not once per down and up event.
			if (keyCode == KeyEvent.KEYCODE_BACK){
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					dialog.dismiss();
				}
			}
			// Returning false leaves the key event unconsumed, so default handling still runs
			// after the dismiss.
			return false;
		}
	};
	
	/**
	 * 无任务按键点击事件
	 */
	protected View.OnClickListener onClickDoNothing = new View.OnClickListener() {
		// Assigning this listener makes a view take clicks without any effect.
		public void onClick(View v) {

		}
	};
	
	public Activity getThis(){
		return this;
	}
	
	/**
	 * 显示加载进度框
	 */
	public void showProgressDialog() {
		// Each call replaces the earlier progressDialog reference. The three-argument show makes a
		// dialog that Back cannot cancel, so onKeyListener is what lets Back close it.
		progressDialog = ProgressDialog.show(getThis(), "温馨提示", "正在加载，请稍候！");
		progressDialog.setOnKeyListener(onKeyListener);
	}
	
	/**
	 * 取得显示信息，并用LOG打印。
	 */	
	protected void getDeviceInfoAndPrint(){
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The log tag is empty, and the whole metrics object is appended through its toString.
        Log.i("","设备信息：densityDpi=" + metrics.densityDpi + ",其他" + metrics);
	}

	
}
