/*
 * Null-tolerant emptiness checks, plus conversions that fall back to 0 or to the epoch date when
 * the text does not parse.
 */
package com.calnolor.peoplevideo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * Whitespace counts as content: "  " has length 2 and is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** null 或 "" */
	public static boolean isNullEmpty(String str) {
		return isEmpty(str);
	}

	/** 不是数字时返回0 */
	public static int stringToInteger(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为日期；格式不对时返回 1970-01-01（调用处不判空）
	 */
	public static Date stringForDateComplete(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	/**
	 * 秒数转为 "mm:ss"，满一小时为 "HH:mm:ss"
	 */
	public static String stringForTime(long seconds) {
		// For 3725 seconds: hours is 1, minutes is 62 % 60 = 2 and secs is 5, giving "01:02:05";
		// 125 seconds gives "02:05".
		long hours = seconds / 3600;
		long minutes = seconds / 60 % 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, secs);
		}
		return String.format("%02d:%02d", minutes, secs);
	}

}
