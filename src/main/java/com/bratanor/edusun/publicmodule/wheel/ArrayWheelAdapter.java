/*
 * Wheel adapter over an array that turns items into text with toString. A null array counts as
 * empty, and out-of-range or null items come back as null.
 */
package com.bratanor.edusun.publicmodule.wheel;

/**
 * 数组数据的滚轮适配器。
 *
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T items[];	// 显示的数据

	public ArrayWheelAdapter(T items[]) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public String getItem(int index) {
		if (items != null && index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	/**
	 * Length of the longest item text, which WheelView.onMeasure uses for its width; null items
	 * count as 0.
	 */
	@Override
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = getItem(i);
			if (item != null && item.length() > max) {
				max = item.length();
			}
		}
		return max;
	}
}
