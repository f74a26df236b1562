/*
 * Runs once per request: after a 2000 ms sleep it acts only if the slot is still in state 1.
 */
package com.ixvevik.player.view;

import com.ixvevik.player.MGLogUtil.MGLog;

/**
 * 槽位看门狗：请求后 2000 ms 仍未准备好，就把该槽位记为出错并释放其播放器
 */
class AdWatchdogThread extends Thread {
	final AdPlayer player;
	final int index;

	AdWatchdogThread(AdPlayer adPlayer, int playerIndex) {
		super();
		this.player = adPlayer;
		this.index = playerIndex;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(2000L);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		if (this.player.playerStates[this.index] == 1) {
			MGLog.e("AdPlayer", "ad prepare timeout, index:" + this.index);
			this.player.playerStates[this.index] = -1;
			if (this.player.players[this.index] != null) {
				this.player.players[this.index].reset();
				this.player.players[this.index].release();
				// Nulling the slot makes AdPlayerListener.indexOf return -1, so late callbacks
				// from this player change no state.
				this.player.players[this.index] = null;
			}
		}
	}
}
