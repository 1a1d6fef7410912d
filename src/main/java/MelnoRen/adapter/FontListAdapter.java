/*
 * Lists fonts with a preview image, a size text and a status button reading 下载, 启用 or 使用中, chosen
 * by whether the font file exists under PV.FONTS_PATH and whether its path equals PV.g_sFontUse.
 * Previews load from PV.IMAGE_PATH or download on a worker thread. Font downloads write a _tmp
 * file renamed at progress 1. Background results reach views through handler or runOnUiThread.
 * m_mapTextView maps each file name to its latest status view so progress lands on the visible
 * row. Enabling a font saves its path, clears the cache and reports to the server.
 */
package MelnoRen.adapter;

import MelnoRen.Activity.R;
import MelnoRen.data.FontInfo;
import MelnoRen.util.ConciseToast;
import MelnoRen.util.DownloadUtil;
import MelnoRen.util.Func;
import MelnoRen.util.PV;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.download.DownloadTask;
import com.download.entitis.FileInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 字体列表适配器
 */
public class FontListAdapter extends BaseAdapter {
	private final String TAG = "FontListAdapter.java";
	private final boolean isDebug = true;
	List<FontInfo> m_listFontInfo; // 字体信息列表
	private Activity mActivity;
	private LayoutInflater m_Inflater; // 布局管理器
	private ImageView m_ivFontImage;
	private TextView m_tvFontSize;
	private TextView m_tvFontStatus;
	private ConciseToast m_Toast;// 提醒

	/**
	 * Static and cleared by each new adapter, so downloads started from an earlier adapter find no
	 * view and only perform the file rename.
	 */
	private static Map<String, TextView> m_mapTextView = new ConcurrentHashMap<String, TextView>();
	private TextView m_tvFontUsing;

