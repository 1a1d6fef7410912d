/*
 * Feeds a Gallery with one ImageView for each resource id in the array given to the constructor.
 * The array length is the item count, and the position doubles as the item id.
 */
package MelnoRen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 帮助页画廊适配器：每项一张图片，按比例缩放后铺满画廊
 */
public class ImageAdapter extends BaseAdapter {
	private Context m_Context;
	private Integer[] m_ImageIds;// 图片资源ID

	public ImageAdapter(Context context, Integer[] imageIds) {
		this.m_Context = context;
		this.m_ImageIds = imageIds;
	}

	@Override
	public int getCount() {
		return m_ImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return m_ImageIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// A recycled view is reused as it is, so scaling and layout params are set only on a new
		// ImageView. The image is set every time because a recycled view still shows its previous
		// item.
		if (imageView == null) {
			imageView = new ImageView(m_Context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		imageView.setImageResource(m_ImageIds[position]);
		return imageView;
	}
}
