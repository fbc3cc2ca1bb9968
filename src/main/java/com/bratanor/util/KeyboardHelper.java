/*
 * Focuses a view and posts a request asking the input method to show the keyboard for it.
 */
package com.bratanor.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardHelper {

	/**
	 * Focuses the view and opens the keyboard for it. The request is posted, so it runs once the
	 * view is attached and laid out.
	 */
	public static void showImm(final View view) {
		// Focus comes first, so the view already holds focus when the posted request asks for the
		// keyboard.
		view.requestFocus();
		view.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
}
