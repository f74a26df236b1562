/*
 * Disclaimer screen: it shows a fixed layout and closes from its back button with a slide
 * animation. It reports its page start and end to the analytics helper as the screen resumes and
 * pauses.
 */
package com.calnolor.peoplevideo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.calnolor.peoplevideo.global.UMengAnalyticsTools;
import com.yinlangtaiqiang.R;

/**
 * 免责声明
 */
public class DutyActivity extends Activity {

	/********** 控件 *************/
	// 返回
	private ImageButton mCloseImageButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duty);
		mCloseImageButton = (ImageButton)findViewById(R.id.back_image_button);
		mCloseImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish, so both the back button and any other finish call leave with
		// the same slide.
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);

	}
	
	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The page name matches the one passed to onPageStart in onResume, so start and end pair
		// up.
		UMengAnalyticsTools.onPageEnd("DutyActivity");
		UMengAnalyticsTools.onPause(this);
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UMengAnalyticsTools.onPageStart("DutyActivity");
		UMengAnalyticsTools.onResume(this);
	}
}
