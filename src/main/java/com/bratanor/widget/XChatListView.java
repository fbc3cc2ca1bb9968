/*
 * A plain ListView subclass with no behaviour of its own: its three constructors only pass their
 * arguments on.
 */
package com.bratanor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天消息列表. The chat code places it through setSelection itself.
 */
public class XChatListView extends ListView {

	public XChatListView(Context context) {
		super(context);
	}

	public XChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
