// 替身：推送客户端（本机没有推送服务器可连）
package com.calnolor.peoplevideo.global;

import android.content.Context;

import com.calnolor.peoplevideo.utils.LogUtils;
import com.calnolor.peoplevideo.utils.StringUtils;

public class PushApp {

	private static String brokerUrl;
	private static String topic;

	public static void setBrokerUrl(String url) {
		brokerUrl = url;
	}

	public static void setTopic(String topicName) {
		topic = topicName;
	}

	/** 地址与主题都已设置 */
	public static boolean isAdressEffective() {
		return StringUtils.isNotEmpty(brokerUrl) && StringUtils.isNotEmpty(topic);
	}

	public static void startPush(Context context) {
		// No connection is made; the stored address and topic are only logged, even if they were
		// never set.
		LogUtils.e("PushApp", "无法连接推送服务器 " + brokerUrl + "，主题 " + topic);
	}

}
