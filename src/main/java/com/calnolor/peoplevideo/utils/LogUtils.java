/*
 * Error-level logging passed straight to android.util.Log.e.
 */
package com.calnolor.peoplevideo.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

}
