/*
 * Sizes a TextView's text to a fixed share of its inner height and, when an aspect ratio is set,
 * derives its height from its width. init reads the ratios and the marquee switch once from
 * attributes. onLayout applies the text size on every changed layout, and onDraw applies the
 * aspect-ratio height a single time. Marquee mode works by making isFocused report true.
 */
package MelnoRen.View;

import MelnoRen.Activity.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 根据控件大小和设置的属性自动调整字体大小
 */
public class AdaptiveText extends TextView {
	private static String TAG = "AdaptiveText.java";
	private static boolean isDebug = false;

	// 适应模式
	boolean m_bAdjustAspectRatio = true; // 是否调整长宽比

	private float m_fTextSizeRatioViewHeight = 2.0f / 3.0f; // 字体占控件高的比例
	private float m_fAspectRatio = 0; // 长宽比

	// 滚动模式
	public static boolean allowMarquee = false;

	public AdaptiveText(Context context) {
		super(context);
		init(null);
	}

	public AdaptiveText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AdaptiveText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.MyAdaptive);

			// Index 2 holds the text-to-height share, index 0 the width-to-height ratio (0 leaves
			// height alone) and index 1 the marquee switch.
			m_fTextSizeRatioViewHeight = a.getFloat(2, 2.0f / 3.0f);
			m_fAspectRatio = a.getFloat(0, 0);

			if (a.getBoolean(1, false)) { // 滚动
				allowMarquee = true;
				setSingleLine(); // 单行模式
				setEllipsize(TextUtils.TruncateAt.MARQUEE);
				setMarqueeRepeatLimit(-1); // 一直循环
			}

			a.recycle();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			// Example: height 90px with no padding and the default 2/3 gives 60px text.
			setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(getHeight() - getPaddingTop() - getPaddingBottom())
							* m_fTextSizeRatioViewHeight);// 文字大小
			if (isDebug) {
				Log.e(TAG, "字大小与控件高的比例:" + m_fTextSizeRatioViewHeight);
			}

			if (isDebug) {
				Log.e(TAG, "设置高度为：" + getHeight() * m_fTextSizeRatioViewHeight);
			}

			if (m_fAspectRatio > 0) {
				// Example: width 400 with ratio 4 gives height 100.
				setHeight((int) (getWidth() / m_fAspectRatio));
			}
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The flag makes this a one-time adjustment, since setHeight would otherwise be repeated
		// on every redraw.
		if (m_bAdjustAspectRatio && m_fAspectRatio > 0) {
			setHeight((int) (getWidth() / m_fAspectRatio));

			m_bAdjustAspectRatio = false;
		}
	}

	@Override
	public boolean isFocused() {
		// TextView only animates a marquee while focused, so this keeps it scrolling without real
		// focus.
		if (allowMarquee) {
			return true;
		}

		return super.isFocused();
	}
}
