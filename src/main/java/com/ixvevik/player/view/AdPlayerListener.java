/*
 * Relays every event from the two ad slot players to adListener first. Then, for prepare,
 * completion and error, it sets the owning slot's state in AdPlayer.playerStates to 2, 6 or -1
 * respectively and drives playback through sendAdMessage. The slot is found by identity, so a
 * player the watchdog has already released and nulled is still forwarded but changes no state.
 */
package com.ixvevik.player.view;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;

/**
 * 广告槽位播放器的回调：更新槽位状态、按顺序播放，并转给 adListener
 */
class AdPlayerListener implements IMGPlayerListener {
	final AdPlayer player;

	AdPlayerListener(AdPlayer adPlayer) {
		this.player = adPlayer;
	}

	// 回调属于哪个槽位；已被释放的播放器返回 -1
	private int indexOf(IMGPlayer mp) {
		for (int i = 0; i < 2; ++i) {
			if (this.player.players[i] == mp) {
				return i;
			}
		}
		return -1;
	}

	// 结束当前广告，下一个已准备好就接着播；非当前槽位只记状态
	private void finish(int index) {
		if (index == this.player.currentIndex) {
			// currentIndex is read again after finishAd, so the check applies to whichever slot is
			// current afterwards; if that slot is already prepared, message 1 is sent for it, just
			// as onPrepared does.
			this.player.finishAd(index);
			if (this.player.playerStates[this.player.currentIndex] == 2) {
				this.player.sendAdMessage(1, this.player.currentIndex, 0, null);
			}
		}
	}

	@Override
	public void onPrepared(IMGPlayer mp) {
		if (this.player.adListener != null) {
			this.player.adListener.onPrepared(mp);
		}
		int index = this.indexOf(mp);
		if (index >= 0) {
			this.player.playerStates[index] = 2;
			// A slot prepared ahead of its turn only records state 2; message 1 for it comes later
			// from finish.
			if (index == this.player.currentIndex) {
				this.player.sendAdMessage(1, index, 0, null);
			}
		}
	}

	@Override
	public void onCompletion(IMGPlayer mp) {
		if (this.player.adListener != null) {
			this.player.adListener.onCompletion(mp);
		}
		int index = this.indexOf(mp);
		if (index >= 0) {
			this.player.playerStates[index] = 6;
			this.finish(index);
		}
	}

	@Override
	public boolean onError(IMGPlayer mp, int what, int extra) {
		if (this.player.adListener != null) {
			// adListener's own return value is ignored.
			this.player.adListener.onError(mp, what, extra);
		}
		int index = this.indexOf(mp);
		if (index >= 0) {
			this.player.playerStates[index] = -1;
			this.finish(index);
		}
		// 已处理，不再回调 onCompletion
		return true;
	}

	@Override
	public void onBufferingUpdate(IMGPlayer mp, int percent) {
		if (this.player.adListener != null) {
			this.player.adListener.onBufferingUpdate(mp, percent);
		}
	}

	@Override
	public void onPlayPercent(IMGPlayer mp, int percent) {
		if (this.player.adListener != null) {
			this.player.adListener.onPlayPercent(mp, percent);
		}
	}

	@Override
	public void onSeekComplete(IMGPlayer mp) {
		if (this.player.adListener != null) {
			this.player.adListener.onSeekComplete(mp);
		}
	}

	@Override
	public void onVideoSizeChanged(IMGPlayer mp, int width, int height, int sarNum, int sarDen) {
		if (this.player.adListener != null) {
			this.player.adListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
		}
	}

	@Override
	public boolean onInfo(IMGPlayer mp, int what, int extra) {
		if (this.player.adListener != null) {
			this.player.adListener.onInfo(mp, what, extra);
		}
		return false;
	}

	@Override
	public boolean dataCallback(IMGPlayer mp, int what, int extra, byte[] data) {
		if (this.player.adListener != null) {
			this.player.adListener.dataCallback(mp, what, extra, data);
		}
		return false;
	}
}
