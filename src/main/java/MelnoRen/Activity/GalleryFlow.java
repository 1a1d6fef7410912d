/*
 * A Gallery subclass with no behaviour of its own; its three constructors only pass through to
 * Gallery, so it can be inflated from layout XML.
 */
package MelnoRen.Activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 帮助页的画廊控件（activity_04_help 中的 Gallery01）
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context) {
		super(context);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
