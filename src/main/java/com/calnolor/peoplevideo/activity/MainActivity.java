/*
 * Home screen: after BaseActivity's onCreate runs through super, it only inflates the
 * activity_main layout.
 */
package com.calnolor.peoplevideo.activity;

import android.os.Bundle;

import com.yinlangtaiqiang.R;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

}
