/*
 * Starts a StubServer on port 0 over a fresh temporary data directory, then points the JVM's HTTP
 * proxy properties at the port it actually bound, so HTTP requests made in tests reach the stub.
 * write adds response files, stop shuts the server down, and until drives the Robolectric main
 * looper in real time.
 */
package com.calnolor.peoplevideo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnolor.peoplevideo.server.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * 测试里代行宿主的事：服务器替身（数据目录由测试写入）与代理设置，以及实时跑主循环直到条件成立。
 */
public class Host {

	public final File data;
	public final HttpServer server;

	public Host() throws Exception {
		data = Files.createTempDirectory("stub-data").toFile();
		new File(data, "files").mkdirs();
		server = StubServer.start(0, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public Host write(String name, String content) throws Exception {
		Files.write(new File(data, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** 实时跑主循环，直到条件成立；超时返回 false */
	public static boolean until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// Each round advances the looper by 10 ms, checks the condition, then sleeps 10 ms of real
		// time so background request threads can progress; returns false once the time runs out.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}
}
