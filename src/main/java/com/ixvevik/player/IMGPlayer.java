/*
 * Player contract implemented by MGMediaPlayer and obtained from MGMediaFactory. With that
 * implementation, set the listener and the source, call prepareAsync, call start only after
 * onPrepared, and call release when done, because the platform player rejects calls made out of
 * that order.
 */
package com.ixvevik.player;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 播放器接口
 */
public interface IMGPlayer {

	void setPlayerEventLisenter(IMGPlayerListener listener);

	void setDataSource(String path) throws IOException;

	String getDataSource();

	void setReconnectTimeout(int timeout);

	void setAudioStreamType(int streamType);

	void setScreenOnWhilePlaying(boolean screenOn);

	void setDisplay(SurfaceHolder holder);

	void setSurface(Surface surface);

	void prepareAsync();

	void start();

	void pause();

	void stop();

	void reset();

	void release();

	/**
	 * Milliseconds; MGMediaPlayer narrows the value to int.
	 */
	void seekTo(long msec);

	boolean isPlaying();

	long getDuration();

	long getCurrentPosition();

	long getVideoCachedDuration();

	int getBufferingPercentage();

	int getVideoWidth();

	int getVideoHeight();

	int getVideoSarNum();

	int getVideoSarDen();

	Bitmap getCurrentSnapshot();
}
