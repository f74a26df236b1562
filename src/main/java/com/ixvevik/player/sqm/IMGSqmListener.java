package com.ixvevik.player.sqm;

/**
 * 质量统计记录回调：SqmManager 每加一条记录就回调一次
 */
public interface IMGSqmListener {

	/**
	 * info 为 MGSqmStuckInfo、SqmBufferInfo、SqmSeekInfo、MGSqmErrorInfo、MGSqmManualSwitchInfo 或 SqmPlaybackInfo
	 */
	void onSqmRecord(Object info);
}
