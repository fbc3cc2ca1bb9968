/*
 * Callback that receives a WheelView together with its previous and new integer values.
 */
package com.bratanor.edusun.publicmodule.wheel;

/**
 * 滚动条事件的高层监听器.
 * 
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);	// 当前的值改变后被调用。
}
