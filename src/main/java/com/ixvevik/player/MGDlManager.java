/*
 * Fetches one URL at a time into a cache folder on the calling thread and returns the local path,
 * or null on failure. setCacheFolder must come first, because both clearCache and download build
 * their paths from that folder.
 */
package com.ixvevik.player;

import android.content.Context;

import com.ixvevik.player.MGLogUtil.MGLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 广告文件下载：经 URLConnection（http 时即 HttpURLConnection，系统属性 http.proxyHost/http.proxyPort 有效）
 * 下到缓存目录，文件名取地址最后一个 '/' 之后的部分
 */
public class MGDlManager implements IMGDlManager {

	private static final String TAG = "MGDlManager";
	private static final int TIMEOUT_MS = 10000;

	private String cacheFolder;

	public MGDlManager(Context context) {
	}

	@Override
	public void setCacheFolder(String folder) {
		cacheFolder = folder;
		new File(folder).mkdirs();
	}

	@Override
	public void clearCache() {
		// Deletes only entries directly inside the folder; listFiles gives null when the folder is
		// missing, and then nothing is deleted.
		File[] files = new File(cacheFolder).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	@Override
	public String download(String url) {
		// The folder is joined with no separator, so it must end with one. URLs ending in a/x.mp4
		// and b/x.mp4 both land on the same file, and a query string stays in the name.
		String localPath = cacheFolder + url.substring(url.lastIndexOf('/') + 1);
		File file = new File(localPath);
		try {
			URLConnection conn = new URL(url).openConnection();
			// The connect and the read each wait up to 10 seconds.
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			MGLog.d(TAG, "download ok:" + url + " -> " + localPath);
			return localPath;
		} catch (Exception e) {
			MGLog.e(TAG, "download fail:" + url, e);
			// 下了一半的文件不留
			file.delete();
			return null;
		}
	}
}
