/*
 * Steps alternate between caller and host roles as the comments mark them, all on the test thread.
 * The static begin timestamp is shared by run and print, so every line, including those from the
 * two Printer listeners, starts with the seconds since the run began. The loop samples the view on
 * each 50 ms step after advancing the looper as far as real time has passed. It prints a line only
 * when the summarised state changes.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calnolor.peoplevideo.Host;
import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.sqm.SqmManager;
import com.ixvevik.player.sqm.SqmPlaybackInfo;
import com.ixvevik.player.view.AdPlayer;
import com.ixvevik.player.view.MGBaseVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * 播放器库的示例（不是测试）：调用方在别的包里用 MGBaseVideoView 播放视频文件 /sdcard/movie.mp4，经视图自己的
 * AdPlayer 插入两条广告 http://ads.example/files/ad1.mp4、ad2.mp4，并用 SqmManager.addListener 听质量记录，
 * 把收到的回调、记录和画面的每次变化打印出来。宿主（Robolectric）的事只做到：告诉解码器这些文件（正片 60 秒
 * 640x360，广告各 2 秒），创建正片画面，起服务器替身提供两个广告文件并设好代理，然后实时跑主循环 7 秒，
 * 最后列出 AdPlayer 下到缓存目录的广告文件。
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

	private static long begin;

	@Test
	public void run() throws Exception {
		// Set first so print's offsets and the 7000 ms loop deadline share one origin.
		begin = System.currentTimeMillis();
		// 宿主：服务器替身提供两个广告文件，代理指向它；解码器认得正片与广告（网络地址和缓存文件）
		Host host = new Host();
		// Ends in a slash because the file paths below are built by concatenation, e.g. cache +
		// "ad1.mp4".
		String cache = Files.createTempDirectory("ccache") + "/";
		for (int i = 1; i <= 2; i++) {
			host.write("files/ad" + i + ".mp4", "ad" + i);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://ads.example/files/ad" + i + ".mp4"), new ShadowMediaPlayer.MediaInfo(2000, 100));
			// Each ad is known both by URL and by cache path, 2 s long with 100 ms preparation.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache + "ad" + i + ".mp4"), new ShadowMediaPlayer.MediaInfo(2000, 100));
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/movie.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 100));
		// Static: every player created after this, ad players included, reports 640x360.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});
		Application app = RuntimeEnvironment.getApplication();

		// 调用方：质量记录监听、视频视图与它的监听、开播
		SqmManager.addListener(info -> print("[SQM] " + info.getClass().getSimpleName()
				+ (info instanceof SqmPlaybackInfo ? " type " + ((SqmPlaybackInfo) info).type : "")));
		// Built directly with null attributes instead of from a layout.
		MGBaseVideoView view = new MGBaseVideoView(app, null);
		view.registerListener(new Printer("正片"));
		view.setVideoPath("/sdcard/movie.mp4");
		view.start();

		// 宿主：正片画面已创建
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder();
		// A snapshot array is walked, so callbacks may change the holder's list while they run.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}

		// 调用方：经视图自己的 AdPlayer 插两条广告
		AdPlayer ads = view.getAdPlayer();
		ads.setAdListener(new Printer("广告"));
		ads.initAd(cache);
		ads.addAd("http://ads.example/files/ad1.mp4");
		ads.addAd("http://ads.example/files/ad2.mp4");

		// 宿主：实时跑主循环，画面一变就打印
		View adSurface = view.getChildAt(1);
		// Starts empty so the first sample always prints.
		String shown = "";
		while (System.currentTimeMillis() < begin + 7000) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Summarises the ad surface's visibility, ad playback and main playback; an unchanged
			// summary is not printed again.
			String now = (adSurface.getVisibility() == View.VISIBLE ? "广告画面，广告" + (ads.isPlaying() ? "播放中" : "未播放") : "正片画面")
					+ "，正片" + (view.isPlaying() ? "播放中" : "未播放");
			if (!now.equals(shown)) {
				shown = now;
				print("[画面] " + now + "，正片位置 " + view.getCurrentPosition() + " ms");
			}
		}
		String[] cached = new File(cache).list();
		// Sorted because File.list gives no defined order.
		Arrays.sort(cached);
		print("[缓存] 经代理从服务器替身下到 " + cache + "：" + String.join(", ", cached));
		view.stopPlayback();
		host.stop();
	}

	private static void print(String line) {
		// Prints elapsed seconds with one decimal in a field of width 5, so 2345 ms prints as "
		// 2.3s".
		System.out.printf("%5.1fs %s%n", (System.currentTimeMillis() - begin) / 1000.0, line);
	}

	/** 调用方的监听：打印收到的每个回调和播放的文件 */
	static class Printer implements IMGPlayerListener {
		/**
		 * Label placed in brackets before each event.
		 */
		private final String name;

		Printer(String name) {
			this.name = name;
		}

		private void print(IMGPlayer player, String event) {
			PlayerExample.print("[" + name + "] " + event + "  " + player.getDataSource());
		}

		@Override
		public void onPrepared(IMGPlayer player) {
			print(player, "onPrepared");
		}

		@Override
		public void onCompletion(IMGPlayer player) {
			print(player, "onCompletion");
		}

		@Override
		public void onBufferingUpdate(IMGPlayer player, int percent) {
			print(player, "onBufferingUpdate " + percent + "%");
		}

		@Override
		public void onPlayPercent(IMGPlayer player, int percent) {
			print(player, "onPlayPercent " + percent + "%");
		}

		@Override
		public void onSeekComplete(IMGPlayer player) {
			print(player, "onSeekComplete");
		}

		@Override
		public void onVideoSizeChanged(IMGPlayer player, int width, int height, int sarNum, int sarDen) {
			print(player, "onVideoSizeChanged " + width + "x" + height);
		}

		/**
		 * The three boolean callbacks all return false after printing.
		 */
		@Override
		public boolean onError(IMGPlayer player, int what, int extra) {
			print(player, "onError " + what + "," + extra);
			return false;
		}

		@Override
		public boolean onInfo(IMGPlayer player, int what, int extra) {
			print(player, "onInfo " + what + "," + extra);
			return false;
		}

		@Override
		public boolean dataCallback(IMGPlayer player, int what, int extra, byte[] data) {
			print(player, "dataCallback " + what);
			return false;
		}
	}
}
