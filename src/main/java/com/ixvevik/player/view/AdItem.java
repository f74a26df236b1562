package com.ixvevik.player.view;

/**
 * 一条广告：下载状态 0 未下载，1 下载中，2 已下载，-1 下载失败（不再重试，直接播网络地址）
 */
class AdItem {
	String url;
	String localPath;
	String fileName;
	long time;
	int downloadState;
}
