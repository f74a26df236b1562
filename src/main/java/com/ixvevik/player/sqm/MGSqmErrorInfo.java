/*
 * Record appended by SqmManager.onError, holding the player's running error count.
 */
package com.ixvevik.player.sqm;

/**
 * 一次出错：播放器至今的出错次数
 */
public class MGSqmErrorInfo {
	public int errorCount;
}
