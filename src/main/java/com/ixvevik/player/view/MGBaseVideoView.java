/*
 * Hosts two full-size SurfaceViews in a FrameLayout: one for the main video, and one for ads that
 * stays hidden until shown. It drives an IMGPlayer using the state codes from the class comment.
 * setVideoPath releases any old player and gets a new one from MGMediaFactory. It attaches the
 * video surface if that already exists, then prepares asynchronously, with player events going to
 * a VideoPlayerListener that is given this view. currentState tracks what the player is doing and
 * targetState what the caller asked for, so start, pause, resume and surfaceCreated act only once
 * both agree.
 */
package com.ixvevik.player.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.MGMediaFactory;

import java.io.IOException;

/**
 * 播放视图：正片画面与广告画面各用一个 SurfaceView。
 * 状态同 VideoView：-1 出错，0 空闲，1 准备中，2 已准备，3 播放，4 暂停，6 播完。
 */
public class MGBaseVideoView extends FrameLayout {
	private static final String TAG = "MGBaseVideoView";
	/**
	 * Set by registerListener, which keeps only the latest listener; the package-private fields
	 * can be read by same-package classes that receive this view.
	 */
	IMGPlayerListener playerListener;
	boolean audioOnly;
	/**
	 * Player state: becomes 1 after prepareAsync, 3 on start, 4 on pause, -1 when the path cannot
	 * be opened, and 0 after stopPlayback.
	 */
	int currentState = 0;
	/**
	 * Requested state: start records 3 even before preparation, so surfaceCreated can begin
	 * playback later; resume acts only when this is 4.
	 */
	int targetState = 0;
	int videoWidth;
	int videoHeight;
	int videoSarNum;
	int videoSarDen;
	/**
	 * Milliseconds stored by seekTo while no playback state is reached; reset to 0 by setVideoPath
	 * and by a seek that runs directly.
	 */
	int seekWhenPrepared;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed of the video surface.
	 */
	SurfaceHolder surfaceHolder;
	MediaController mediaController;
	int currentBufferPercentage;
	int videoRotationDegree;
	View anchorView;
	AdPlayer adPlayer;
	/**
	 * Null before setVideoPath and after release; every player call in this class checks it first,
	 * directly or through isInPlaybackState.
	 */
	private IMGPlayer player;
	private SurfaceView videoSurface;
	private SurfaceView adSurface;

