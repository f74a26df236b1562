/*
 * handle looks only at the path, so both server names share one set of routes, chosen by suffix or
 * by a /files/ segment. The static codes map links two routes. sendVeriCode stores a zero-padded
 * six-digit code per loginName. findPassword reads its fields from the POST body and accepts only
 * that code, with a non-empty password equal to newPassword; it then removes the code so the code
 * works once. Any other path gets 404 with no body.
 */
package com.calnolor.peoplevideo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 替身：应用的两台服务器 http://update-server.example/clt/ 与 http://api.example/clt/
 * （本机无法访问真实服务器）。应用经 HTTP 代理把请求发到这里，按路径结尾作答：
 * 升级检查、启动图信息（读数据目录里的 JSON 文件）、文件下载、短信验证码与找回密码。
 * 只用 JDK，可单独运行：java StubServer.java 端口 [数据目录]
 */
public class StubServer {

	// 每个账号当前的验证码与密码
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	public static HttpServer start(int port, final File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, dataDir);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** 测试用：服务器为该账号生成的验证码 */
	public static String codeFor(String loginName) {
		return codes.get(loginName);
	}

	private static void handle(HttpExchange exchange, File dataDir) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		if (path.endsWith("/clt/update.msp")) {
			sendFile(exchange, new File(dataDir, "update.json"), "application/json;charset=UTF-8");
		} else if (path.endsWith("/pages/clt/rmsx/loading.jsp")) {
			sendFile(exchange, new File(dataDir, "loading.json"), "application/json;charset=UTF-8");
		} else if (path.contains("/files/")) {
			String name = path.substring(path.lastIndexOf("/files/") + "/files/".length());
			sendFile(exchange, new File(new File(dataDir, "files"), name), URLConnection.guessContentTypeFromName(name));
		} else if (path.endsWith("/clt/sendVeriCode.msp")) {
			String loginName = query.get("loginName");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(loginName, code);
			System.out.println("短信 -> " + loginName + "：您的验证码是 " + code);
			sendJson(exchange, "1", "验证码已发送");
		} else if (path.endsWith("/clt/findPassword.msp")) {
			// 验证码与密码只从 POST 表单读，不从地址读
			Map<String, String> form = parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String loginName = form.get("loginName");
			String password = form.get("password");
			String code = loginName == null ? null : codes.get(loginName);
			if (code == null || !code.equals(form.get("veriCode"))) {
				sendJson(exchange, "0", "验证码错误");
			} else if (password == null || password.isEmpty()) {
				sendJson(exchange, "0", "密码不能为空");
			} else if (!password.equals(form.get("newPassword"))) {
				sendJson(exchange, "0", "两次输入的密码不一致");
			} else {
				passwords.put(loginName, password);
				codes.remove(loginName);
				sendJson(exchange, "1", "密码修改成功");
			}
		} else {
			send(exchange, 404, null, new byte[0]);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery == null) {
			return map;
		}
		for (String pair : rawQuery.split("&")) {
			int pos = pair.indexOf('=');
			String key = pos < 0 ? pair : pair.substring(0, pos);
			String value = pos < 0 ? "" : pair.substring(pos + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void sendFile(HttpExchange exchange, File file, String contentType) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, null, new byte[0]);
			return;
		}
		send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
	}

	private static void sendJson(HttpExchange exchange, String resultCode, String resultMsg) throws IOException {
		String json = "{\"resultCode\":\"" + escape(resultCode) + "\",\"resultMsg\":\"" + escape(resultMsg) + "\"}";
		send(exchange, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		// 长度为 0 时须传 -1，否则会按分块发送
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		HttpServer server = start(port, dataDir);
		System.out.println("服务器替身监听 http://127.0.0.1:" + server.getAddress().getPort() + "/ ，数据目录 " + dataDir.getAbsolutePath());
	}
}
