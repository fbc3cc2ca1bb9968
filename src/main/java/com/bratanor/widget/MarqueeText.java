/*
 * Runs a single-line marquee that repeats without end, and reports focus at all times so the
 * marquee keeps running without the view holding real focus.
 */
package com.bratanor.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字: one line that scrolls when it is too long. It reports itself focused, since a
 * TextView only runs its marquee while focused.
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		super(context);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 is the platform's value for repeating the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
