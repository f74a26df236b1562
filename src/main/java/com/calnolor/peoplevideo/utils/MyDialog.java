/*
 * Builds a dialog from one inflated layout with an optional title, message, close icon and up to
 * two buttons, which callers reveal through the setters before calling showMyDialog. The Context
 * and Context-plus-theme constructors look up every view and size the window; the theme one also
 * hides the title, message, line and both buttons so that only the setters show them. Clicks go to
 * OnButtonClickListener with a which code of 0 for ok, 1 for cancel and 2 for close. The
 * constructor taking a cancel listener only calls super and assigns no view fields.
 */
package com.calnolor.peoplevideo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yinlangtaiqiang.R;

public class MyDialog extends Dialog {

	private TextView mTitleTextView;
	private TextView mMessageTextView;
	private ImageView mCloseImageView;

	private ImageView mLineImageView;
	private Button mOkButton;
	private Button mCancelButton;

	private TextView mLeftTextView;
	private TextView mRightTextView;

	private LayoutInflater mInflater;

	OnButtonClickListener mOkButtonListener;
	OnButtonClickListener mCancelButtonListener;
	OnButtonClickListener mCloseButtonListener;

	/**
	 * Record which of the ok and cancel setters ran; only showMyDialog reads them, to pick the
	 * spacer layout.
	 */
	private Boolean okSetFlag = false;
	private Boolean cancelSetFlag = false;

	/**
	 * Unlike the theme constructor, this leaves every view at the visibility the layout gives it.
	 */
	public MyDialog(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(R.layout.my_dialog_layout, null);

		mTitleTextView = (TextView) v.findViewById(R.id.title);
		mMessageTextView = (TextView) v.findViewById(R.id.message);
		mCloseImageView = (ImageView) v.findViewById(R.id.closeimagevie);
		mLineImageView = (ImageView) v.findViewById(R.id.line);
		mOkButton = (Button) v.findViewById(R.id.okbtn);
		mCancelButton = (Button) v.findViewById(R.id.cancelbtn);
		mLeftTextView = (TextView) v.findViewById(R.id.leftspace);
		mRightTextView = (TextView) v.findViewById(R.id.rightspace);

		setContentView(v);

		DisplayMetrics metric = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The dialog is 80 px narrower than the screen, so a 1080 px wide display gives a 1000 px
		// wide dialog whose height wraps its content; setLayout runs after setContentView so that
		// the window size is applied to the shown content.
		int windowsWight = metric.widthPixels - 80;

		getWindow().setLayout(windowsWight, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(R.layout.my_dialog_layout, null);

		mTitleTextView = (TextView) v.findViewById(R.id.title);
		// Hidden up front so that each part appears only once its setter is called.
		mTitleTextView.setVisibility(View.GONE);
		mMessageTextView = (TextView) v.findViewById(R.id.message);
		mMessageTextView.setVisibility(View.GONE);
		mCloseImageView = (ImageView) v.findViewById(R.id.closeimagevie);

		mLineImageView = (ImageView) v.findViewById(R.id.line);
		mLineImageView.setVisibility(View.GONE);

		mOkButton = (Button) v.findViewById(R.id.okbtn);
		mOkButton.setVisibility(View.GONE);
		mCancelButton = (Button) v.findViewById(R.id.cancelbtn);
		mCancelButton.setVisibility(View.GONE);
		mLeftTextView = (TextView) v.findViewById(R.id.leftspace);
		mRightTextView = (TextView) v.findViewById(R.id.rightspace);
		
		setContentView(v);

		DisplayMetrics metric = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int windowsWight = metric.widthPixels - 80;

		getWindow().setLayout(windowsWight, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public MyDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public void setMyDialogTitile(String text) {
		mTitleTextView.setText(text);
		// Setting a title also shows the line image under it.
		mTitleTextView.setVisibility(View.VISIBLE);
		mLineImageView.setVisibility(View.VISIBLE);
	}
	
	public void setMyDialogMessage(String message) {
		mMessageTextView.setText(message);
		mMessageTextView.setVisibility(View.VISIBLE);
	}

	public void setOkButton(String text, OnButtonClickListener listener) {
		mOkButton.setText(text);
		mOkButton.setVisibility(View.VISIBLE);
		mOkButtonListener = listener;
		okSetFlag = true;
		// The click handler reads the listener field when the click happens, so a later call
		// replaces the earlier listener; the dialog is not dismissed here, and the listener gets
		// the dialog to do that itself.
		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOkButtonListener.OnClick(MyDialog.this,0); 
			}
		});
	}

	public void setCancelButton(String text, OnButtonClickListener listener) {
		mCancelButton.setText(text);
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButtonListener = listener;
		cancelSetFlag = true;

		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCancelButtonListener.OnClick(MyDialog.this,1); 
			}
		});
	}

	public void setCloseButton(OnButtonClickListener listener) {
		// The close icon also brings up the line image, as a title does.
		mLineImageView.setVisibility(View.VISIBLE);
		mCloseImageView.setVisibility(View.VISIBLE);
		mCloseButtonListener = listener;

		mCloseImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCloseButtonListener.OnClick(MyDialog.this,2);
			}
		});

	}

	public void showMyDialog() {
		// Exclusive or: the left and right spacers are shown only when exactly one of the two
		// buttons was set. With both buttons or neither, the spacers keep their layout visibility.
		if ((okSetFlag && !cancelSetFlag) || (!okSetFlag && cancelSetFlag)) {
			mLeftTextView.setVisibility(View.VISIBLE);
			mRightTextView.setVisibility(View.VISIBLE);
		}
		show();
	}

	/**
	 * Same shape as DialogInterface.OnClickListener, but the method is named OnClick and which is
	 * 0, 1 or 2 as set above.
	 */
	public interface OnButtonClickListener {
		void OnClick(DialogInterface dialog, int which);
	}
}
