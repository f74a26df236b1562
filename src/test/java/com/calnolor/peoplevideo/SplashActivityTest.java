/*
 * Exercises SplashActivity's start-up paths under Robolectric against a Host stub server. It
 * covers the first start leading to the guide, loading-page timing, retries and offline fallback,
 * the stored splash image and its click-through, and the three update flags with their dialog,
 * download progress and package check. serve writes update.json and optionally loading.json, and
 * marks the app as not first started. The helpers wait in real time for the next started activity
 * or a newly shown dialog, and home also checks when MainActivity arrives. tearDown stops any
 * server a test started.
 */
package com.calnolor.peoplevideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calnolor.peoplevideo.activity.GuideActivity;
import com.calnolor.peoplevideo.activity.MainActivity;
import com.calnolor.peoplevideo.activity.SplashActivity;
import com.calnolor.peoplevideo.global.Constant;
import com.calnolor.peoplevideo.utils.FileUtils;
import com.calnolor.peoplevideo.utils.MyDialog;
import com.calnolor.peoplevideo.utils.MyProgressDialog;
import com.calnolor.peoplevideo.utils.SharedPreferenceUtil;
import com.yinlangtaiqiang.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Download address handed out in update.json; requests to it go through the proxy to the stub,
	 * whose files folder is where tests place app.apk.
	 */
	private static final String PKG = "http://update-server.example/clt/files/app.apk";
	private Host host;

	@After
	public void tearDown() {
		if (host != null) host.stop();
	}

	/**
	 * Robolectric removes the intent it returns, so each call consumes one started activity and
	 * returns null when none is queued.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// 实时等到有 Activity 被启动
	static Intent await(long ms) throws Exception {
		// The array lets the lambda keep the intent it consumed; the result is null on timeout.
		Intent[] r = {null};
		Host.until(() -> (r[0] = next()) != null, ms);
		return r[0];
	}

	/**
	 * Example: home(t, 1000, 3000) requires MainActivity to start at least 1 s and under 3 s after
	 * t; the wait itself is capped at max.
	 */
	static void home(long t, long min, long max) throws Exception {
		Intent i = await(max);
		long dt = System.currentTimeMillis() - t;
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(dt + " ms", dt >= min && dt < max);
	}

	static SplashActivity start() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	static Dialog dialog(Dialog old) throws Exception {
		// Waits for a showing dialog other than old, so a dialog from an earlier launch is not
		// taken for the new one.
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing(), 5000));
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static int resId(View v) {
		return shadowOf(((BitmapDrawable) v.getBackground()).getBitmap()).getCreatedFromResId();
	}

	// 非首次启动，服务器给出升级标志与加载页
	void serve(String flag, String loading) throws Exception {
		// update.json always reports resultCode 1 with the given flag; when loading is null, no
		// loading.json exists and that request fails, which the retry test relies on.
		host = new Host().write("update.json", "{\"resultCode\":\"1\",\"resultMsg\":\"有新版本\",\"flag\":\"" + flag
				+ "\",\"downloadUrl\":\"" + PKG + "\"}");
		if (loading != null) host.write("loading.json", loading);
		SharedPreferenceUtil.setInfoToShared("isfirststart", "0");
	}

	@Test
	public void launcherIsSplashAndFirstStartGoesToGuideAfter3s() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's launch intent confirms SplashActivity as the launcher; no serve call
		// means isfirststart is unset, so the guide is expected after at least 3 s.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		long t = System.currentTimeMillis();
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		Intent i = await(4500);
		assertEquals(GuideActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(System.currentTimeMillis() - t >= 3000);
	}

	@Test
	public void flag0LoadingPageThenHomeAfterShowTime() throws Exception {
		// showTime 1 with showFlag 1 is expected to hold the splash about a second, so
		// MainActivity must arrive between 1 and 3 s.
		serve("0", "{\"showTime\":\"1\",\"showFlag\":1}");
		long t = System.currentTimeMillis();
		start();
		home(t, 1000, 3000);
		// 不用自定义加载页、也没开广告：直接进首页
		host.write("loading.json", "{\"showFlag\":0}");
		t = System.currentTimeMillis();
		start();
		home(t, 0, 3000);
	}

	@Test
	public void loadingDownRetries3TimesAndOfflineGoesHomeAfter2s() throws Exception {
		serve("0", null);
		start();
		// With loading.json missing, three logged retries and a toast are expected, and no
		// activity start.
		assertTrue(Host.until(() -> "页面数据请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(3, ShadowLog.getLogsForTag("jsx=sendLoadingRequest=onFailure").stream().filter(l -> l.msg.startsWith("第几次")).count());
		assertNull(next());
		// 无网络
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		long t = System.currentTimeMillis();
		start();
		assertEquals("网络连接中断，请检查网络设置", ShadowToast.getTextOfLatestToast());
		home(t, 2000, 3000);
	}

	@Test
	public void splashImageStoredShownWithinDatesAndClickOpensAd() throws Exception {
		File pic = new File(Constant.PATH_IMAGE + "ad.png");
		// Removes any ad.png cached by an earlier run, so the first launch must show the default
		// background.
		pic.delete();
		serve("0", "{\"showTime\":\"0\",\"showFlag\":1,\"image\":\"http://update-server.example/clt/files/ad.png\","
				+ "\"startTime\":\"2000-01-01 00:00:00\",\"endTime\":\"2099-01-01 00:00:00\",\"adUrl\":\"http://api.example/ad/9\",\"adId\":\"9\",\"adPos\":\"2\"}");
		// The fixture image is served as the ad image that loading.json names.
		Files.copy(Paths.get("stubs/server/data/files/splash.png"), new File(host.data, "files/ad.png").toPath());
		assertEquals(R.drawable.splash_bg, resId(start().findViewById(R.id.splash_bg)));
		assertNotNull(await(3000));
		// The image is downloaded in the background and its name and display window are saved in
		// preferences.
		assertTrue(Host.until(() -> FileUtils.isImageExist("ad.png"), 3000));
		assertEquals("ad.png", SharedPreferenceUtil.getInfoFromShared("start_img_name"));
		assertEquals("2000-01-01 00:00:00", SharedPreferenceUtil.getInfoFromShared("start_img_begin_date"));
		assertEquals("2099-01-01 00:00:00", SharedPreferenceUtil.getInfoFromShared("start_img_end_date"));
		// 下次启动：该图为启动图，点击打开 adUrl 并上报
		View bg = start().findViewById(R.id.splash_bg);
		// On the next launch the cached file becomes the background, recognised by the path it was
		// decoded from.
		assertEquals(pic.getPath(), shadowOf(((BitmapDrawable) bg.getBackground()).getBitmap()).getCreatedFromPath());
		assertNotNull(await(3000));
		bg.performClick();
		Intent ad = next();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals("http://api.example/ad/9", ad.getDataString());
		// The click is expected to open adUrl with ACTION_VIEW and log a report carrying the ad
		// id.
		assertTrue(ShadowLog.getLogsForTag("AdsClickHelper").get(0).msg.contains("adId=9"));
		// 过了有效期，或 showFlag 不为 1：默认图
		SharedPreferenceUtil.setInfoToShared("start_img_end_date", "2001-01-01 00:00:00");
		assertEquals(R.drawable.splash_bg, resId(start().findViewById(R.id.splash_bg)));
		assertNotNull(await(3000));
		SharedPreferenceUtil.setInfoToShared("start_show_flag", "0");
		assertEquals(R.drawable.splash_bg, resId(start().findViewById(R.id.splash_bg)));
		assertNotNull(await(3000));
	}

	@Test
	public void flag1OkAndCancelCancelGoesOnToLoadingThenHomeAfterDefault3s() throws Exception {
		// Flag 1 shows a MyDialog with both buttons; cancel closes it, and with no showTime the
		// splash is expected to wait its 3 s default.
		serve("1", "{\"showFlag\":1}");
		start();
		Dialog d = dialog(null);
		assertTrue(d instanceof MyDialog);
		assertEquals(View.VISIBLE, d.findViewById(R.id.okbtn).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.cancelbtn).getVisibility());
		long t = System.currentTimeMillis();
		d.findViewById(R.id.cancelbtn).performClick();
		assertFalse(d.isShowing());
		home(t, 3000, 5000);
	}

	@Test
	public void flag2OkOnlyBackFinishesAndUnsignedPackageIsDeleted() throws Exception {
		serve("2", "{\"showTime\":\"0\",\"showFlag\":1}");
		// A 50 KB zero-filled file is served as app.apk; it carries no signature of this app.
		Files.write(new File(host.data, "files/app.apk").toPath(), new byte[50 * 1024]);
		// The update download is expected to need mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashActivity a = start();
		Dialog d = dialog(null);
		assertEquals(View.VISIBLE, d.findViewById(R.id.okbtn).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.cancelbtn).getVisibility());
		// Flag 2 hides cancel, so back is the only way out and is expected to finish the splash.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// 再启动，点确定：下载进度以 KB 显示，包未签为本应用则删去并继续加载页
		start();
		d = dialog(d);
		d.findViewById(R.id.okbtn).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		assertTrue(p instanceof MyProgressDialog && p.isShowing());
		assertTrue(Host.until(() -> ShadowToast.showedToast("更新包校验失败"), 5000));
		assertFalse(p.isShowing());
		// Progress is expected in KB: 50 as the maximum, 50 downloaded and 100 in the first
		// current field once the download is done.
		assertEquals("KB", text(p, R.id.max_text_unit));
		assertEquals("50", text(p, R.id.max_text));
		assertEquals("50", text(p, R.id.current_textview2));
		assertEquals("100", text(p, R.id.current_textview1));
		// The rejected package should be deleted from PATH_UPDATE before the app moves on.
		assertFalse(new File(Constant.PATH_UPDATE + "app.apk").exists());
		home(System.currentTimeMillis(), 0, 3000);
	}

	@Test
	public void updateDownloadFailureClosesProgressAndGoesOn() throws Exception {
		// 服务器上没有升级包
		serve("1", "{\"showTime\":\"0\",\"showFlag\":1}");
		start();
		dialog(null).findViewById(R.id.okbtn).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		assertTrue(p instanceof MyProgressDialog && p.isShowing());
		// With no package on the stub the download fails; a toast and a closed progress dialog are
		// expected before moving on.
		assertTrue(Host.until(() -> ShadowToast.showedToast("更新包下载失败"), 5000));
		assertFalse(p.isShowing());
		home(System.currentTimeMillis(), 0, 3000);
	}

	@Test
	public void packageSignedAsThisAppGoesToInstall() throws Exception {
		// No loading.json is needed, because a valid package ends in an install request rather
		// than the loading page.
		serve("1", null);
		Files.write(new File(host.data, "files/app.apk").toPath(), new byte[3000]);
		File f = new File(Constant.PATH_UPDATE + "app.apk");
		f.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 包解析器的回答：同包名、同签名
		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager spm = shadowOf(app.getPackageManager());
		// The installed app and the parsed archive get the same package name and signature, so the
		// package check is expected to pass.
		spm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {new Signature("0a0b")};
		spm.setPackageArchiveInfo(f.getPath(), archive);
		SplashActivity a = start();
		dialog(null).findViewById(R.id.okbtn).performClick();
		Intent i = await(5000);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(Uri.fromFile(f), i.getData());
		// The full 3000 bytes must be saved before install is requested, and the splash should
		// finish.
		assertEquals(3000, f.length());
		assertTrue(a.isFinishing());
	}
}
