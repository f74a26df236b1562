/*
 * Event callbacks from an IMGPlayer; MGMediaPlayer relays platform events here, while
 * onPlayPercent is fed by AdProgressThread. The boolean results of onError and onInfo become the
 * platform listener's return value.
 */
package com.ixvevik.player;

/**
 * 播放器事件回调
 */
public interface IMGPlayerListener {

	void onPrepared(IMGPlayer player);

	void onCompletion(IMGPlayer player);

	void onBufferingUpdate(IMGPlayer player, int percent);

	void onPlayPercent(IMGPlayer player, int percent);

	void onSeekComplete(IMGPlayer player);

	void onVideoSizeChanged(IMGPlayer player, int width, int height, int sarNum, int sarDen);

	boolean onError(IMGPlayer player, int what, int extra);

	boolean onInfo(IMGPlayer player, int what, int extra);

	boolean dataCallback(IMGPlayer player, int what, int extra, byte[] data);
}
