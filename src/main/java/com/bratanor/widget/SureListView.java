/*
 * Changes only the height measure spec; the width and everything else stay ListView's own.
 */
package com.bratanor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView: it takes the height of all its rows, for use inside a scrolling parent.
 */
public class SureListView extends ListView {

	public SureListView(Context context) {
		super(context);
	}

	public SureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SureListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its size in the low 30 bits, so shifting right by 2 keeps the size
		// out of the two mode bits; with AT_MOST at that size, ListView measures to the sum of its
		// rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
