/*
 * Encrypts a string with an RSA private key and returns the ciphertext as Base64. encrypt decodes
 * the Base64 PKCS#8 text in RSA_PRIVATE_KEY_PKCS8, turns it into a private key through KeyFactory,
 * and encrypts with RSA/ECB/PKCS1Padding. The static map holds further keys under merchant-number
 * strings, taken from RsaFile, and encrypt never reads it. main runs one sample encryption.
 */
package com.calnolor.peoplevideo.utils;

import cn.cmvideo.sdk.common.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA私钥加密工具
 * <p/>
 * 字符串格式的密钥在未在特殊说明情况下都为BASE64编码格式
 */
public class RSA {
	/**
	 * 加密算法RSA
	 */
	private static final String ALGORITHM = "RSA";

	/**
	 * Public and not final, so callers can assign a different Base64 PKCS#8 key before calling
	 * encrypt, which reads it on every call.
	 */
	public static String RSA_PRIVATE_KEY_PKCS8 = "YOUR_RSA_PRIVATE_KEY_PKCS8";

	/**
	 * 按商户号对应的私钥
	 */
	public static Map<String, String> RSA_PRIVATE_KEY_PKCS8S = new HashMap<String, String>();
	static {
		RSA_PRIVATE_KEY_PKCS8S.put("317400000000001", RsaFile.RSA_PRIVATE_KEY_PKCS8_317400000000001);
		RSA_PRIVATE_KEY_PKCS8S.put("318400000000001", RsaFile.RSA_PRIVATE_KEY_PKCS8_318400000000001);
		RSA_PRIVATE_KEY_PKCS8S.put("318400000000002", RsaFile.RSA_PRIVATE_KEY_PKCS8_318400000000002);
		RSA_PRIVATE_KEY_PKCS8S.put("318400000000003", RsaFile.RSA_PRIVATE_KEY_PKCS8_318400000000003);
		RSA_PRIVATE_KEY_PKCS8S.put("318400000000004", RsaFile.RSA_PRIVATE_KEY_PKCS8_318400000000004);
		RSA_PRIVATE_KEY_PKCS8S.put("318400000000005", RsaFile.RSA_PRIVATE_KEY_PKCS8_318400000000005);
		RSA_PRIVATE_KEY_PKCS8S.put("321000000000001", RsaFile.RSA_PRIVATE_KEY_PKCS8_321000000000001);
		RSA_PRIVATE_KEY_PKCS8S.put("321000000000002", RsaFile.RSA_PRIVATE_KEY_PKCS8_321000000000002);
		RSA_PRIVATE_KEY_PKCS8S.put("321000000000003", RsaFile.RSA_PRIVATE_KEY_PKCS8_321000000000003);
		RSA_PRIVATE_KEY_PKCS8S.put("321000000000004", RsaFile.RSA_PRIVATE_KEY_PKCS8_321000000000004);
		RSA_PRIVATE_KEY_PKCS8S.put("321000000000005", RsaFile.RSA_PRIVATE_KEY_PKCS8_321000000000005);
		RSA_PRIVATE_KEY_PKCS8S.put("321000000000006", RsaFile.RSA_PRIVATE_KEY_PKCS8_321000000000006);
		RSA_PRIVATE_KEY_PKCS8S.put("321000000000007", RsaFile.RSA_PRIVATE_KEY_PKCS8_321000000000007);
		RSA_PRIVATE_KEY_PKCS8S.put("321000000000008", RsaFile.RSA_PRIVATE_KEY_PKCS8_321000000000008);
		RSA_PRIVATE_KEY_PKCS8S.put("321000000000009", RsaFile.RSA_PRIVATE_KEY_PKCS8_321000000000009);
		RSA_PRIVATE_KEY_PKCS8S.put("321000000000010", RsaFile.RSA_PRIVATE_KEY_PKCS8_321000000000010);
		RSA_PRIVATE_KEY_PKCS8S.put("A0004000301AAGK00000000", RsaFile.RSA_PRIVATE_KEY_PKCS8_A0004000301AAGK00000000);
		RSA_PRIVATE_KEY_PKCS8S.put("A0004000301AAGZ00000000", RsaFile.RSA_PRIVATE_KEY_PKCS8_A0004000301AAGZ00000000);
	}

	/**
	 * 用私钥加密内容，返回BASE64编码的结果
	 */
	public static String encrypt(String source) throws Exception {
		// getBytes uses the platform default charset. With PKCS#1 padding, the input may be at
		// most the key size in bytes minus 11, so a 2048-bit key takes up to 245 bytes and longer
		// input throws.
		byte[] data = source.getBytes();
		byte[] keyBytes = Base64.decode(RSA_PRIVATE_KEY_PKCS8);
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		// The key is decoded and rebuilt on every call; nothing is cached between calls.
		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
		Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Encrypting with the private key means that the holder of the matching public key can
		// decrypt the result.
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		byte[] rsaBytes = cipher.doFinal(data);
		return Base64.encode(rsaBytes);
	}

	public static void main(String[] args) {
		try {
			// Prints the Base64 result for a fixed 32-character hex string, or the stack trace if
			// the key cannot be decoded or used.
			System.out.println(encrypt("4861659006719E8473ADB81180F190E3"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
