/*
 * Wraps one Toast made at construction with empty text; each setter changes that same instance
 * before show(), so a new message replaces the one on screen, and Hide cancels it.
 */
package MelnoRen.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 简洁提示：整个界面只用一个Toast，新提示直接替换旧提示，不会排队。
 * setText、setDuration、setGravity 返回自身，可连写后 show()。
 */
public class ConciseToast {
	private Toast m_Toast = null;

	/**
	 * 需在有 Looper 的线程（主线程）上创建。
	 */
	public ConciseToast(Context context) {
		m_Toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	/**
	 * 设置提示文字
	 */
	public ConciseToast setText(String sText) {
		m_Toast.setText(sText);
		return this;
	}

	/**
	 * 设置显示时长：Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
	 */
	public ConciseToast setDuration(int iDuration) {
		m_Toast.setDuration(iDuration);
		return this;
	}

	/**
	 * 设置显示位置，如 Gravity.CENTER
	 */
	public ConciseToast setGravity(int iGravity) {
		// The x and y offsets are zero, so the toast sits exactly where the given gravity puts it.
		m_Toast.setGravity(iGravity, 0, 0);
		return this;
	}

	/**
	 * 显示
	 */
	public void show() {
		m_Toast.show();
	}

	/**
	 * 隐藏
	 */
	public void Hide() {
		m_Toast.cancel();
	}
}
