/*
 * One shared instance tracks at most one progress dialog, because showing a new one first
 * dismisses and forgets the previous one.
 */
package com.calnolor.peoplevideo.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.yinlangtaiqiang.R;

/**
 * 等待框
 */
public class DialogUtils {

	private static DialogUtils instance = new DialogUtils();

	private ProgressDialog progressDialog;

	public static DialogUtils getInstance() {
		return instance;
	}

	/**
	 * Builds the dialog from the given context and its string resource; Android dialogs must be
	 * shown on the UI thread.
	 */
	public void showProgressDialog(Context context) {
		closeProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.dialog_progress_text));
		progressDialog.show();
	}

	/** 没有等待框时什么也不做 */
	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
