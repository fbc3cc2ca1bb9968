/*
 * Keeps at most one toast in a static field. Every show cancels the previous toast before making a
 * new one, and ToastClose cancels it and clears the field.
 */
package com.bratanor.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * One shared toast: a new message replaces the one on screen instead of queueing behind it.
 * ToastClose takes it away, e.g. when the screen closes.
 */
public class CustomToast {

	/**
	 * Shared by all callers and all screens; it is null until the first show and again after
	 * ToastClose.
	 */
	private static Toast mToast;

	public static void showToast(Context context, String text, int duration) {
		showToast(context, text, duration, false);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration, false);
	}

	/** center为true时在屏幕中间显示 */
	public static void showToast(Context context, int resId, int duration, boolean center) {
		showToast(context, context.getString(resId), duration, center);
	}

	private static void showToast(Context context, String text, int duration, boolean center) {
		if (mToast != null) {
			mToast.cancel();
		}
		// Building the toast on the application context means the static field never holds an
		// activity context.
		mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		if (center) {
			// Gravity CENTER with zero offsets puts it mid-screen; otherwise the platform's
			// default position stays.
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		mToast.show();
	}

	public static void ToastClose() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
