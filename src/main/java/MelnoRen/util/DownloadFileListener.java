package MelnoRen.util;

/**
 * 下载进度监听：DownloadUtil.download 每收到一段数据调用一次（在下载线程上）。
 */
public class DownloadFileListener {

	/**
	 * @param iCurrentLen 已下载字节数
	 * @param iTotalLen   总字节数，不大于 0 表示大小未知
	 */
	public void downLoadNotify(long iCurrentLen, long iTotalLen) {
	}
}
