/*
 * Wraps the platform MediaPlayer behind IMGPlayer. A single Callback object is registered for all
 * seven platform listeners and relays each event to the IMGPlayerListener. Lifecycle, seek, error
 * and buffering events are also posted to SqmEntity. Only bufferPercent, dataSource and errorCount
 * are kept locally, and bufferPercent feeds getVideoCachedDuration and getBufferingPercentage.
 * Every listener call is null-checked, so events that arrive before setPlayerEventLisenter still
 * reach SqmEntity.
 */
package com.ixvevik.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.sqm.SqmEntity;

import java.io.IOException;

/**
 * IMGPlayer 的实现：解码交给系统的 MediaPlayer，把它的回调转给 IMGPlayerListener，
 * 并把播放过程报给质量统计 SqmEntity。须在有 Looper 的线程（主线程）上创建。
 */
public class MGMediaPlayer implements IMGPlayer {

	private static final String TAG = "MGMediaPlayer";
	/**
	 * These are the same values as MediaPlayer.MEDIA_INFO_BUFFERING_START and
	 * MEDIA_INFO_BUFFERING_END.
	 */
	private static final int MEDIA_INFO_BUFFERING_START = 701;
	private static final int MEDIA_INFO_BUFFERING_END = 702;

	private final MediaPlayer mediaPlayer;
	private final SqmEntity sqmEntity;
	private IMGPlayerListener listener;
	private String dataSource;
	// MediaPlayer 没有重连设置，只保存
	private int reconnectTimeout;
	// 最近一次 onBufferingUpdate 的百分比
	private int bufferPercent;
	/**
	 * Counts errors over the object's whole life; reset does not clear it, so the value posted to
	 * SqmEntity keeps rising.
	 */
	private int errorCount;

	public MGMediaPlayer(Context context) {
		mediaPlayer = new MediaPlayer();
		// SqmEntity is created before any callback is registered, so it already exists when the
		// first event is posted.
		sqmEntity = new SqmEntity(this, context);
		Callback callback = new Callback();
		mediaPlayer.setOnPreparedListener(callback);
		mediaPlayer.setOnCompletionListener(callback);
		mediaPlayer.setOnBufferingUpdateListener(callback);
		mediaPlayer.setOnSeekCompleteListener(callback);
		mediaPlayer.setOnVideoSizeChangedListener(callback);
		mediaPlayer.setOnErrorListener(callback);
		mediaPlayer.setOnInfoListener(callback);
	}

	/**
	 * MediaPlayer 回调转给 listener，同时报给 SqmEntity
	 */
	private class Callback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
			MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
			MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			sqmEntity.postEvent(SqmEntity.MSG_PREPARED, 0, 0, null);
			if (listener != null) {
				listener.onPrepared(MGMediaPlayer.this);
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			sqmEntity.postEvent(SqmEntity.MSG_COMPLETE, 0, 0, null);
			if (listener != null) {
				listener.onCompletion(MGMediaPlayer.this);
			}
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercent = percent;
			if (listener != null) {
				listener.onBufferingUpdate(MGMediaPlayer.this, percent);
			}
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			sqmEntity.postEvent(SqmEntity.MSG_SEEK_END, 0, 0, null);
			if (listener != null) {
				listener.onSeekComplete(MGMediaPlayer.this);
			}
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// MediaPlayer 不给像素宽高比，按 1:1
			if (listener != null) {
				listener.onVideoSizeChanged(MGMediaPlayer.this, width, height, 1, 1);
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			MGLog.e(TAG, "onError what:" + what + ", extra:" + extra + ", datasource:" + dataSource);
			errorCount++;
			sqmEntity.postEvent(SqmEntity.MSG_ERROR, errorCount, 0, null);
			// With no listener this returns false, and the platform player then calls onCompletion
			// after the error.
			return listener != null && listener.onError(MGMediaPlayer.this, what, extra);
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// A buffering start is posted twice, first as a raw buffer event carrying what and
			// extra, then as a stuck start; the buffering end mirrors this. Other info codes go
			// only to the listener.
			if (what == MEDIA_INFO_BUFFERING_START) {
				sqmEntity.postEvent(SqmEntity.MSG_BUFFER_EVENT, what, extra, null);
				sqmEntity.postEvent(SqmEntity.MSG_STUCK_START, 0, 0, null);
			} else if (what == MEDIA_INFO_BUFFERING_END) {
				sqmEntity.postEvent(SqmEntity.MSG_BUFFER_EVENT, what, extra, null);
				sqmEntity.postEvent(SqmEntity.MSG_STUCK_END, 0, 0, null);
			}
			return listener != null && listener.onInfo(MGMediaPlayer.this, what, extra);
		}
	}

