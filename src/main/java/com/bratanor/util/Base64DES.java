/*
 * Encrypts strings to Base64 text and decrypts such text back, through DESUtility with the shared
 * DESKey. Text is turned to and from bytes as UTF-8.
 */
package com.bratanor.util;

import java.io.UnsupportedEncodingException;

import org.apache.axis.encoding.Base64;

public class Base64DES {
	private static final byte[] DESKey = "".getBytes();
	
	public static String getEncryption(String msgContext) {
		String encryContext = "";
		// Null or empty input skips encryption and returns the empty string. An encoding failure
		// is only printed, and the result is also empty.
		if (msgContext!=null&&!msgContext.equals("")) {
			try {
				encryContext = new String(Base64.encode(DESUtility.encrypt(
						msgContext.getBytes("UTF-8"), DESKey)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return encryContext;
	}
	
	public static String getDeclassification(String msgContext) {
		String declassContext = "";
		if (msgContext != null&&!msgContext.equals("")) {
			try {
				// This reverses getEncryption in the opposite order: Base64 decode, then DES
				// decrypt, then UTF-8 decode.
				declassContext = new String(DESUtility.decrypt(Base64
						.decode(msgContext), DESKey), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return declassContext;
	}
}
