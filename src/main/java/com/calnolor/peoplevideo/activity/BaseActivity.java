/*
 * Base screen that stores itself as context and activity in onCreate and offers helpers for one
 * shared progress dialog, string lookup and short toasts. The show methods go through getProgress,
 * which creates the dialog on first use and afterwards only updates its message, so one dialog
 * instance is reused for the activity's life.
 */
package com.calnolor.peoplevideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {

	protected Context context;
	protected Activity activity;
	protected ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses can use context and activity only after calling super.onCreate; before that
		// both are null.
		context = this;
		activity = this;
	}

	/** 初始化布局 */
	protected void initView() {
	}

	/** 初始化数据 */
	protected void initData() {
	}

	/** 初始化响应 */
	protected void initAction() {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * 创建一个等待提示框
	 * 
	 * @param info
	 * @return
	 */
	public ProgressDialog createProgress(String info) {
		// Builds a new dialog on each call and does not store it; only getProgress fills the
		// shared dialog field.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(info);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * 创建一个等待提示框
	 * 
	 * @param id
	 *            int 资源中info的id
	 * @return ProgressDialog
	 */
	public ProgressDialog createProgress(int id) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(getResources().getString(id));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * 显示提示框
	 * 
	 * @param id
	 */
	public void showProgress(int id) {
		getProgress(id);
		dialog.show();
	}

	public void showProgress(int id, boolean isCancle) {
		getProgress(id);
		// The cancelable flag stays on the shared dialog, so later showProgress calls without this
		// argument keep whatever was last set here.
		dialog.setCancelable(isCancle);
		dialog.show();
	}

	/**
	 * 显示提示框
	 * 
	 * @param info
	 *            String 提示信息体
	 */
	public void showProgress(String info) {

		getProgress(info);
		dialog.show();
	}

	/**
	 * 关闭提示框
	 */
	public void closeProgress() {
		if (dialog != null) {
			// cancel hides the dialog, but the field keeps the instance, so the next show reuses
			// it.
			dialog.cancel();
		}
	}

	/**
	 * 初始化提示框
	 * 
	 * @param id
	 */
	public void getProgress(int id) {
		if (dialog == null) {
			dialog = createProgress(id);
		}
		// Runs on every call, so a reused dialog shows the newest text, not the text it was
		// created with.
		dialog.setMessage(getResString(id));
	}

	public void getProgress(String info) {
		if (dialog == null) {
			dialog = createProgress(info);
		}
		dialog.setMessage(info);
	}

	/**
	 * 获取string.xml中的字符
	 * 
	 * @param id
	 * @return
	 */
	public String getResString(int id) {
		return getResources().getString(id);
	}
	
	protected void toastShort(int id) {
		Toast.makeText(activity, getResString(id), Toast.LENGTH_SHORT).show();
	}

}
