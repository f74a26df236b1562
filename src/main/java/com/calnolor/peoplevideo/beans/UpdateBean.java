/*
 * Data holder for an upgrade check result, with one getter and setter per field; every field,
 * including the flag and the result code, is a string.
 */
package com.calnolor.peoplevideo.beans;

/**
 * 升级信息
 */
public class UpdateBean {

	// 提示信息
	private String resultMsg;
	// 0 不升级，1/2 升级风格
	private String flag;
	// 返回码
	private String resultCode;
	// 下载地址
	private String downloadUrl;
	// 版本
	private String version;

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/**
	 * The flag is text, so compare it with "0", "1" or "2" rather than as a number.
	 */
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
