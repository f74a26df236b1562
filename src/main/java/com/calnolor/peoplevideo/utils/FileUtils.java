/*
 * Resolves startup image names inside Constant.PATH_IMAGE; isImageExist needs a regular file
 * there, and getImageFromLocal returns null when decoding fails.
 */
package com.calnolor.peoplevideo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calnolor.peoplevideo.global.Constant;

import java.io.File;

/**
 * 启动页图片的本地文件
 */
public class FileUtils {

	public static boolean isImageExist(String picName) {
		return new File(Constant.PATH_IMAGE + picName).isFile();
	}

	public static Bitmap getImageFromLocal(String picName) {
		return BitmapFactory.decodeFile(Constant.PATH_IMAGE + picName);
	}

}
