/*
 * Stand-in for the outside download library (com.download) used by
 * MelnoRen.adapter.FontListAdapter; no registry serves it. Only the members its callers use.
 */
package com.download.entitis;

/**
 * 下载文件信息：地址与保存路径
 */
public class FileInfo {
	private int id;
	private String url;
	private String filePath;
	private long length;
	private long finished;

	/**
	 * @param length   文件长度，未知为 0
	 * @param finished 已下载字节数
	 */
	public FileInfo(int id, String url, String filePath, long length, long finished) {
		this.id = id;
		this.url = url;
		this.filePath = filePath;
		this.length = length;
		this.finished = finished;
	}

	public String getUrl() {
		return url;
	}

	public String getFilePath() {
		return filePath;
	}
}
