/*
 * Supplies a wheel's items as strings by index, along with their count and the length of the
 * longest text.
 */
package com.bratanor.edusun.publicmodule.wheel;

/**
 * 接口的适配器。
 *
 */
public interface WheelAdapter {

	public int getItemsCount();	// 获取当前的组件数。
	public String getItem(int index);	// 获取一个组件的Text 属性。
	public int getMaximumLength();	// 获取最大Text 属性的长度。
}
