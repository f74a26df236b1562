package com.calnolor.applicationdownload.beans;

/*********************************************************
 * 
 *         常量
 * 
 */
public class AppConst {

	/** 游戏 */
	// 游戏列表接口url
	public static String gameListUrl = "";
	// 游戏列表条数
	public static String gameListNum = "0";
	
	/** 应用 */
	// 应用列表接口url
	public static String appListUrl = "";
	// 应用列表条数
	public static String appListNum = "0";
	
}
