/*
 * Downloads startup images on a fresh thread per call. Each download is written to a temporary
 * file first and renamed only on success, so FileUtils.isImageExist never sees a partial image
 * under the final name.
 */
package com.calnolor.peoplevideo.utils;

import com.calnolor.peoplevideo.global.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载启动页图片
 */
public class LogoImageLoader {

	private static LogoImageLoader instance = new LogoImageLoader();

	public static LogoImageLoader getInstance() {
		return instance;
	}

	/** 后台下载到启动页图片目录，文件名为 picName */
	public void downloadImage(final String url, final String picName) {
		new Thread() {
			public void run() {
				// 先写临时文件，下完再改名，免得读到半张图
				File tmp = new File(Constant.PATH_IMAGE + picName + ".tmp");
				try {
					InputStream is = new URL(url).openConnection().getInputStream();
					OutputStream os = new FileOutputStream(tmp);
					byte[] buf = new byte[1024];
					int len;
					while ((len = is.read(buf)) != -1) {
						os.write(buf, 0, len);
					}
					os.close();
					is.close();
					tmp.renameTo(new File(Constant.PATH_IMAGE + picName));
				} catch (Exception e) {
					LogUtils.e("LogoImageLoader", "下载失败 " + url + " " + e);
					// Any failure, including a malformed URL, is logged and the temporary file
					// removed; the caller gets no result back either way.
					tmp.delete();
				}
			}
		}.start();
	}

}
