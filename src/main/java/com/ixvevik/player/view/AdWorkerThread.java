/*
 * Runs downloads one at a time on its own thread, sleeping 100 ms whenever nothing is pending.
 */
package com.ixvevik.player.view;

import com.ixvevik.player.MGLogUtil.MGLog;

/**
 * 广告下载线程：轮询 downloadList，把未下载的广告下到缓存目录，直到 release2
 */
class AdWorkerThread extends Thread {
	final AdPlayer player;

	AdWorkerThread(AdPlayer adPlayer) {
		super();
		this.player = adPlayer;
	}

	@Override
	public void run() {
		while (!this.player.released) {
			AdItem item = null;
			synchronized (this.player.downloadList) {
				for (AdItem ad : this.player.downloadList) {
					if (ad.downloadState == 0) {
						item = ad;
						// The item is claimed inside the lock so that no other pass takes it too;
						// the download itself runs outside the lock.
						item.downloadState = 1;
						break;
					}
				}
			}
			if (item == null) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				continue;
			}
			// This blocks the thread for the whole transfer, so released is checked only between
			// items.
			String path = this.player.downloader.download(item.url);
			if (path != null) {
				item.localPath = path;
				item.downloadState = 2;
				MGLog.d("AdPlayer", "ad downloaded:" + path);
			} else {
				// 失败不重试，播放时直接用网络地址
				item.downloadState = -1;
				MGLog.e("AdPlayer", "ad download failed:" + item.url);
			}
		}
	}
}
