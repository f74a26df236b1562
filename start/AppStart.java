/*
 * Sets up a server on a free loopback port, proxy properties, seeded preferences and a first
 * intent, then loops until the deadline. Each 50 ms step sleeps in real time and then moves the
 * main looper's clock by 50 ms, so scheduled app work keeps pace with real network threads.
 * Intents aimed at the app's own package become activities set up by Robolectric; all other
 * intents are only printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calnolor.peoplevideo.server.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 启动器（不是测试）：在 Robolectric 里代行宿主的事。起服务器替身（回环端口），用 http.proxyHost/http.proxyPort
 * 把应用指向它，按清单的 MAIN/LAUNCHER 启动应用（或按 start.activity 启动清单里的另一个 Activity，附 start.extras
 * 如 "title=演示;playUrl=/sdcard/a.mp4"），实时跑主循环 start.seconds 秒，打印每个来到前台的 Activity 和每个 Toast
 * （start.log=true 时也打印应用日志；start.prefs 如 "isfirststart=0" 是设备上已存的配置）。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		HttpServer server = StubServer.start(0, new File("stubs/server/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		// These properties are JVM-wide, so HTTP requests using the default proxy settings reach
		// this server whatever host they name; the server routes by path alone.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Application app = RuntimeEnvironment.getApplication();
		if (Boolean.getBoolean("start.log")) {
			ShadowLog.stream = System.out;
		}

		// 设备上已存的配置（如 isfirststart=0：不是第一次启动）
		for (Map.Entry<String, String> pref : pairs("start.prefs").entrySet()) {
			// Values are always stored as strings. commit writes synchronously, so they are in
			// place before the first activity starts.
			app.getSharedPreferences("peoplevideo", Context.MODE_PRIVATE).edit().putString(pref.getKey(), pref.getValue()).commit();
		}
		String name = System.getProperty("start.activity", "");
		Intent intent;
		if (name.isEmpty()) {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		} else {
			// A name with no dot is taken as a simple class name in the app's activity package.
			intent = new Intent().setClassName(app, name.contains(".") ? name : "com.calnolor.peoplevideo.activity." + name);
			for (Map.Entry<String, String> extra : pairs("start.extras").entrySet()) {
				intent.putExtra(extra.getKey(), extra.getValue());
			}
			String playUrl = intent.getStringExtra("playUrl");
			if (playUrl != null) {
				// 宿主的解码器：给这个文件 10 秒的媒体信息
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playUrl.replace("file://", "")),
						new ShadowMediaPlayer.MediaInfo(10000, 100));
			}
		}

		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("start.seconds", "8"));
		ActivityController<? extends Activity> front = null;
		int toasts = 0;
		while (System.currentTimeMillis() < end) {
			if (intent != null) {
				ComponentName cn = intent.getComponent();
				// Implicit intents and intents for other packages are printed, not started.
				if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
					System.out.println("[start] 交给系统的 Intent: " + intent);
				} else {
					if (front != null) {
						front.pause().stop();
					}
					// Set before setup so the new activity sees itself on top from its first
					// callbacks.
					setTopTask(app, cn);
					front = Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), intent).setup();
					System.out.println("[start] 前台 Activity: " + cn.getShortClassName());
				}
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Compares counts, so when several toasts appear in one step only the latest text is
			// printed.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("[start] Toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Pops the next started intent, or null if there is none; a launch seen here is
			// handled on the next pass.
			intent = shadowOf(app).getNextStartedActivity();
		}
		server.stop(0);
	}

	/** 属性值 "k=v;k=v" */
	private static Map<String, String> pairs(String property) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : System.getProperty(property, "").split(";")) {
			if (pair.contains("=")) {
				// Splits at the first '=', so "a=b=c" maps a to "b=c". Pieces without '=' are
				// dropped, and a repeated key keeps its last value.
				map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		return map;
	}

	/** 设备上 getRunningTasks 列出调用者自己的任务，Robolectric 要告诉它 */
	private static void setTopTask(Context context, ComponentName cn) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = cn;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}
}
