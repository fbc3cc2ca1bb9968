/*
 * Copies a stream through to its end and checks typed text for any whitespace, for blankness, or
 * for holding only printable ASCII.
 */
package com.bratanor.util;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流复制与输入检查
 */
public class Utils {

	/** 复制流直到结尾, 不关闭流 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;
		byte[] bytes = new byte[buffer_size];
		for (;;) {
			// read blocks until at least one byte arrives or the stream ends, and only count bytes
			// are written; neither stream is flushed or closed here.
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}

	/** 含有空白字符 */
	public static boolean containWhiteSpace(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (Character.isWhitespace(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** 全部是空白字符(空串也算) */
	public static boolean isWhiteSpace(String s) {
		// trim drops every character up to U+0020, so tabs and newlines alone count as blank, and
		// so does null.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 账号和密码只能是英文字母、数字和英文符号. Anything else (Chinese, full-width signs, control
	 * characters) is refused with a toast. Spaces are left to containWhiteSpace.
	 */
	public static boolean isLegal(String s, Context context) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// 0x20 to 0x7E is printable ASCII with space included; the toast shows for the first
			// bad character only, and null returns false with no toast.
			if (c < 0x20 || c > 0x7e) {
				Toast.makeText(context, "只能输入英文字母、数字或符号", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
}
