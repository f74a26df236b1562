// 替身：广告SDK的在线配置回调接口（本机无法获得该SDK）
package net.slidingmenu.tools.onlineconfig;

public interface OnlineConfigCallBack {

	/**
	 * Never called by the AdManager stub, which reports only failures.
	 */
	void onGetOnlineConfigSuccessful(String key, String value);

	void onGetOnlineConfigFailed(String key);

}
