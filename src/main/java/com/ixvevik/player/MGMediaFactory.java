/*
 * Each call builds a new MGMediaPlayer or MGDlManager; nothing is cached or shared between calls.
 */
package com.ixvevik.player;

import android.content.Context;

/**
 * 播放器与下载器的创建入口
 */
public class MGMediaFactory {

	public static IMGPlayer getPlayer(Context context) {
		return new MGMediaPlayer(context);
	}

	public static IMGDlManager getDownloader(Context context) {
		return new MGDlManager(context);
	}
}