	public MGBaseVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.videoSurface = new SurfaceView(context);
		this.videoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Kept so that a player created later in setVideoPath can attach to this surface.
				surfaceHolder = holder;
				if (player != null) {
					player.setDisplay(holder);
					// 先准备好、后有画面时在这里开播
					if (targetState == 3 && currentState != 3) {
						start();
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Cleared so setVideoPath does not attach a destroyed surface, and the player is
				// detached from it.
				surfaceHolder = null;
				if (player != null) {
					player.setDisplay(null);
				}
			}
		});
		this.addView(this.videoSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 广告画面平时隐藏，广告播放时才显示
		this.adSurface = new SurfaceView(context);
		this.adSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// adPlayer is assigned at the end of the constructor; this callback runs only once
				// the surface is created, which happens after construction.
				adPlayer.setDisplay2(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				adPlayer.setDisplay2(null);
			}
		});
		this.adSurface.setVisibility(View.INVISIBLE);
		this.addView(this.adSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.adPlayer = new AdPlayer(context, this);
	}

	/**
	 * True for any state other than -1 (error), 0 (idle) and 1 (preparing), with a player present.
	 * Calls made while preparing are therefore only recorded as targets.
	 */
	private boolean isInPlaybackState() {
		return this.player != null && this.currentState != -1 && this.currentState != 0 && this.currentState != 1;
	}

	// 系统播放器自行选择解码方式，此开关只记日志
	public void setEnableHWDecoder(boolean enable) {
		MGLog.d(TAG, "setEnableHWDecoder " + enable);
	}

	public void registerListener(IMGPlayerListener listener) {
		this.playerListener = listener;
	}

	/**
	 * Steps run in order: the old player is released first, per-video fields are reset, and the
	 * event listener is set before prepareAsync so the prepared event has a receiver. targetState
	 * is left as it was, so a start requested earlier still applies.
	 */
	public void setVideoPath(String path) {
		this.release();
		this.seekWhenPrepared = 0;
		this.currentBufferPercentage = 0;
		this.audioOnly = false;
		this.player = MGMediaFactory.getPlayer(this.getContext());
		this.player.setPlayerEventLisenter(new VideoPlayerListener(this));
		try {
			this.player.setDataSource(path);
			// If the surface already exists it is attached now; otherwise surfaceCreated attaches
			// it.
			if (this.surfaceHolder != null) {
				this.player.setDisplay(this.surfaceHolder);
			}
			this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.player.setScreenOnWhilePlaying(true);
			this.player.prepareAsync();
			this.currentState = 1;
		} catch (IOException e) {
			MGLog.e(TAG, "无法打开 " + path, e);
			// Both states become -1, so start and pause leave this player untouched until a new
			// path is set.
			this.currentState = -1;
			this.targetState = -1;
		}
	}

	/**
	 * Example: start during state 1 leaves currentState at 1 and sets targetState to 3; playback
	 * then begins from surfaceCreated or from other code that acts on the target.
	 */
	public void start() {
		if (this.isInPlaybackState()) {
			this.player.start();
			this.currentState = 3;
		}
		this.targetState = 3;
	}

	public void pause() {
		if (this.isInPlaybackState() && this.player.isPlaying()) {
			this.player.pause();
			this.currentState = 4;
		}
		// Set even when nothing was playing, because this value is what resume checks.
		this.targetState = 4;
	}

	// 广告结束后由 AdPlayer 调用：暂停过的正片接着播
	public void resume() {
		// Only a pause recorded as the target is undone; after stopPlayback (0) or an open error
		// (-1), nothing happens.
		if (this.targetState == 4) {
			this.start();
		}
	}

	/**
	 * Example: seekTo(5000) while preparing stores 5000; once in a playback state the seek goes
	 * straight to the player and the stored value is cleared.
	 */
	public void seekTo(int msec) {
		if (this.isInPlaybackState()) {
			this.player.seekTo(msec);
			this.seekWhenPrepared = 0;
		} else {
			this.seekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return this.isInPlaybackState() && this.player.isPlaying();
	}

	public int getDuration() {
		// Returns -1 when no duration is known, while getCurrentPosition falls back to 0.
		return this.isInPlaybackState() ? (int) this.player.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return this.isInPlaybackState() ? (int) this.player.getCurrentPosition() : 0;
	}

	public int getBufferPercentage() {
		return this.player != null ? this.currentBufferPercentage : 0;
	}

	public void stopPlayback() {
		this.release();
		this.currentState = 0;
		this.targetState = 0;
		// Unlike setVideoPath, this also clears both states and releases the ad player.
		this.adPlayer.release2();
	}

	/**
	 * Resets, then releases, then nulls the field, so that isInPlaybackState and
	 * getBufferPercentage treat the view as empty; does nothing without a player.
	 */
	private void release() {
		if (this.player != null) {
			this.player.reset();
			this.player.release();
			this.player = null;
		}
	}

	// 调用方经它使用本视图的广告：initAd、addAd、setAdListener 等
	public AdPlayer getAdPlayer() {
		return this.adPlayer;
	}

	public void skipAd() {
		// 未 initAd 时没有广告可跳
		if (this.adPlayer.requestQueue != null) {
			this.adPlayer.skipAd();
		}
	}

	void setVideoVisual(boolean visible) {
		// INVISIBLE rather than GONE keeps the surface's place in the layout.
		this.videoSurface.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	void setAdVisual(boolean visible) {
		this.adSurface.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	void updateVideoLayout() {
		// Uses whatever videoWidth and videoHeight currently hold, so they must be filled before
		// this is called.
		this.videoSurface.getHolder().setFixedSize(this.videoWidth, this.videoHeight);
	}

	void onVideoRenderingStart() {
		MGLog.d(TAG, "onVideoRenderingStart");
	}
}
