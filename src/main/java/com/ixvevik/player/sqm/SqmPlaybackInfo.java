package com.ixvevik.player.sqm;

/**
 * 一个播放节点：type 为 SqmEntity.MSG_PREPARED、MSG_START 或 MSG_COMPLETE，time 为发生时刻（elapsedRealtime，毫秒）
 */
public class SqmPlaybackInfo {
	public int type;
	public long time;
}
