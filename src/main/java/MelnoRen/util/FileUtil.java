/*
 * Writes bitmaps as full-quality JPEG, either to a file path or into the shared image collection
 * through MediaStore; the second way can also open the saved picture in a viewer.
 */
package MelnoRen.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片文件工具
 */
public class FileUtil {

	/**
	 * 把图片存成 JPEG 文件，所在目录不存在时先建好。
	 */
	public static void saveFile(Bitmap bitmap, File file) {
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting, trading size for fidelity.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把图片存入系统相册（MediaStore.Images），供分享或查看。
	 * @param sTitle 图片标题，文件名为 sTitle + ".jpg"
	 * @param bShow  为 true 时再用看图程序打开
	 * @return 图片在相册中的 content Uri，失败为 null
	 */
	public static Uri saveMediaStore(Context context, Bitmap bitmap, String sTitle, boolean bShow) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, sTitle);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, sTitle + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		Uri uri = null;
		try {
			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream out = context.getContentResolver().openOutputStream(uri);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// 写入失败时删除空记录
			if (uri != null) {
				// Needed because insert already created the row before the write failed.
				context.getContentResolver().delete(uri, null, null);
			}
			return null;
		}

		if (bShow) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "image/*");
			// The viewer gets read access to this one Uri. A context that is not an Activity needs
			// NEW_TASK to start an activity at all.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				// When no app can view images, the picture stays saved and its Uri is still
				// returned.
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		return uri;
	}
}
