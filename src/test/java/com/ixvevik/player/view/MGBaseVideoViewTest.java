/*
 * Exercises MGBaseVideoView and its AdPlayer under Robolectric, with ShadowMediaPlayer supplying
 * each source registered through media. Time moves only when a test calls idle on the main looper,
 * while ad downloads run on background threads that tests wait for with Host.until. setUp inflates
 * the view and attaches a proxy listener whose callback names collect in seen. The helpers
 * picture, surface and mp do or expose for the tests what a device would. tearDown undoes the
 * static shadow and handler state that tests change.
 */
package com.ixvevik.player.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calnolor.peoplevideo.Host;
import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.MGMediaPlayer;
import com.yinlangtaiqiang.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MGBaseVideoViewTest {
	final List<String> seen = new ArrayList<>();
	/**
	 * Put back in tearDown so a default handler installed during a test does not reach the next
	 * one.
	 */
	Thread.UncaughtExceptionHandler old;
	MGBaseVideoView v;

	@Before
	public void setUp() {
		old = Thread.getDefaultUncaughtExceptionHandler();
		// No parent is given. The proxy registered next returns false for boolean callbacks,
		// because null cannot unbox to a primitive boolean.
		v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_offline_player, null).findViewById(R.id.video_view);
		// 外部监听：记下回调名
		v.registerListener((IMGPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IMGPlayerListener.class},
				(p, m, a) -> seen.add(m.getName()) && m.getReturnType() == boolean.class ? false : null));
	}

	@After
	public void tearDown() {
		v.stopPlayback();
		// picture's listener is static, so it is cleared here; otherwise later tests would keep
		// getting 640x360 players.
		ShadowMediaPlayer.setCreateListener(null);
		Thread.setDefaultUncaughtExceptionHandler(old);
	}

	/**
	 * ms is the duration and prepMs the preparation delay: media(p, 10000, 100) is prepared after
	 * 100 ms of looper time.
	 */
	static void media(String path, int ms, int prepMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, prepMs));
	}

	// 有画面的视频
	static void picture() {
		// Applies to every player created afterwards, ad players too; the audio-only test shows
		// that a source without it plays with no surface.
		ShadowMediaPlayer.setCreateListener((m, s) -> {
			ReflectionHelpers.setField(s, "videoWidth", 640);
			ReflectionHelpers.setField(s, "videoHeight", 360);
		});
	}

	static void idle(long ms) {
		// Preparation, position and completion advance only through this; idle(0) runs just the
		// tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// 宿主创建画面（0 正片，1 广告）
	static void surface(MGBaseVideoView v, int i) {
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) v.getChildAt(i)).getFakeSurfaceHolder();
		// Iterates a copy, so callbacks that change the holder's list inside surfaceCreated cannot
		// break the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
			cb.surfaceCreated(h);
		}
	}

	MediaPlayer mp() {
		// Reads the view's private player field, then that object's mediaPlayer field, giving the
		// MediaPlayer whose shadow and listeners the tests use.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(v, "player"), "mediaPlayer");
	}

	@Test
	public void playsVideoOnceSurfaceExists() {
		picture();
		media("/sdcard/a.mp4", 10000, 100);
		v.setVideoPath("/sdcard/a.mp4");
		v.start();
		idle(100);
		// The source is prepared after the 100 ms, but with no surface the view stays at state 2
		// and does not play.
		assertEquals(2, v.currentState);
		assertFalse(v.isPlaying());
		surface(v, 0);
		assertTrue(v.isPlaying());
		MediaPlayer mp = mp();
		// Size and buffering events are raised by calling the listeners the view set on the
		// MediaPlayer directly.
		ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(mp, "mOnVideoSizeChangedListener").onVideoSizeChanged(mp, 1280, 720);
		ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 40);
		assertEquals(1280, v.videoWidth);
		assertEquals(40, v.getBufferPercentage());
		assertEquals(10000, v.getDuration());
		idle(1000);
		v.pause();
		idle(1000);
		// After 1000 ms of play and 1000 ms paused, the paused second adds nothing, so the
		// position is 1000.
		assertEquals(1000, v.getCurrentPosition());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mp).getState());
		v.seekTo(6000);
		idle(0);
		assertEquals(6000, v.getCurrentPosition());
		v.start();
		// Resuming from 6000, another 4000 ms reaches the 10000 ms end exactly, giving state 6 and
		// onCompletion.
		idle(4000);
		assertEquals(6, v.currentState);
		assertEquals(Arrays.asList("onPrepared", "onVideoSizeChanged", "onBufferingUpdate", "onSeekComplete", "onCompletion"), seen);
		v.stopPlayback();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		assertEquals(-1, v.getDuration());
	}

	@Test
	public void audioOnlySkipsAdsAndStartsWithoutSurface() throws Exception {
		// 正片 5 秒后才准备好，其间广告在播
		media("/sdcard/a.mp3", 10000, 5000);
		File ad = File.createTempFile("adv", ".mp4");
		String url = ad.toURI().toString();
		String cache = Files.createTempDirectory("cache") + "/";
		// The ad is registered under both its file: URI and its cache path, as it may play from
		// the cached copy.
		media(url, 60000, 0);
		media(cache + ad.getName(), 60000, 0);
		v.setVideoPath("/sdcard/a.mp3");
		v.start();
		v.adPlayer.initAd(cache);
		v.adPlayer.addAd(url);
		assertTrue(Host.until(() -> v.adPlayer.isPlaying(), 5000));
		// When the 5000 ms preparation ends, the source has no picture: ad slot 0 is emptied, the
		// ad surface is hidden, and the main source plays without a surface.
		idle(5000);
		assertTrue(v.audioOnly);
		assertNull(v.adPlayer.players[0]);
		assertEquals(View.INVISIBLE, v.getChildAt(1).getVisibility());
		assertTrue(v.isPlaying());
		// 同一视图再开有画面的视频：要等画面才开播
		picture();
		media("/sdcard/b.mp4", 10000, 0);
		v.setVideoPath("/sdcard/b.mp4");
		v.start();
		idle(0);
		assertFalse(v.isPlaying());
	}

	@Test
	public void openAndDecodeErrorsStopTheView() {
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/bad.mp4"), new IOException("打不开"));
		v.setVideoPath("/sdcard/bad.mp4");
		v.start();
		idle(0);
		// A failed open gives state and duration -1 and no callback, as the final list shows.
		assertEquals(-1, v.currentState);
		assertEquals(-1, v.getDuration());
		media("/sdcard/a.mp3", 10000, 0);
		v.setVideoPath("/sdcard/a.mp3");
		v.start();
		idle(1000);
		shadowOf(mp()).invokeErrorListener(1, 0);
		assertEquals(-1, v.currentState);
		assertEquals(Arrays.asList("onPrepared", "onError"), seen);
	}

	@Test
	public void adsPlayInTurnOverTheMainVideo() throws Exception {
		Host host = new Host();
		String cache = Files.createTempDirectory("cache") + "/";
		String[] url = new String[3];
		for (int i = 0; i < 3; i++) {
			// Each ad on the host holds two bytes {i, 7}, compared later with its cached copy.
			Files.write(new File(host.data, "files/ad" + i + ".mp4").toPath(), new byte[]{(byte) i, 7});
			url[i] = "http://update-server.example/clt/files/ad" + i + ".mp4";
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600, 0);
			// 第二条广告播到 300 ms 出错
			if (i == 1) {
				info.scheduleErrorAtOffset(300, 1, 0);
			}
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url[i]), info);
			// The same info goes under the URL and the cache path, since an ad may be opened from
			// either.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache + "ad" + i + ".mp4"), info);
		}
		picture();
		media("/sdcard/a.mp4", 60000, 0);
		v.setVideoPath("/sdcard/a.mp4");
		v.start();
		surface(v, 0);
		idle(0);
		assertTrue(v.isPlaying());
		AdPlayer ap = v.adPlayer;
		ap.initAd(cache);
		List<Thread> threads = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// && binds before ||, so each instanceof pairs with its own player check.
			if (t instanceof AdRequestThread && ((AdRequestThread) t).player == ap || t instanceof AdWorkerThread && ((AdWorkerThread) t).player == ap) {
				threads.add(t);
			}
		}
		assertEquals(2, threads.size());
		ap.addAd(url[0]);
		ap.addAd(url[1]);
		assertTrue(Host.until(() -> ap.currentIndex == 0 && ap.isPlaying(), 5000));
		assertFalse(v.isPlaying());
		assertEquals(View.INVISIBLE, v.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, v.getChildAt(1).getVisibility());
		// Ad 1 fails at 300 ms; the main video then resumes and the surfaces swap back.
		assertTrue(Host.until(() -> ap.currentIndex == 1 && ap.isPlaying(), 5000));
		assertFalse(v.isPlaying());
		assertTrue(Host.until(v::isPlaying, 5000));
		assertEquals(View.VISIBLE, v.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, v.getChildAt(1).getVisibility());
		// 广告放完，槽位已空
		assertEquals(0, ap.getVideoWidth2());
		assertEquals(0, ap.getVideoHeight2());
		// Both cached copies match, ad1 included, although its playback failed.
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(new byte[]{(byte) i, 7}, Files.readAllBytes(new File(cache + "ad" + i + ".mp4").toPath()));
		}
		// 两个槽位都忙时第三条排队；跳过即清空并立刻回到正片
		for (String u : url) {
			ap.addAd(u);
		}
		assertTrue(Host.until(ap::isPlaying, 5000));
		assertEquals(cache + "ad0.mp4", ap.players[ap.currentIndex].getDataSource());
		assertFalse(ap.requestQueue.isEmpty());
		// No idle is needed: skipAd empties the queue and resumes the main video at once.
		v.skipAd();
		assertTrue(ap.requestQueue.isEmpty());
		assertTrue(v.isPlaying());
		assertEquals(View.INVISIBLE, v.getChildAt(1).getVisibility());
		v.stopPlayback();
		// stopPlayback must end both threads found earlier; each gets 3 s.
		for (Thread t : threads) {
			t.join(3000);
			assertFalse(t.isAlive());
		}
		// release2 之后再 initAd，广告照常播放
		ap.initAd(cache);
		ap.addAd(url[2]);
		assertTrue(Host.until(ap::isPlaying, 5000));
		host.stop();
	}

	@Test
	public void adPlaysOnTheSurfaceTheHostHandsIn() throws Exception {
		List<Surface> given = new ArrayList<>();
		// Overrides createPlayer so every ad player records the surfaces given to it.
		AdPlayer ap = new AdPlayer(RuntimeEnvironment.getApplication(), v) {
			@Override
			public IMGPlayer createPlayer() {
				return new MGMediaPlayer(RuntimeEnvironment.getApplication()) {
					@Override
					public void setSurface(Surface surface) {
						given.add(surface);
						super.setSurface(surface);
					}
				};
			}
		};
		File ad = File.createTempFile("adv", ".mp4");
		String cache = Files.createTempDirectory("cache") + "/";
		media(ad.toURI().toString(), 60000, 0);
		media(cache + ad.getName(), 60000, 0);
		ap.initAd(cache);
		Surface s = new Surface(new SurfaceTexture(0));
		ap.setSurface2(s);
		ap.addAd(ad.toURI().toString());
		assertTrue(Host.until(ap::isPlaying, 5000));
		// The host's surface reached an ad player exactly once, and no other surface did.
		assertEquals(Arrays.asList(s), given);
		ap.release2();
	}
}
