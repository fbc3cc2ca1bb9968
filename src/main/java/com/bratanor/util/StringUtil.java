/*
 * Null and zero-length strings count as empty; a string of spaces does not.
 */
package com.bratanor.util;

/**
 * 字符串工具
 */
public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
