/*
 * Forwards to android.util.Log; d and i print only while the static DEBUG flag is true, while e
 * always prints.
 */
package com.bratanor.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
	public static boolean DEBUG = true;

	public static void d(String tag, Object msg) {
		if (DEBUG) {
			// String.valueOf lets any object, null included, be logged as text.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, Object msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, Object msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Object msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