	public FontListAdapter(Activity mActivity, List<FontInfo> listFontInfo) {
		this.mActivity = mActivity;
		this.m_listFontInfo = listFontInfo;
		m_Inflater = LayoutInflater.from(mActivity);
		m_mapTextView.clear();

		m_Toast = new ConciseToast(mActivity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FontInfo item = m_listFontInfo.get(position);
		// convertView is ignored and a fresh row is inflated each time; the three view fields end
		// up pointing at the last row built.
		convertView = m_Inflater.inflate(R.layout.list_item_font, null);

		m_ivFontImage = (ImageView) convertView.findViewById(R.id.ivFontImage);
		updateImageViewByUrl(m_ivFontImage, item.getFontPhotoUrl());

		m_tvFontSize = (TextView) convertView.findViewById(R.id.tvFontSize);
		m_tvFontSize.setText(item.getFontSize());

		m_tvFontStatus = (TextView) convertView.findViewById(R.id.tvFontStatus);
		setFontStatus(m_tvFontStatus, item.getFontUrl());

		return convertView;
	}

	@Override
	public int getCount() {

		return m_listFontInfo.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, boxed, rather than the FontInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	private void setFontStatus(TextView tvFontUsing, String sFontURL) {
		int iPos = -1;

		// With no '/' the index is -1 and the whole URL becomes the file name; a URL ending in
		// /abc.ttf gives abc.ttf and the path PV.FONTS_PATH + abc.ttf.
		iPos = sFontURL.lastIndexOf('/');
		String sFileName = sFontURL.substring(iPos + 1);
		String sFontPath = PV.FONTS_PATH + sFileName;
		File file = new File(sFontPath);

		// The tag carries the file name to onClickEnabled, and the map entry lets download
		// callbacks find this row; a later row with the same name replaces it.
		tvFontUsing.setTag(sFileName);
		m_mapTextView.put(sFileName, tvFontUsing);

		if (file.exists()) {// 有字体

			// The stored font is a full path, so this matches it against the font's own path.
			if (PV.g_sFontUse.equals(sFontPath)) {
				tvFontUsing.setText("使用中");
				tvFontUsing.setBackgroundColor(0xfffe6203);

				// Remembered so the next enable can switch this row back to 启用; the in-use row
				// gets no click listener here.
				m_tvFontUsing = tvFontUsing;
			} else {// 未使用
				tvFontUsing.setText("启用");
				tvFontUsing.setBackgroundColor(0xff13b88e);

				tvFontUsing.setOnClickListener(onClickEnabled);
			}

		} else {
			tvFontUsing.setText("下载");
			tvFontUsing.setBackgroundColor(0xff3399fe);

			onClickDownload onClickDownload = new onClickDownload(sFontURL,
					sFontPath, sFileName);

			tvFontUsing.setOnClickListener(onClickDownload);
		}

	}

	/**
	 * 启用字体
	 */
	View.OnClickListener onClickEnabled = new View.OnClickListener() {
		public void onClick(View v) {

			if (m_tvFontUsing != null) {
				m_tvFontUsing.setText("启用");

				m_tvFontUsing.setBackgroundColor(0xff13b88e);

				m_tvFontUsing.setOnClickListener(onClickEnabled);
			}

			TextView tv = (TextView) v;
			tv.setText("使用中");
			tv.setBackgroundColor(0xfffe6203);
			m_tvFontUsing = tv;

			// Rebuilds the full path from the file-name tag, the same form setFontStatus compares
			// against.
			PV.g_sFontUse = PV.FONTS_PATH + v.getTag();
			Func.m_spAppSettings.edit()
					.putString("PARAM_USED_FONT_NAME", PV.g_sFontUse)
					.commit();// 保存选用的字体路径

			// 清除缓存线程
			Func.cleanCache();

			// 上报服务器
			Func.PostUrlThread(Func.m_sServicerPath
					+ "ReportUserInfo?Flag=OpenSetFont_" + v.getTag());
		}

	};

	class onClickDownload implements View.OnClickListener {
		private String sUrl;
		private String sFilePath;
		private String sFileName;

		public onClickDownload(String sUrl, String sFilePath, String sFileName) {
			this.sUrl = sUrl;
			this.sFilePath = sFilePath;
			this.sFileName = sFileName;
		}

		public void onClick(View v) {

			if (!Func.isNetworkConnected(mActivity)) {// 无网络
				Toast.makeText(mActivity, "请打开网络。",
						Toast.LENGTH_SHORT).show();
				return;
			}

			TextView tvFontUsing = (TextView) v;

			// Dropping the listener stops a second press from starting a duplicate download.
			tvFontUsing.setOnClickListener(null);
			tvFontUsing.setText("预备...");

			try {
				Func.PostUrlThread(Func.m_sServicerPath
						+ "ReportUserInfo?Flag=OpenDownloadFont_"
						+ URLEncoder.encode(sFileName, "UTF-8"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Writing to a separate _tmp file keeps file.exists() in setFontStatus false until the
			// rename, so a partial font is never offered as ready.
			String sFilePathTmp = sFilePath + "_tmp";

			final FileInfo fileInfo = new FileInfo(0, checkUrl(sUrl),
					sFilePathTmp, 0L, 0L);

			DownloadTask task = new DownloadTask(mActivity, fileInfo,
					new DownloadTask.onLoad() {

						public void setProgress(float progress) {

							// The rename runs before the view lookup, so the file is finalised
							// even when no row is mapped.
							if (progress == 1f) {
								// 下载完成后，将临时文件转正
								new File(sFilePathTmp)
										.renameTo(new File(sFilePath));
							}

							TextView tv = m_mapTextView.get(sFileName);

							if (tv != null) {
								// -1 marks a failure and goes through runOnUiThread; every other
								// value, including 1, goes through handler.
								if (progress == -1) {
									mActivity.runOnUiThread(new Runnable() {
										public void run() {
											// 下载异常
											tv.setText("继续");
											tv.setBackgroundColor(0xff13b88e);

											// A fresh listener lets the user retry with the same
											// URL and paths.
											tv.setOnClickListener(new onClickDownload(
													sUrl,
													sFilePath,
													sFileName));
										}
									});
								} else {
									// 更新进度
									Message msg = new Message();
									msg.what = MSG_UPDATE_TEXT_VIEW_BY_STRING;
									msg.obj = new TextInfo(tv, progress);
									handler.sendMessage(msg);
								}
							}
						}
					});
			task.download();
		}

	}

	class TextInfo {
		public TextView textView;
		public float progress;

		public TextInfo(TextView textView, float progress) {
			this.textView = textView;
			this.progress = progress;
		}

	}

	class ImageInfo {
		public ImageView imageView;
		public Bitmap bitmap;

		public ImageInfo(ImageView imageView, Bitmap bitmap) {
			this.imageView = imageView;
			this.bitmap = bitmap;
		}
	}

	private String checkUrl(String sUrl) {
		// Keeps everything up to the last '/' and URL-encodes only the file name, so dir/my
		// font.ttf becomes dir/my+font.ttf; on an encoding failure the URL is returned unchanged.
		String temp1 = sUrl.substring(0, sUrl.lastIndexOf('/') + 1);
		String temp = sUrl;
		try {
			temp = temp1 + URLEncoder.encode(
					sUrl.substring(sUrl.lastIndexOf('/') + 1), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 设置ImageView
	 * 
	 * @param iv
	 * @param sUrl
	 */
	private void updateImageViewByUrl(final ImageView iv, final String sUrl) {
		String sFileName = sUrl.substring(sUrl.lastIndexOf('/') + 1);
		final String sFilePath = PV.IMAGE_PATH + sFileName;

		// A cached preview is decoded on the calling thread; a missing one is fetched in the
		// background.
		if (new File(sFilePath).exists()) {

			if (isDebug) {
				Log.e(TAG, "从缓存中获取：" + sUrl);
			}

			Bitmap bitmap = BitmapFactory.decodeFile(sFilePath);
			iv.setImageBitmap(bitmap);
		} else {
			new Thread() {
				public void run() {

					// On a failed download nothing is posted and the view keeps whatever it
					// showed.
					if (DownloadUtil.download(sUrl, sFilePath, null)) {
						if (isDebug) {
							Log.e(TAG, "从网络获取：" + sUrl);
						}
						Bitmap bitmap = BitmapFactory.decodeFile(sFilePath);

						Message msg = new Message();
						msg.what = MSG_UPDATE_IMAGE_VIEW_BY_BITMAP;
						msg.obj = new ImageInfo(iv, bitmap);
						handler.sendMessage(msg);
					}
				}
			}.start();
		}

	}

	private final int MSG_UPDATE_IMAGE_VIEW_BY_BITMAP = 1;
	private final int MSG_UPDATE_TEXT_VIEW_BY_STRING = 2;
	private final int MSG_SHOW_TOAST_SHORT = 3;
	private final int MSG_SHOW_TOAST_LONG = 4;

	/**
	 * Created without a Looper argument, so messages run on the looper of the thread that builds
	 * the adapter, which is how worker results reach the views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_IMAGE_VIEW_BY_BITMAP:
				ImageInfo imageInfo = (ImageInfo) msg.obj;
				imageInfo.imageView.setImageBitmap(imageInfo.bitmap);
				break;
			case MSG_UPDATE_TEXT_VIEW_BY_STRING:
				TextInfo textInfo = (TextInfo) msg.obj;

				// Example: progress 0.456 shows 45%, since the cast truncates.
				if (textInfo.progress < 1) {
					textInfo.textView.setText((int) (textInfo.progress * 100)
							+ "%");
					textInfo.textView.setOnClickListener(null);

				} else if (textInfo.progress == 1) {

					// 下载成功
					textInfo.textView.setText("启用");
					// Reached only at progress exactly 1, after the callback has already renamed
					// the _tmp file, so the row can offer enabling.
					textInfo.textView.setBackgroundColor(0xff13b88e);

					textInfo.textView.setOnClickListener(onClickEnabled);

				}

				break;
			case MSG_SHOW_TOAST_SHORT:
				// Toast messages carry their text in msg.obj and show centred through the
				// ConciseToast built in the constructor.
				m_Toast.setText((String) msg.obj).setDuration(Toast.LENGTH_SHORT)
						.setGravity(Gravity.CENTER).show();
				break;
			case MSG_SHOW_TOAST_LONG:
				m_Toast.setText((String) msg.obj).setDuration(Toast.LENGTH_LONG)
						.setGravity(Gravity.CENTER).show();
				break;
			default:
				break;
			}
		}
	};

}
