// 替身：广告SDK的视频广告管理（本机无法获得该SDK，也无广告服务）
package net.slidingmenu.tools.video;

import android.content.Context;

/**
 * requestVideoAd has an empty body here, so no ad is ever fetched, and getInstance ignores its
 * context.
 */
public class VideoAdManager {

	private static VideoAdManager instance;

	public static synchronized VideoAdManager getInstance(Context context) {
		if (instance == null) {
			instance = new VideoAdManager();
		}
		return instance;
	}

	/** 无广告可请求 */
	public void requestVideoAd() {
	}

}
