/*
 * Shows a progress bar with a message, a maximum label, two current-value labels and unit labels,
 * all taken from one inflated layout. Only the theme constructor inflates the layout and finds the
 * views. setProgress moves the bar and fills the first label with the raw progress. It fills the
 * second by scaling progress onto the number in the maximum label, which setMaxSize can set apart
 * from the bar's own maximum.
 */
package com.calnolor.peoplevideo.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yinlangtaiqiang.R;

public class MyProgressDialog extends Dialog {

	private TextView mMessageTextView;
	private ProgressBar mPBProgressBar;
	private TextView mCurrentTextView1, mCurrentTextView2, mMaxTextView;
	private TextView mMaxUnitTextView, mCurrentUnitTextView;

	private LayoutInflater mInflater;

	/**
	 * Only calls super; no layout is set and the view fields stay null.
	 */
	public MyProgressDialog(Context context) {
		super(context);

	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(R.layout.my_progress_dialog_layout, null);

		 mMessageTextView = (TextView)
		 v.findViewById(R.id.message);
		mPBProgressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		mCurrentTextView1 = (TextView) v.findViewById(R.id.current_textview1);
		mCurrentTextView2 = (TextView) v.findViewById(R.id.current_textview2);
		mMaxTextView = (TextView) v.findViewById(R.id.max_text);
		mMaxUnitTextView = (TextView) v.findViewById(R.id.max_text_unit);
		mCurrentUnitTextView = (TextView) v
				.findViewById(R.id.current_text_unit);
		setContentView(v);

		DisplayMetrics metric = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Window width is the screen width minus 120 px, for example 960 px on a 1080 px display.
		int windowsWight = metric.widthPixels - 120;
		getWindow().setLayout(windowsWight, ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	public MyProgressDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setMessage(String text) {
		mMessageTextView.setText(text);
	}

	public void setMax(int max) {
		mPBProgressBar.setMax(max);
		mMaxTextView.setText(max + "");
	}

	public void setProgress(int progress) {
		mPBProgressBar.setProgress(progress);
		mCurrentTextView1.setText(progress + "");
		String text = mMaxTextView.getText().toString();
		if (StringUtils.isNotEmpty(text)) {
			int maxp = mPBProgressBar.getMax();
			// Integer math, multiplied before dividing: bar max 100, setMaxSize(2048) and progress
			// 25 give 2048 * 25 / 100 = 512. The label must hold only digits for parseInt, and a
			// bar max of 0 makes the division throw.
			int temp = Integer.parseInt(text) * progress / maxp;
			mCurrentTextView2.setText(temp + "");
		} else {
			// With no maximum text, the second label just repeats the raw progress.
			mCurrentTextView2.setText(progress + "");
		}

	}

	/**
	 * 设置UI中显示的总大小
	 */
	public void setMaxSize(int maxSize){
		mMaxTextView.setText(maxSize+"");
	}
	/**
	 * 设置单位
	 */
	public void setUnit(String unit){
		// The same unit string goes on both the maximum and the current label.
		mMaxUnitTextView.setText(unit);
		mCurrentUnitTextView.setText(unit);
	}

}
