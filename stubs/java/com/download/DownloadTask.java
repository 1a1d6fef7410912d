/*
 * Stand-in for the outside download library (com.download) used by
 * MelnoRen.adapter.FontListAdapter; no registry serves it. Only the members its callers use.
 */
package com.download;

import android.content.Context;

import com.download.entitis.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务：在工作线程上把 FileInfo 的地址下载到它的保存路径，
 * 并在该线程上通过 onLoad 报告进度。
 */
public class DownloadTask {
	private Context context;
	private FileInfo fileInfo;
	private onLoad load;

	/**
	 * 进度回调：0 到 1 之间随数据到达报告，完成时恰为 1，失败为 -1。
	 */
	public interface onLoad {
		void setProgress(float progress);
	}

	public DownloadTask(Context context, FileInfo fileInfo, onLoad load) {
		this.context = context;
		this.fileInfo = fileInfo;
		this.load = load;
	}

	/**
	 * 开始下载（立即返回）
	 */
	public void download() {
		new Thread("DownloadTask") {
			@Override
			public void run() {
				load.setProgress(fetch() ? 1f : -1f);
			}
		}.start();
	}

	private boolean fetch() {
		File file = new File(fileInfo.getFilePath());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(fileInfo.getUrl()).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long length = conn.getContentLengthLong();
			long finished = 0;
			load.setProgress(0f);

			file.getAbsoluteFile().getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					finished += len;
					// 1 只在文件写完、关闭之后报告
					float progress = length > 0 ? (float) finished / length : 0f;
					if (progress < 1f) {
						load.setProgress(progress);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (length > 0 && finished != length) {
				file.delete();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
