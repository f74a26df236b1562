/*
 * Sends GET and POST requests through one shared AsyncHttpClient, checking the system proxy
 * properties before every request.
 */
package com.calnolor.peoplevideo.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求
 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Responses arrive through responseHandler; the call itself returns without waiting for them.
	 */
	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		useProxy();
		client.get(url, responseHandler);
	}

	/** 参数以表单放在请求体里 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		useProxy();
		client.post(url, params, responseHandler);
	}

	// 设了 http.proxyHost/http.proxyPort 就走该代理
	private static void useProxy() {
		String proxyHost = System.getProperty("http.proxyHost");
		if (StringUtils.isNotEmpty(proxyHost)) {
			// The port falls back to 80 when only the host is set.
			client.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}

}
