/*
 * Thin static pass-throughs to MobclickAgent; onPageStart and onPageEnd pair by page name, and
 * onResume and onPause pair by the activity context.
 */
package com.calnolor.peoplevideo.global;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计
 */
public class UMengAnalyticsTools {

	public static void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	public static void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

}
