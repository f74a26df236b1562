/*
 * Plays queued ads over a host video view using two player slots, so a new ad can be prepared in
 * one slot while the other plays. initAd must run before the other public methods because it
 * allocates the slot arrays, the downloader and both lists, and starts the request and worker
 * threads. addAd puts items on the request queue, and the request thread assigns each one to a
 * free slot. AdHandler then calls prepareAd and later playAd on that slot, and finishAd moves
 * currentIndex to the next busy slot or hands the screen back to the host video. The slot arrays,
 * flags and lists are read and written from those threads.
 */
package com.ixvevik.player.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixvevik.player.IMGDlManager;
import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.MGMediaFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdPlayer {
	private static final String TAG = "AdPlayer";
	private static final int STATE_IDLE = 0;
	private static final int STATE_PLAYING_FLAG = 1;
	private static final int PLAYER_INDEX_FIRST = 0;
	private static final int PLAYER_INDEX_SECOND = 1;
	private static final int STATE_PREPARED = 2;
	private static final int MSG_PLAY_DELAY = 100;
	private static final int WAIT_MS = 2000;
	private static final int SLEEP_MS = 50;
	private static final int REQUEST_WAIT_MS = 2000;
	private static final int RETRY_WAIT_MS = 500;
	private static final int MAX_AD_COUNT = 2;
	private static final String DEFAULT_CACHE_FOLDER = "/sdcard/ixvevik/ccache/";
	/**
	 * Null until initAd, and clearCache does nothing while it is null.
	 */
	IMGDlManager downloader;
	/**
	 * Always the slot other than currentIndex, because initAd and finishAd both set it to
	 * (currentIndex + 1) % 2.
	 */
	private int nextIndex;
	int currentIndex;
	private Handler handler;
	/**
	 * Two slots, each null until prepareAd fills it and null again after finishAd, skipAd or
	 * release2.
	 */
	IMGPlayer[] players;
	/**
	 * Per-slot state: -1, 0 and 6 mark a free slot. The request thread sets 1 when it assigns a
	 * request, playAd sets 3 and pause2 sets 4.
	 */
	int[] playerStates;
	private SurfaceHolder surfaceHolder;
	private Surface surface;
	/**
	 * Items waiting for a slot, taken from the front by the request thread; changes lock on the
	 * list itself.
	 */
	List<AdItem> requestQueue;
	/**
	 * One entry per distinct URL string, used to carry a known download state over to repeated
	 * requests.
	 */
	List<AdItem> downloadList;
	boolean released;
	boolean interrupted;
	private Context appContext;
	private Context context;
	private AudioManager audioManager;
	private String cacheFolder;
	/**
	 * Duration of the ad started last, reset to 0 by finishAd and skipAd; the request thread uses
	 * it to delay the next assignment.
	 */
	long adDuration;
	IMGPlayerListener adListener;
	private boolean initialized;
	private IMGPlayerListener playerListener;
	MGBaseVideoView videoView = null;

	public AdPlayer(Context context, MGBaseVideoView videoView) {
		this.surfaceHolder = null;
		this.surface = null;
		this.released = false;
		this.interrupted = false;
		this.cacheFolder = null;
		this.adDuration = 0L;
		this.adListener = null;
		this.initialized = false;
		this.playerListener = new AdPlayerListener(this);
		this.handler = new AdHandler(this);
		this.init(context);
		this.videoView = videoView;
	}

	/**
	 * Delivers to AdHandler: what 0 prepares slot arg1 with the AdItem in obj, and what 1 starts
	 * slot arg1. arg2 is not read there.
	 */
	final void sendAdMessage(int what, int arg1, int arg2, Object obj) {
		Message m = new Message();
		m.what = what;
		m.arg1 = arg1;
		m.arg2 = arg2;
		m.obj = obj;
		this.handler.sendMessage(m);
	}

	/**
	 * Replaces any player already in the slot with a fresh one and starts asynchronous
	 * preparation. The slot state changes here only on failure, and readiness arrives later
	 * through playerListener.
	 */
	final void prepareAd(int index, String url) {
		MGLog.d(TAG, "prepareAd index:" + index + ", url:" + url);
		if (this.players[index] != null) {
			this.players[index].reset();
			this.players[index].release();
			this.players[index] = null;
		}

		// Audio focus is requested with no change listener before every ad, and release2 abandons
		// it.
		this.audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		this.players[index] = this.createPlayer();
		if (this.players[index] != null) {
			this.players[index].setPlayerEventLisenter(this.playerListener);

			try {
				this.players[index].setDataSource(url);
				this.players[index].setReconnectTimeout(20000000);
				this.players[index].setAudioStreamType(AudioManager.STREAM_MUSIC);
				this.players[index].setScreenOnWhilePlaying(true);
				this.players[index].prepareAsync();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				// -1 is one of the free states, so a failed data source frees the slot for the
				// next request.
				this.playerStates[index] = -1;
				MGLog.d(TAG, "io exception error");
			}
		}

	}

	// Sleeps in 100 ms steps; stops early once a request is queued and the next player slot is free.
	void waitMillis(long ms) {
		if (ms >= 0L) {
			// Example: 2500 ms gives up to 25 sleeps. 50 ms gives count 0, but the do loop still
			// sleeps once. An interrupted sleep does not decrement count, so that step is retried.
			long count = ms / 100L;

			do {
				try {
					Thread.sleep(100L);
					--count;
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			} while (count > 0L && (this.requestQueue.isEmpty() || !this.requestQueue.isEmpty() && !this.isIdleState(this.playerStates[this.nextIndex])));
		} else {
			MGLog.d(TAG, "playSendThreadSleep invalid time:" + ms);
		}

	}

	private void init(Context c) {
		this.context = c;
		this.appContext = c.getApplicationContext();
		this.audioManager = (AudioManager) this.appContext.getSystemService(Context.AUDIO_SERVICE);
		this.released = false;
	}

	// Idle, error and completed states leave the player slot free.
	private boolean isIdleState(int state) {
		return state == 0 || state == -1 || state == 6;
	}

	/**
	 * Pauses the host video, switches visibility to the ad, attaches the current output and starts
	 * the slot. It then records the ad's duration, clears interrupted, starts a progress thread
	 * and reports 0 percent to adListener.
	 */
	void playAd(int index) {
		MGLog.d(TAG, "playAd, index:" + index);
		if (this.players[index] == null) {
			MGLog.e(TAG, "playAd index:" + index + "not created!");
			// A slot with no player is marked -1 so it counts as free again.
			this.playerStates[index] = -1;
		} else {
			this.videoView.pause();
			this.videoView.setVideoVisual(false);
			this.videoView.setAdVisual(true);
			this.players[index].setDisplay(this.surfaceHolder);
			// A host that handed in a Surface rather than a holder gets the ad drawn on it.
			if (this.surfaceHolder == null) {
				this.players[index].setSurface(this.surface);
			}
			this.players[index].start();
			this.playerStates[index] = 3;
			this.adDuration = this.players[index].getDuration();
			this.interrupted = false;
			(new AdProgressThread(this)).start();
			if (this.adListener != null) {
				this.adListener.onPlayPercent(this.players[index], 0);
			}
		}

	}

	/**
	 * Acts only for the slot on screen, so an index for the other slot is ignored.
	 */
	final void finishAd(int index) {
		if (index == this.currentIndex) {
			this.adDuration = 0L;
			this.players[this.currentIndex].reset();
			this.players[this.currentIndex].release();
			this.players[this.currentIndex] = null;
			// A busy next slot already holds a requested ad, so it becomes current and the slots
			// swap roles. Otherwise the host video is shown and resumed.
			if (!this.isIdleState(this.playerStates[this.nextIndex])) {
				MGLog.d(TAG, "next ad need play");
				this.currentIndex = this.nextIndex;
				this.nextIndex = (this.nextIndex + 1) % 2;
			} else {
				this.videoView.setAdVisual(false);
				this.videoView.setVideoVisual(true);
				this.videoView.resume();
			}
		}

	}

	// 0: no busy player slot, 1: one busy slot, 2: both slots busy.
	final int getAdStatus() {
		int status = 0;
		// Before initAd the state array is null and the status is 0.
		if (this.playerStates != null) {
			int count = 0;

			for (int i = 0; i < 2; ++i) {
				if (!this.isIdleState(this.playerStates[i])) {
					++count;
				}
			}

			status = count > 0 && count < 2 ? 1 : (count >= 2 ? 2 : 0);
		}

		return status;
	}

	/**
	 * Picks the slot for the next request: current if it is free, else next, else -1.
	 */
	final int nextPlayableIndex() {
		int nextIndex;
		if (this.isIdleState(this.playerStates[this.currentIndex])) {
			nextIndex = this.currentIndex;
		} else if (this.isIdleState(this.playerStates[this.nextIndex])) {
			nextIndex = this.nextIndex;
		} else {
			// Because nextIndex is always the other slot, this branch always yields -1. Example:
			// current 0 and next 1 are both busy, (1 + 1) % 2 = 0 equals current, so the result is
			// -1.
			nextIndex = (this.nextIndex + 1) % 2;
			if (nextIndex == this.currentIndex) {
				nextIndex = -1;
			}
		}

		return nextIndex;
	}

	public void resume() {
		// Restarts only a slot left paused by pause2 (4) or prepared (2); other states are left
		// alone.
		if (this.players[this.currentIndex] != null && (this.playerStates[this.currentIndex] == 4 || this.playerStates[this.currentIndex] == STATE_PREPARED)) {
			this.players[this.currentIndex].start();
			this.playerStates[this.currentIndex] = 3;
		}

	}

	public void skipAd() {
		MGLog.d(TAG, "skipAd");
		this.adDuration = 0L;
		boolean adReleased = false;
		this.interrupted = true;
		// downloadList is not touched, so known download states survive a skip.
		synchronized (this.requestQueue) {
			this.requestQueue.clear();
		}

		for (int i = 0; i < 2; ++i) {
			if (this.players[i] != null) {
				this.players[i].reset();
				this.players[i].release();
				this.players[i] = null;
				adReleased = true;
			}

			this.playerStates[i] = STATE_IDLE;
		}

		// The host is restored only if some player existed, so a skip with no ad leaves the host
		// video as it was.
		if (adReleased) {
			this.videoView.setAdVisual(false);
			this.videoView.setVideoVisual(true);
			this.videoView.resume();
		}

	}

	/**
	 * The downloadList lock is released before the downloader clears its cache.
	 */
	public void clearCache() {
		if (this.downloader != null) {
			MGLog.d(TAG, "clearAdCache");
			synchronized (this.downloadList) {
				this.downloadList.clear();
			}

			this.downloader.clearCache();
		}

	}

	public int getVideoWidth2() {
		// Returns 0 when the current slot has no player; the three getters below do the same.
		return this.players != null && this.players[this.currentIndex] != null ? this.players[this.currentIndex].getVideoWidth() : 0;
	}

	public int getVideoHeight2() {
		return this.players != null && this.players[this.currentIndex] != null ? this.players[this.currentIndex].getVideoHeight() : 0;
	}

	public int getVideoSarNum2() {
		return this.players != null && this.players[this.currentIndex] != null ? this.players[this.currentIndex].getVideoSarNum() : 0;
	}

	public int getVideoSarDen2() {
		return this.players != null && this.players[this.currentIndex] != null ? this.players[this.currentIndex].getVideoSarDen() : 0;
	}

	/**
	 * Kept for later ads, but playAd applies it only when no SurfaceHolder is set; setDisplay2
	 * likewise keeps the holder for every later ad.
	 */
	public void setSurface2(Surface surface) {
		MGLog.d(TAG, "setSurface " + surface);
		this.surface = surface;
		if (this.players[this.currentIndex] != null) {
			this.players[this.currentIndex].setSurface(this.surface);
		}

	}

	public void setDisplay2(SurfaceHolder holder) {
		MGLog.d(TAG, "setDisplay " + holder);
		this.surfaceHolder = holder;
		if (this.players[this.currentIndex] != null) {
			this.players[this.currentIndex].setDisplay(this.surfaceHolder);
		}

	}

	public void setAdListener(IMGPlayerListener listener) {
		this.adListener = listener;
	}

	public void initAd(String cacheFolder) {
		// Runs once until release2 resets initialized. A call after release starts a new pair of
		// threads.
		if (!this.initialized) {
			MGLog.d(TAG, "initAd");
			this.released = false;
			this.playerStates = new int[2];
			this.players = new IMGPlayer[2];

			for (int i = 0; i < 2; ++i) {
				this.players[i] = null;
				this.playerStates[i] = STATE_IDLE;
			}

			this.currentIndex = PLAYER_INDEX_FIRST;
			this.nextIndex = (this.currentIndex + 1) % 2;
			// Local paths are built by appending a file name, so a given folder needs a trailing
			// separator, as the default has.
			if (cacheFolder != null) {
				this.cacheFolder = cacheFolder;
			} else {
				this.cacheFolder = DEFAULT_CACHE_FOLDER;
			}

			this.downloader = MGMediaFactory.getDownloader(this.context);
			this.downloader.setCacheFolder(this.cacheFolder);
			this.requestQueue = new ArrayList<>();
			this.downloadList = new ArrayList<>();
			AdRequestThread requestThread = new AdRequestThread(this);
			requestThread.setPriority(8);
			requestThread.start();
			(new AdWorkerThread(this)).start();
			this.initialized = true;
		}

	}

	public void pause2() {
		if (this.players[this.currentIndex] != null) {
			this.players[this.currentIndex].pause();
			this.playerStates[this.currentIndex] = 4;
		}

	}

	public void addAd(String url) {
		if (!this.initialized) {
			MGLog.e(TAG, "need initAd first,return");
		} else {
			MGLog.d(TAG, "setAd:" + url);
			// The file name is the text after the last '/' of the trimmed URL. Example: "
			// x/y/clip.mp4" yields "clip.mp4" and a local path of cacheFolder + "clip.mp4".
			String remoteStr = url.trim();
			String localFileName = remoteStr.substring(remoteStr.lastIndexOf("/") + 1);
			String localPath = this.cacheFolder + localFileName;
			AdItem item = new AdItem();
			item.url = url;
			item.localPath = localPath;
			item.fileName = localFileName;
			item.time = 0L;
			item.downloadState = 0;
			synchronized (this.downloadList) {
				boolean exist = false;

				for (int i = 0; i < this.downloadList.size(); ++i) {
					AdItem old = this.downloadList.get(i);
					// A URL already in the list passes its download state to the new item, so a
					// cached ad plays from its local file. The item is queued either way, so a
					// repeated URL plays again.
					if (old.url.equals(url)) {
						exist = true;
						item.downloadState = old.downloadState;
						break;
					}
				}

				if (!exist) {
					MGLog.d(TAG, "file:" + url + ", not in dlList");
					this.downloadList.add(item);
				}
			}

			synchronized (this.requestQueue) {
				this.requestQueue.add(item);
			}

		}
	}

	public int getAdDuration() {
		// Returns -1 when the current slot has no player; getCurrentPosition2 does the same, and
		// getBufferingPercent reports 100.
		return this.players[this.currentIndex] != null ? (int) this.players[this.currentIndex].getDuration() : -1;
	}

	public int getCurrentPosition2() {
		return this.players[this.currentIndex] != null ? (int) this.players[this.currentIndex].getCurrentPosition() : -1;
	}

	public int getBufferingPercent() {
		return this.players[this.currentIndex] != null ? this.players[this.currentIndex].getBufferingPercentage() : 100;
	}

	public boolean isPlaying() {
		// True only in state 3, which playAd and resume set; a prepared or paused slot reads
		// false.
		return this.playerStates[this.currentIndex] == 3;
	}

	public boolean hasAd() {
		// A slot that is only requested or still preparing also counts, since any non-free state
		// is busy.
		return this.getAdStatus() != 0;
	}

	public void getSnapshot() {
		MGLog.d(TAG, "getCurrentSnapshot");
		if (this.players[this.currentIndex] != null) {
			this.players[this.currentIndex].getCurrentSnapshot();
		}

	}

	public IMGPlayer createPlayer() {
		// May return null, which prepareAd tolerates by leaving the slot empty.
		return MGMediaFactory.getPlayer(this.appContext);
	}

	public void release2() {
		// Unlike skipAd, this does not restore the host video, and it keeps downloadList and the
		// downloader cache. Resetting initialized lets initAd run again.
		if (this.initialized) {
			this.released = true;
			this.interrupted = true;

			for (int i = 0; i < 2; ++i) {
				if (this.players[i] != null) {
					this.players[i].reset();
					this.players[i].release();
					this.players[i] = null;
				}

				this.playerStates[i] = STATE_IDLE;
			}

			synchronized (this.requestQueue) {
				this.requestQueue.clear();
			}

			this.audioManager.abandonAudioFocus(null);
			this.initialized = false;
		}

	}
}
