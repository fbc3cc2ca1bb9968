/*
 * Pair of callbacks, each given the WheelView, marking the start and the end of a scroll.
 */
package com.bratanor.edusun.publicmodule.wheel;

/**
 * 鼠标滚动事件的监听器。
 * 
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);	// 滚动开始时被调用。
	void onScrollingFinished(WheelView wheel);	// 滚动完成时被调用。
}
