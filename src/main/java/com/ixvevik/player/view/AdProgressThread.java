/*
 * Polls one ad slot every 500 ms while the slot is in state 3 and the ad player is not
 * interrupted, reporting the playback position as a percentage; the slot and its player are fixed
 * at construction.
 */
package com.ixvevik.player.view;

import com.ixvevik.player.IMGPlayer;

/**
 * 广告播放进度：播放中每 500 ms 向 adListener 报一次百分比，广告停下或被中断即结束
 */
class AdProgressThread extends Thread {
	final AdPlayer player;
	private final int index;
	private final IMGPlayer adPlayer;

	AdProgressThread(AdPlayer adPlayer) {
		super();
		this.player = adPlayer;
		// 在 playAd 里创建，此时的当前槽位就是刚开播的广告
		this.index = adPlayer.currentIndex;
		this.adPlayer = adPlayer.players[this.index];
	}

	@Override
	public void run() {
		while (!this.player.interrupted && this.player.playerStates[this.index] == 3) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			if (this.player.interrupted || this.player.playerStates[this.index] != 3) {
				break;
			}
			long duration = this.adPlayer.getDuration();
			if (this.player.adListener != null && duration > 0L) {
				// A position of 15000 out of 60000 ms gives 1500000 / 60000 = 25; multiplying
				// first avoids truncating the result to 0.
				this.player.adListener.onPlayPercent(this.adPlayer, (int) (this.adPlayer.getCurrentPosition() * 100L / duration));
			}
		}
	}
}
