/*
 * Checks that getting a player through MGMediaFactory installs the CrashHandler singleton as the
 * default uncaught-exception handler. It also checks that its handleException writes exactly one
 * new player-crash log in the crash-log directory, containing version, model, brand and the full
 * exception chain. File names already present are listed first so only the new file counts, and
 * the previous handler is restored in finally.
 */
package com.ixvevik.player.crash;

import static org.junit.Assert.*;

import android.os.Build;

import com.ixvevik.player.MGMediaFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void crashWritesVersionBuildAndTrace() throws Exception {
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		File dir = new File("/sdcard/ixvevik/log/crashlog/");
		String[] before = dir.list();
		List<String> had = before == null ? Arrays.asList() : Arrays.asList(before);
		try {
			// Creating and releasing a player is the only step before the check, so the handler is
			// expected to be installed on that path.
			MGMediaFactory.getPlayer(RuntimeEnvironment.getApplication()).release();
			Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
			assertSame(CrashHandler.getInstance(), h);
			// 只调写日志的部分；uncaughtException 会结束进程
			ReflectionHelpers.callInstanceMethod(h, "handleException",
					ClassParameter.from(Throwable.class, new IllegalStateException("坏了", new IOException("根因"))));
			File[] made = dir.listFiles((d, n) -> n.startsWith("player-crash-") && n.endsWith(".log") && !had.contains(n));
			assertEquals(1, made.length);
			String log = new String(Files.readAllBytes(made[0].toPath()), StandardCharsets.UTF_8);
			made[0].delete();
			// The version lines are expected to match the app under test, and the trace must
			// include the cause and a stack frame from this test class.
			for (String s : new String[]{"versionName=1.0\n", "versionCode=1\n", "MODEL=" + Build.MODEL + "\n", "BRAND=" + Build.BRAND + "\n",
					"IllegalStateException: 坏了", "Caused by: java.io.IOException: 根因", "at " + getClass().getName()}) {
				assertTrue(s, log.contains(s));
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
