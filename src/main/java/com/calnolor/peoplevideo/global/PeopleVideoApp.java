/*
 * Application subclass that publishes itself through a static getter set in onCreate. It creates
 * the update and startup-image folders before anything downloads into them, and it records opened
 * activities and a running flag.
 */
package com.calnolor.peoplevideo.global;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PeopleVideoApp extends Application {

	private static PeopleVideoApp instance;

	// 启动页接口下发的下载地址
	public static String tmsDownload = "";

	// 打开过的界面
	private List<Activity> activityList = new ArrayList<Activity>();
	// 应用是否在运行
	private boolean appRunning;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 下载前目录须已存在
		new File(Constant.PATH_UPDATE).mkdirs();
		new File(Constant.PATH_IMAGE).mkdirs();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static PeopleVideoApp getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void setAppRunning(boolean appRunning) {
		this.appRunning = appRunning;
	}

}
