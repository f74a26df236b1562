// 替身：广告点击上报（本机无上报服务，只记日志）
package com.calnolor.peoplevideo.global;

import com.calnolor.peoplevideo.utils.LogUtils;

public class AdsClickHelper {

	public static void sendClickInfo(String adPos, String adId, String extra) {
		// Nothing is sent anywhere in this stub; the click is only logged.
		LogUtils.e("AdsClickHelper", "广告点击 adPos=" + adPos + " adId=" + adId + " extra=" + extra);
	}

}
