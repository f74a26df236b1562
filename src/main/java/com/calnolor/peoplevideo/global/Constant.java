package com.calnolor.peoplevideo.global;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {

	// 升级包下载目录
	public static final String PATH_UPDATE = Environment.getExternalStorageDirectory().getPath() + "/peoplevideo/update/";
	// 启动页图片目录
	public static final String PATH_IMAGE = Environment.getExternalStorageDirectory().getPath() + "/peoplevideo/image/";

}
