// 替身：广告SDK的插屏/开屏管理（本机无法获得该SDK，也无广告服务，不仿造广告服务）
package net.slidingmenu.tools.st;

import android.content.Context;
import android.content.Intent;

public class SpotManager {

	private static SpotManager instance;

	public static synchronized SpotManager getInstance(Context context) {
		if (instance == null) {
			instance = new SpotManager();
		}
		return instance;
	}

	/** 无广告可预载 */
	public void loadSplashSpotAds() {
	}

	/** 无广告可预载 */
	public void loadSpotAds() {
	}

	/** 没有广告：直接打开开屏视图的目标界面 */
	public void showSplashSpotAds(Context context, SplashView splashView, Object listener) {
		// The listener is ignored and no ad is shown; the target activity is started at once from
		// the given context, with no extra intent flags.
		context.startActivity(new Intent(context, splashView.targetClass));
	}

	public void onDestroy() {
	}

}
