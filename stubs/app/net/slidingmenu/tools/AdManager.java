// 替身：广告SDK的 AdManager（本机无法获得该SDK，也无广告与在线配置服务，不仿造广告服务）
package net.slidingmenu.tools;

import android.content.Context;

import net.slidingmenu.tools.onlineconfig.OnlineConfigCallBack;

public class AdManager {

	private static AdManager instance;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/** 记下应用id与密钥，无处可报 */
	public void init(String appId, String appSecret) {
	}

	/** 没有在线配置服务：一律回报取配置失败 */
	public void asyncGetOnlineConfig(String key, OnlineConfigCallBack callBack) {
		// Runs synchronously on the caller's thread despite the async name, and
		// onGetOnlineConfigSuccessful is never called in this stub.
		callBack.onGetOnlineConfigFailed(key);
	}

}
