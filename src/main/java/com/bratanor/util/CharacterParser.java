/*
 * Converts text to pinyin for alphabetical sorting, using one shared ICU Transliterator.
 */
package com.bratanor.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音，用于按首字母排序
 */
public class CharacterParser {
	private static CharacterParser instance;

	// 人名读音（如“曾”读zeng），再去掉声调
	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 把文本中的汉字换成小写拼音，各字拼音直接相连，其他字符原样保留。例如“李明a1”得到“liminga1”，null得到""
	 */
	public synchronized String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		// Every call uses the single shared transliterator, which is why getSelling is
		// synchronized.
		StringBuilder buffer = new StringBuilder();
		int i = 0;
		// Walks the text in runs of Han and non-Han code points, so only Han runs go through the
		// transliterator. codePointAt and charCount keep surrogate pairs together.
		while (i < chs.length()) {
			int start = i;
			boolean han = isHan(chs.codePointAt(i));
			while (i < chs.length() && isHan(chs.codePointAt(i)) == han) {
				i += Character.charCount(chs.codePointAt(i));
			}
			String part = chs.substring(start, i);
			if (han) {
				// 转写时各字之间会加空格，去掉
				buffer.append(transliterator.transliterate(part).replace(" ", ""));
			} else {
				buffer.append(part);
			}
		}
		return buffer.toString();
	}

	private static boolean isHan(int codePoint) {
		return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
	}
}
