/*
 * Turns player events into records. Each record method builds an info object, appends it to one of
 * the entity's lists and notifies every registered listener in order. Seek and stuck durations are
 * measured from a start mark to the matching end using elapsedRealtime, so wall-clock changes do
 * not affect them. The player and context passed to the constructor are not kept.
 */
package com.ixvevik.player.sqm;

import android.content.Context;
import android.os.SystemClock;

import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.MGMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 质量统计：在 SqmHandler 的线程上计时并记录到 entity 的各列表，每条记录都交给所有监听
 */
public class SqmManager {

	private static final String TAG = "MGSqmManager";
	// 监听是静态的，对所有播放器都有效
	private static final List<IMGSqmListener> listeners = new ArrayList<>();

	private final SqmEntity entity;
	// 时间用 SystemClock.elapsedRealtime()（开机以来毫秒）；-1 表示不在卡顿 / 拖动中
	private long stuckStartTime = -1;
	private long seekStartTime = -1;

	SqmManager(SqmEntity entity, MGMediaPlayer player, Context context) {
		this.entity = entity;
	}

	/**
	 * Listeners are only ever added, never removed, and a listener added twice is notified twice.
	 */
	public static void addListener(IMGSqmListener listener) {
		listeners.add(listener);
	}

	private <T> void record(List<T> list, T info) {
		// The record is appended before notifying, so a listener already finds it in the entity's
		// list.
		list.add(info);
		for (IMGSqmListener listener : listeners) {
			listener.onSqmRecord(info);
		}
	}

	private void recordPlayback(int type) {
		SqmPlaybackInfo info = new SqmPlaybackInfo();
		info.type = type;
		info.time = SystemClock.elapsedRealtime();
		record(entity.playbackInfos, info);
	}

	void recordEvent(int eventId) {
		recordEventWithData(eventId, 0, null);
	}

	void recordEventWithArg(int eventId, int arg) {
		recordEventWithData(eventId, arg, null);
	}

	/**
	 * All three event variants end here and go into bufferInfos; the shorter forms pass 0 and
	 * null.
	 */
	void recordEventWithData(int eventId, int arg, Object data) {
		SqmBufferInfo info = new SqmBufferInfo();
		info.eventId = eventId;
		info.arg = arg;
		info.data = data;
		record(entity.bufferInfos, info);
	}

	void start() {
		recordPlayback(SqmEntity.MSG_START);
	}

	void handleManualSwitch(int switchState) {
		MGSqmManualSwitchInfo info = new MGSqmManualSwitchInfo();
		info.switchState = switchState;
		record(entity.manualSwitchInfos, info);
	}

	void onError(int errorCount) {
		MGSqmErrorInfo info = new MGSqmErrorInfo();
		info.errorCount = errorCount;
		record(entity.errorInfos, info);
	}

	void onSeekStart() {
		// 连续拖动只从第一次算起
		if (seekStartTime < 0) {
			seekStartTime = SystemClock.elapsedRealtime();
		}
	}

	void onSeekEnd() {
		if (seekStartTime >= 0) {
			SqmSeekInfo info = new SqmSeekInfo();
			info.startTime = seekStartTime;
			// Example: a start at 1000, a second start at 1300 that is ignored, and an end at 1800
			// give a duration of 800. An end without a pending start records nothing.
			info.duration = SystemClock.elapsedRealtime() - seekStartTime;
			seekStartTime = -1;
			record(entity.seekInfos, info);
		}
	}

	void onStuckStart() {
		if (stuckStartTime < 0) {
			stuckStartTime = SystemClock.elapsedRealtime();
		}
	}

	void onStuckEnd() {
		// Stucks pair the same way as seeks: a second end, or an end with no start, adds nothing.
		if (stuckStartTime >= 0) {
			MGSqmStuckInfo info = new MGSqmStuckInfo();
			info.startTime = stuckStartTime;
			info.duration = SystemClock.elapsedRealtime() - stuckStartTime;
			stuckStartTime = -1;
			record(entity.stuckInfos, info);
		}
	}

	void onCompletion() {
		recordPlayback(SqmEntity.MSG_COMPLETE);
	}

	void onPrepared() {
		recordPlayback(SqmEntity.MSG_PREPARED);
	}

	void release() {
		// 未结束的卡顿、拖动不再记录
		MGLog.d(TAG, "release, stuck:" + entity.stuckInfos.size() + ", seek:" + entity.seekInfos.size() + ", error:" + entity.errorInfos.size());
		stuckStartTime = -1;
		seekStartTime = -1;
	}
}
