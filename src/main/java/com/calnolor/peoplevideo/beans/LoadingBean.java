/*
 * Plain data holder for one startup-page entry, with a getter and setter per field and no
 * validation or parsing. Times and the show duration stay as text, so each reader must convert
 * them itself.
 */
package com.calnolor.peoplevideo.beans;

/**
 * 启动页数据
 */
public class LoadingBean {

	// 名称
	private String name;
	// 节点
	private String nodeId;
	// 开始时间
	private String startTime;
	// 结束时间
	private String endTime;
	// 展示秒数
	private String showTime;
	// 图片地址
	private String image;
	// 图片文件名
	private String picName;
	// 广告链接
	private String adUrl;
	// 广告id
	private String adId;
	// 广告文字
	private String adText;
	// 广告位
	private String adPos;
	// 1 自定义加载页，0 广告
	private int showFlag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Show seconds are kept as text; StringUtils.stringToInteger would turn non-numeric text, or
	 * null, into 0.
	 */
	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * A name of this kind is what FileUtils and LogoImageLoader.downloadImage resolve inside
	 * Constant.PATH_IMAGE.
	 */
	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdText() {
		return adText;
	}

	public void setAdText(String adText) {
		this.adText = adText;
	}

	public String getAdPos() {
		return adPos;
	}

	public void setAdPos(String adPos) {
		this.adPos = adPos;
	}

	/**
	 * An entry whose flag was never set reads as 0, which is the ad case in the field comment,
	 * because int fields default to 0.
	 */
	public int getShowFlag() {
		return showFlag;
	}

	public void setShowFlag(int showFlag) {
		this.showFlag = showFlag;
	}

}