	@Override
	public void setPlayerEventLisenter(IMGPlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public void setDataSource(String path) throws IOException {
		mediaPlayer.setDataSource(path);
		// The path is stored only after the platform call succeeds, so an IOException leaves the
		// previous path in place.
		dataSource = path;
	}

	@Override
	public String getDataSource() {
		return dataSource;
	}

	@Override
	public void setReconnectTimeout(int timeout) {
		reconnectTimeout = timeout;
	}

	@Override
	public void setAudioStreamType(int streamType) {
		mediaPlayer.setAudioStreamType(streamType);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		mediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void setSurface(Surface surface) {
		mediaPlayer.setSurface(surface);
	}

	@Override
	public void prepareAsync() {
		mediaPlayer.prepareAsync();
	}

	@Override
	public void start() {
		mediaPlayer.start();
		// Posted after start returns, so a start that the platform rejects with an exception posts
		// nothing.
		sqmEntity.postEvent(SqmEntity.MSG_START, 0, 0, null);
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
	}

	@Override
	public void stop() {
		mediaPlayer.stop();
	}

	@Override
	public void reset() {
		mediaPlayer.reset();
		// The listener and errorCount survive reset; only the source and the buffer level are
		// cleared.
		dataSource = null;
		bufferPercent = 0;
	}

	@Override
	public void release() {
		mediaPlayer.release();
		// The object must not be used after this, because calls on a released MediaPlayer throw.
		sqmEntity.postEvent(SqmEntity.MSG_RELEASE, 0, 0, null);
	}

	@Override
	public void seekTo(long msec) {
		// Posted before seeking so that it precedes the MSG_SEEK_END that onSeekComplete posts;
		// the cast limits targets to Integer.MAX_VALUE milliseconds.
		sqmEntity.postEvent(SqmEntity.MSG_SEEK_START, 0, 0, null);
		mediaPlayer.seekTo((int) msec);
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public long getDuration() {
		// The platform returns -1 when no duration is known.
		return mediaPlayer.getDuration();
	}

	@Override
	public long getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	/**
	 * 已缓冲到的位置（缓冲百分比 × 总时长）减去当前位置
	 */
	@Override
	public long getVideoCachedDuration() {
		if (bufferPercent == 0) {
			return 0;
		}
		// Multiplying before dividing keeps precision: 200000 ms at 50% gives 100000, and
		// subtracting a position of 40000 gives 60000. A duration of -1 makes the result negative,
		// which yields 0.
		long cached = getDuration() * bufferPercent / 100 - getCurrentPosition();
		return cached > 0 ? cached : 0;
	}

	/**
	 * MediaPlayer 报来的最近一次缓冲百分比；本地文件通常不报，此时为 0
	 */
	@Override
	public int getBufferingPercentage() {
		return bufferPercent;
	}

	@Override
	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public int getVideoSarNum() {
		// Fixed at 1 to match the 1, 1 passed in onVideoSizeChanged.
		return 1;
	}

	@Override
	public int getVideoSarDen() {
		return 1;
	}

	/**
	 * MediaPlayer 取不到当前画面，返回 null
	 */
	@Override
	public Bitmap getCurrentSnapshot() {
		return null;
	}
}
