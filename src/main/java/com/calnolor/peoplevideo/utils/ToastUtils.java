/*
 * One shared instance shows short toasts; each call builds a new Toast from the given context.
 */
package com.calnolor.peoplevideo.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils {

	private static ToastUtils instance = new ToastUtils();

	public static ToastUtils getInstance() {
		return instance;
	}

	public void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

}
