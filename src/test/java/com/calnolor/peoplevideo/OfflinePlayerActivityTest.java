/*
 * Runs OfflinePlayerActivity under Robolectric with a running-task list that puts it on top. It
 * checks the controls it builds: title, volume bar range, battery icon, registered player listener
 * and play button icon. battery sends a battery-changed broadcast, drains the main looper and
 * reads the icon's resource id by reflection. The test expects that no player is opened, and that
 * the icon ignores broadcasts while paused.
 */
package com.calnolor.peoplevideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnolor.peoplevideo.activity.OfflinePlayerActivity;
import com.ixvevik.player.view.MGBaseVideoView;
import com.yinlangtaiqiang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OfflinePlayerActivityTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Example: level 45 of scale 50 is 90 percent, which is expected to show battery_80; 10 of 100
	 * is expected to show battery_20.
	 */
	int battery(OfflinePlayerActivity a, int level, int scale) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
		shadowOf(Looper.getMainLooper()).idle();
		return ReflectionHelpers.getField(a.findViewById(R.id.video_battery), "mResource");
	}

	@Test
	public void buildsControlsButLicenceRefusesToPlay() {
		// 宿主的事：正在运行的任务
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, OfflinePlayerActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Intent intent = new Intent(app, OfflinePlayerActivity.class).putExtra("title", "测试片").putExtra("playUrl", "file:///sdcard/a.mp4");
		ActivityController<OfflinePlayerActivity> c = Robolectric.buildActivity(OfflinePlayerActivity.class, intent).setup();
		OfflinePlayerActivity a = c.get();
		assertEquals("测试片", ((TextView) a.findViewById(R.id.playtitle)).getText().toString());
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), ((SeekBar) a.findViewById(R.id.volumnseekbar)).getMax());
		assertEquals(R.drawable.battery_80, battery(a, 45, 50));
		MGBaseVideoView v = a.findViewById(R.id.video_view);
		assertNotNull(ReflectionHelpers.getField(v, "playerListener"));
		// 授权被拒：没有打开播放器
		assertNull(ReflectionHelpers.getField(v, "player"));
		c.pause();
		// While paused, the 10 percent broadcast is expected to leave the icon at battery_80;
		// after resume, the same broadcast yields battery_20.
		assertEquals(R.drawable.battery_80, battery(a, 10, 100));
		c.resume();
		assertEquals(R.drawable.battery_20, battery(a, 10, 100));
		// 暂停后点播放键：图标变为暂停
		a.findViewById(R.id.playstate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.pause, shadowOf(a.findViewById(R.id.playstate).getBackground()).getCreatedFromResId());
		// Runs the remaining lifecycle steps in order so the activity ends fully.
		c.pause().stop().destroy();
	}
}
