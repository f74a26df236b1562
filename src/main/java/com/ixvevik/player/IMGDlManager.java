/*
 * Download-cache contract implemented by MGDlManager; set the folder before downloading.
 */
package com.ixvevik.player;

/**
 * 广告文件下载管理
 */
public interface IMGDlManager {

	void setCacheFolder(String folder);

	void clearCache();

	/**
	 * 下载到缓存目录，返回本地路径，失败返回 null
	 */
	String download(String url);
}
