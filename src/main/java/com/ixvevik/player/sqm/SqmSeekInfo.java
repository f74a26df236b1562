/*
 * Plain holder for one seek; its public fields are set directly, with no checks.
 */
package com.ixvevik.player.sqm;

/**
 * 一次拖动：开始时间（elapsedRealtime）与耗时（毫秒）
 */
public class SqmSeekInfo {
	public long startTime;
	public long duration;
}
