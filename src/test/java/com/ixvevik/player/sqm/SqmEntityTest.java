/*
 * Checks the quality-record entity kept in each MGMediaPlayer. It covers the playback, seek,
 * stuck, buffer and error records gathered from MediaPlayer events, checks that every record also
 * reaches listeners added to SqmManager, and checks that release logs a summary. setUp adds a
 * collecting listener and reaches the player's entity and wrapped MediaPlayer by reflection, so
 * events can be injected through the Robolectric shadow. tearDown removes the listener from the
 * static list and restores the saved default handler.
 */
package com.ixvevik.player.sqm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.ixvevik.player.MGMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqmEntityTest {
	final List<Object> heard = new ArrayList<>();
	/**
	 * Every record the listener is given lands in heard, in order.
	 */
	final IMGSqmListener listener = heard::add;
	Thread.UncaughtExceptionHandler old;
	MGMediaPlayer mp;
	SqmEntity e;
	ShadowMediaPlayer shadow;

	@Before
	public void setUp() {
		old = Thread.getDefaultUncaughtExceptionHandler();
		SqmManager.addListener(listener);
		mp = new MGMediaPlayer(RuntimeEnvironment.getApplication());
		e = ReflectionHelpers.getField(mp, "sqmEntity");
		shadow = shadowOf((MediaPlayer) ReflectionHelpers.getField(mp, "mediaPlayer"));
	}

	@After
	public void tearDown() {
		ReflectionHelpers.<List<?>>getStaticField(SqmManager.class, "listeners").remove(listener);
		Thread.setDefaultUncaughtExceptionHandler(old);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playerEventsAreRecordedAndHeard() throws Exception {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
		// A 3000 ms clip with a 400 ms buffer underrun at 1000 ms should give one 701/702
		// buffering pair and one stuck record of 400 ms.
		info.scheduleBufferUnderrunAtOffset(1000, 400);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/s.mp4"), info);
		mp.setDataSource("/sdcard/s.mp4");
		mp.prepareAsync();
		idle(0);
		mp.start();
		mp.seekTo(500);
		idle(2000);
		// 没人处理的出错之后是播完
		shadow.invokeErrorListener(1, 0);
		mp.release();
		idle(0);
		List<Integer> types = new ArrayList<>();
		for (SqmPlaybackInfo p : e.playbackInfos) {
			types.add(p.type);
		}
		assertEquals(Arrays.asList(SqmEntity.MSG_PREPARED, SqmEntity.MSG_START, SqmEntity.MSG_COMPLETE), types);
		assertEquals(1, e.seekInfos.size());
		assertEquals(400, e.stuckInfos.get(0).duration);
		assertEquals(701, e.bufferInfos.get(0).eventId);
		assertEquals(702, e.bufferInfos.get(1).eventId);
		assertEquals(1, e.errorInfos.get(0).errorCount);
		List<Object> all = new ArrayList<>();
		for (List<?> l : Arrays.asList(e.playbackInfos, e.seekInfos, e.stuckInfos, e.bufferInfos, e.errorInfos)) {
			all.addAll(l);
		}
		// 3 playback, 1 seek, 1 stuck, 2 buffer and 1 error make 8 records, and each must also
		// have reached the listener.
		assertEquals(8, all.size());
		assertEquals(all.size(), heard.size());
		assertTrue(heard.containsAll(all));
		assertTrue(ShadowLog.getLogsForTag("MGSqmManager").get(0).msg.startsWith("release, stuck:1, seek:1, error:1"));
	}

	@Test
	public void stuckCountsFromFirstStartAndLooseEndsAreDropped() {
		// Trace: a 702 with no open 701 is dropped; 701 at 0 ms opens a stall; the second 701 at
		// 100 ms does not restart it; 702 at 200 ms closes it as 200 ms. The last 701 is closed
		// only after release and is dropped, leaving one record.
		shadow.invokeInfoListener(702, 0);
		shadow.invokeInfoListener(701, 0);
		idle(100);
		shadow.invokeInfoListener(701, 0);
		idle(100);
		shadow.invokeInfoListener(702, 0);
		shadow.invokeInfoListener(701, 0);
		idle(100);
		mp.release();
		shadow.invokeInfoListener(702, 0);
		idle(100);
		assertEquals(1, e.stuckInfos.size());
		assertEquals(200, e.stuckInfos.get(0).duration);
	}

	@Test
	public void eachPlayerRecordsIntoItsOwnEntity() {
		// A second player created afterwards must not receive the first player's error record.
		SqmEntity later = ReflectionHelpers.getField(new MGMediaPlayer(RuntimeEnvironment.getApplication()), "sqmEntity");
		shadow.invokeErrorListener(1, 0);
		mp.release();
		idle(0);
		assertEquals(1, e.errorInfos.size());
		assertTrue(later.errorInfos.isEmpty());
	}
}
