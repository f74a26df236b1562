// 替身：计费/登录SDK助手（本机无法获得该SDK及其计费、登录服务，不仿造）
package com.calnolor.peoplevideo.global;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.calnolor.peoplevideo.utils.LogUtils;

public class MvSdkJarHelper {

	// 请求sdkkey的次数
	public static int requestCount = 0;
	// 登录成功时为 "succ"
	public static String sdkLoginSuccess = "";

	/** 无计费服务：视为未付费，需付费 */
	public static boolean isNeedPay() {
		// Fixed in this stub, so every caller is told that payment is needed.
		return true;
	}

	/** 记下请求次数；无服务，拿不到key */
	public static void requestMvSdkKey(Activity activity) {
		requestCount++;
		// No key is fetched and sdkLoginSuccess is never set here, so it stays empty.
		LogUtils.e("MvSdkJarHelper", "无计费服务，未取得sdkkey，第" + requestCount + "次");
	}

	/** 无登录服务：回报需要登录（消息15） */
	public static void doLogin(Context context, String channelId, Handler handler) {
		// Context and channelId are ignored and message 15 goes out at once, so a null handler
		// throws.
		handler.sendEmptyMessage(15);
	}

	public static String getChannelId() {
		return "YOUR_CHANNEL_ID";
	}

}
