/*
 * Converts dp to pixels and opens or closes the soft keyboard through the system
 * InputMethodManager; the two dp methods differ only in argument order.
 */
package com.bratanor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 尺寸换算与软键盘
 */
public class CommonUtil {

	public static int dp2px(float dp, Context context) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 1 dp at density 1.5 gives
		// 2.0, so 2, where plain truncation of 1.5 would give 1.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return dp2px(dp, context);
	}

	/** 隐藏软键盘 */
	public static void hideInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		// With nothing focused, the decor view's window token is used so the keyboard can still be
		// hidden.
		if (focus == null) {
			focus = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/** 输入框取得焦点并弹出软键盘 */
	public static void showInput(Context context, EditText editText) {
		// The view is made focusable before requestFocus, because a focus request on a view that
		// cannot take focus is refused.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
