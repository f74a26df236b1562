/*
 * Reads and writes string settings in the private "peoplevideo" preference file, reached through
 * PeopleVideoApp.getInstance, so it works only after that application's onCreate has run.
 */
package com.calnolor.peoplevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.peoplevideo.global.PeopleVideoApp;

/**
 * 本地配置存取
 */
public class SharedPreferenceUtil {

	private static final String NAME = "peoplevideo";

	private static SharedPreferences getShared() {
		return PeopleVideoApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 未设置时返回"" */
	public static String getInfoFromShared(String key) {
		return getInfoFromShared(key, "");
	}

	public static String getInfoFromShared(String key, String defValue) {
		return getShared().getString(key, defValue);
	}

	public static void setInfoToShared(String key, String value) {
		// commit writes synchronously, and its success result is discarded.
		getShared().edit().putString(key, value).commit();
	}

}
