/*
 * A multi-line EditText. Both constructors run init, so instances made in code and instances
 * inflated from XML all start typing at the top-left and wrap onto new lines.
 */
package com.bratanor.edusun.learning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 多行正文输入框：文字从左上角开始排
 */
public class TextViewContent extends EditText {

	public TextViewContent(Context context) {
		super(context);
		init();
	}

	public TextViewContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.TOP | Gravity.LEFT);
		setSingleLine(false);
	}
}
