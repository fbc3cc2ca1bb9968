/*
 * Notifies a listener each time the framework calls computeScroll. That call comes from drawing,
 * so every frame of a fling or smooth scroll reaches the listener.
 */
package com.bratanor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll computation to a listener.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface OnComputeScrollListener {
		void computeScroll(View view);
	}

	private OnComputeScrollListener onComputeScrollListener;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnComputeScrollListener(OnComputeScrollListener listener) {
		onComputeScrollListener = listener;
	}

	@Override
	public void computeScroll() {
		// The listener runs after super, so it sees the scroll position already advanced for this
		// frame.
		super.computeScroll();
		if (onComputeScrollListener != null) {
			onComputeScrollListener.computeScroll(this);
		}
	}
}
