/*
 * Checks on a plain JVM that RSA.encrypt encrypts with the private key stored Base64-encoded in
 * the static RSA_PRIVATE_KEY_PKCS8 field. It swaps in a freshly generated 1024-bit key, then
 * decrypts the Base64 output with the matching public key under PKCS1 padding.
 */
package com.calnolor.peoplevideo;

import static org.junit.Assert.assertEquals;

import com.calnolor.peoplevideo.utils.RSA;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

// 普通 JVM 上运行，不用 Robolectric
public class RSATest {

	@Test
	public void encryptWithPkcs8KeyDecryptsWithPublicKey() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		String old = RSA.RSA_PRIVATE_KEY_PKCS8;
		RSA.RSA_PRIVATE_KEY_PKCS8 = Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded());
		try {
			String enc = RSA.encrypt("4861659006719E8473ADB81180F190E3");
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, kp.getPublic());
			assertEquals("4861659006719E8473ADB81180F190E3", new String(c.doFinal(Base64.getDecoder().decode(enc))));
		} finally {
			// Restored in finally so later tests see the original key even when the assertion
			// fails.
			RSA.RSA_PRIVATE_KEY_PKCS8 = old;
		}
	}
}
