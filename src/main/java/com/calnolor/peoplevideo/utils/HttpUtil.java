package com.calnolor.peoplevideo.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 网络请求
 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		// 设了 http.proxyHost/http.proxyPort 就走该代理
		String proxyHost = System.getProperty("http.proxyHost");
		if (StringUtils.isNotEmpty(proxyHost)) {
			client.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
		client.get(url, responseHandler);
	}

}
