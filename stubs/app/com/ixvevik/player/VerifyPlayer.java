/*
 * Logs the stored appId, then rejects verification every time.
 */
package com.ixvevik.player;

import android.content.Context;

import com.ixvevik.player.MGLogUtil.MGLog;

/**
 * 替身：播放器的授权校验（本机无法获得授权服务器）。不造密钥，一律拒绝。
 */
public class VerifyPlayer {

	private static final String TAG = "VerifyPlayer";

	private String appId;
	private String code;

	public void setVerifyCode(String appId, String code) {
		this.appId = appId;
		this.code = code;
	}

	/**
	 * 没有授权服务器可问，校验一律不通过
	 */
	public boolean verifySuccessOrFail(Context context) {
		MGLog.e(TAG, "verify refused: no licence server can be reached, appId:" + appId + ", code set:" + (code != null));
		return false;
	}
}
