/*
 * Relays each event of the main video player to the view's optional external listener first, then
 * updates the view's own state fields and layout. The external listener's return values are
 * ignored.
 */
package com.ixvevik.player.view;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.MGLogUtil.MGLog;

class VideoPlayerListener implements IMGPlayerListener {
	final MGBaseVideoView view;

	VideoPlayerListener(MGBaseVideoView videoView) {
		this.view = videoView;
	}

	@Override
	public void onPrepared(IMGPlayer player) {
		MGLog.i("MGBaseVideoView", "onPrepared() " + player.getVideoWidth() + "x" + player.getVideoHeight() + "cached:" + player.getVideoCachedDuration());
		if (this.view.playerListener != null) {
			this.view.playerListener.onPrepared(player);
		}

		// A zero width or height marks the stream audio-only and calls the view's skipAd before
		// the state and size are stored.
		if (player.getVideoWidth() == 0 || player.getVideoHeight() == 0) {
			this.view.audioOnly = true;
			view.skipAd();
		}

		this.view.currentState = 2;
		this.view.videoWidth = player.getVideoWidth();
		this.view.videoHeight = player.getVideoHeight();
		// A seek position stored before preparation is applied now; 0 means none.
		int seekToPosition = this.view.seekWhenPrepared;
		if (seekToPosition != 0) {
			view.seekTo(seekToPosition);
		}

		if (!this.view.audioOnly) {
			// With video, starting needs a surface holder and a target state of 3. Otherwise, when
			// the view is paused at a seek target or at a position past 0, the controller is shown
			// with a 0 argument.
			if (this.view.surfaceHolder != null) {
				if (this.view.targetState == 3) {
					view.start();
					if (this.view.mediaController != null) {
						this.view.mediaController.show();
					}
				} else if (!view.isPlaying() && (seekToPosition != 0 || view.getCurrentPosition() > 0)) {
					if (this.view.mediaController != null) {
						this.view.mediaController.show(0);
					}
				}
			}
		} else if (this.view.targetState == 3) {
			view.start();
		}

	}

	@Override
	public void onVideoSizeChanged(IMGPlayer player, int width, int height, int sarNum, int sarDen) {
		MGLog.i("MGBaseVideoView", "onVideoSizeChanged");
		if (this.view.playerListener != null) {
			this.view.playerListener.onVideoSizeChanged(player, width, height, sarNum, sarDen);
		}

		// Acts only when one of the four values differs and a holder exists. Without a holder the
		// stored values stay unchanged, so the same change still counts on a later call.
		if ((this.view.videoWidth != width || this.view.videoHeight != height || this.view.videoSarNum != sarNum || this.view.videoSarDen != sarDen) && this.view.surfaceHolder != null) {
			this.view.videoWidth = width;
			this.view.videoHeight = height;
			this.view.videoSarNum = sarNum;
			this.view.videoSarDen = sarDen;
			MGLog.i("MGBaseVideoView", "setVideoSize " + width + "x" + height);
			view.updateVideoLayout();
			if (this.view.mediaController != null) {
				this.view.mediaController.setAnchorView(view.anchorView);
			}

			view.requestLayout();
		}

	}

	@Override
	public void onCompletion(IMGPlayer player) {
		MGLog.i("MGBaseVideoView", "onCompletion");
		if (this.view.playerListener != null) {
			this.view.playerListener.onCompletion(player);
		}

		this.view.currentState = 6;
		this.view.targetState = 6;
	}

	@Override
	public boolean onError(IMGPlayer player, int what, int extra) {
		MGLog.i("MGBaseVideoView", "Error: " + what + "," + extra + ", datasource:" + player.getDataSource());
		if (this.view.playerListener != null) {
			this.view.playerListener.onError(player, what, extra);
		}

		this.view.currentState = -1;
		this.view.targetState = -1;
		// Always returns true, whatever the external listener returned.
		return true;
	}

	@Override
	public void onSeekComplete(IMGPlayer player) {
		if (this.view.playerListener != null) {
			this.view.playerListener.onSeekComplete(player);
		}

	}

	@Override
	public void onBufferingUpdate(IMGPlayer player, int percent) {
		if (this.view.playerListener != null) {
			this.view.playerListener.onBufferingUpdate(player, percent);
		}

		this.view.currentBufferPercentage = percent;
	}

	@Override
	public boolean onInfo(IMGPlayer player, int what, int extra) {
		if (this.view.playerListener != null) {
			this.view.playerListener.onInfo(player, what, extra);
		}

		// Only rendering start (3) and rotation change (10001) act on the view; every other code
		// is only logged.
		switch (what) {
			default:
				break;
			case 3:
				view.onVideoRenderingStart();
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_VIDEO_RENDERING_START:");
				break;
			case 10101:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_CONNEC_DNS: " + extra);
				break;
			case 10102:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_CONNEC_REDIRECT " + extra);
				break;
			case 10103:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_CONNEC_HIT " + extra);
				break;
			case 10001:
				this.view.videoRotationDegree = extra;
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
				break;
			case 10002:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_AUDIO_RENDERING_START:");
				break;
			case 700:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
				break;
			case 701:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_BUFFERING_START:");
				break;
			case 702:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_BUFFERING_END:");
				break;
			case 703:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
				break;
			case 800:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_BAD_INTERLEAVING:");
				break;
			case 801:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_NOT_SEEKABLE:");
				break;
			case 802:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_METADATA_UPDATE:");
				break;
			case 901:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
				break;
			case 902:
				MGLog.i("MGBaseVideoView", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
		}

		// Always false, as dataCallback below also returns.
		return false;
	}

	@Override
	public void onPlayPercent(IMGPlayer player, int percent) {
		if (this.view.playerListener != null) {
			this.view.playerListener.onPlayPercent(player, percent);
		}
	}

	@Override
	public boolean dataCallback(IMGPlayer player, int what, int extra, byte[] data) {
		if (this.view.playerListener != null) {
			this.view.playerListener.dataCallback(player, what, extra, data);
		}
		return false;
	}
}
