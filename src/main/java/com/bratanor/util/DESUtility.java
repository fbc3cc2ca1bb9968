/*
 * Encrypts and decrypts byte arrays with DES in ECB mode with PKCS5 padding; both public methods
 * go through crypt, which builds a new cipher and key for each call.
 */
package com.bratanor.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密
 */
public class DESUtility {

	public static byte[] encrypt(byte[] data, byte[] key) {
		return crypt(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		return crypt(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] crypt(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec uses the first 8 bytes of key, and a shorter key throws
			// InvalidKeyException.
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Every cipher failure, such as a short key or bad padding on decrypt, becomes an
			// unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
}
