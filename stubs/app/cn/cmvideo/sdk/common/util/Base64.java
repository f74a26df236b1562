// 替身：SDK里的Base64工具（本机无法获得该SDK），交给 java.util.Base64
package cn.cmvideo.sdk.common.util;

public class Base64 {

	public static byte[] decode(String str) {
		// Uses the strict basic decoder, so line breaks or other characters outside the alphabet
		// throw IllegalArgumentException.
		return java.util.Base64.getDecoder().decode(str);
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

}
