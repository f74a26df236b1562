/*
 * Filled by SqmManager.onStuckEnd from the first unmatched stuck start.
 */
package com.ixvevik.player.sqm;

/**
 * 一次卡顿：开始时间（elapsedRealtime）与持续时长（毫秒）
 */
public class MGSqmStuckInfo {
	public long startTime;
	public long duration;
}
