/*
 * Blocking HTTP helpers built on HttpURLConnection, with 10 s connect and 30 s read timeouts.
 * download streams a GET body into a sibling .download file and renames it over the target only
 * after a length check. Both upload methods go through uploadFile, which posts one file as a
 * hand-built multipart body to a path under Func.m_sServicerPathOld. Failure comes back as false,
 * and the connection is disconnected whenever one was opened.
 */
package MelnoRen.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络文件工具：下载文件，上传日志与手写留言图片（地址见 Func 的服务器路径）。
 * 都是阻塞调用，需在工作线程上执行。
 */
public class DownloadUtil {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * HTTP GET 下载文件到 sDestPath（目录不存在时先建好）。
	 * 先写到临时文件，完整收到后再替换目标文件，失败时目标文件保持原样。
	 * @param listener 可为 null；每收到一段数据通知一次
	 * @return 成功为 true；网络异常、非 200 应答都为 false
	 */
	public static boolean download(String sUrl, String sDestPath, DownloadFileListener listener) {
		File fileDest = new File(sDestPath);
		File fileTmp = new File(sDestPath + ".download");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(sUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Returns before any file is touched, so a refused request leaves no temp file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// -1 when the server sends no length, which later skips the completeness check.
			long lTotal = conn.getContentLengthLong();
			long lCurrent = 0;

			// Uses the absolute file, so a relative sDestPath still has a parent directory to
			// create.
			fileDest.getAbsoluteFile().getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(fileTmp);
			try {
				byte[] buffer = new byte[8192];
				int iLen;
				while ((iLen = in.read(buffer)) != -1) {
					out.write(buffer, 0, iLen);
					lCurrent += iLen;
					if (listener != null) {
						listener.downLoadNotify(lCurrent, lTotal);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Example: a declared 1000 bytes with 800 received deletes the temp file and fails;
			// with an unknown length, any amount is accepted.
			if (lTotal > 0 && lCurrent != lTotal) {
				fileTmp.delete();
				return false;
			}
			// The result depends on renameTo, which returns false rather than throwing when the
			// move fails.
			return fileTmp.renameTo(fileDest);
		} catch (Exception e) {
			e.printStackTrace();
			fileTmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 上传日志文件到 PHP 服务（m_sServicerPathOld + "uploadLog.php"）
	 * @return HTTP 200 为 true
	 */
	public static boolean uploadFilePhp(Context context, File file) {
		return uploadFile(Func.m_sServicerPathOld + "uploadLog.php", file);
	}

	/**
	 * 上传手写留言图片（m_sServicerPathOld + "uploadPhoto.php"），
	 * 之后由 SendPhotoMsg?fileName= 以不带 .jpg 的文件名发布。
	 * @return HTTP 200 为 true
	 */
	public static boolean uploadPhotoMsg(File file) {
		return uploadFile(Func.m_sServicerPathOld + "uploadPhoto.php", file);
	}

	/**
	 * multipart/form-data POST，一个文件段，字段名 form_data，文件名为 file 的名字。
	 */
	private static boolean uploadFile(String sUrl, File file) {
		// The timestamp makes the boundary unlikely to appear inside the file bytes.
		String sBoundary = "----MelnoRen" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(sUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + sBoundary);

			OutputStream out = conn.getOutputStream();
			out.write(("--" + sBoundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"form_data\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int iLen;
				while ((iLen = in.read(buffer)) != -1) {
					out.write(buffer, 0, iLen);
				}
			} finally {
				in.close();
			}
			// The closing boundary ends with two dashes, marking the last part.
			out.write(("\r\n--" + sBoundary + "--\r\n").getBytes("UTF-8"));
			out.close();

			// Reading the response code is what completes the request and waits for the server's
			// answer.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
