/*
 * Creates a Toast with a long, short or given duration and returns it without showing it, so the
 * caller must call show().
 */
package com.bratanor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {

	/** isLong为true时长显示 */
	public static Toast makeText(Context context, CharSequence text, boolean isLong) {
		return Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
