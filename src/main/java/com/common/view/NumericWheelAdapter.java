/*
 * Describes a wheel's numeric items as the range minValue..maxValue, and turns a zero-based
 * position into display text by formatting minValue plus that position.
 */
package com.common.view;

/** 滚轮的数字项: min..max, 按 format 显示 */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		// Both ends are included, so a range of 1..12 gives 12 items; when maxValue is below
		// minValue the count is zero or negative.
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		// A position outside 0..count-1 returns null instead of formatting a value outside the
		// range.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format(format, minValue + index);
	}
}
