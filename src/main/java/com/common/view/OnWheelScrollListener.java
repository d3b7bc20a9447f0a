/*
 * Callbacks that WheelView sends when a touch on the wheel starts and when it ends.
 */
package com.common.view;

/** 滚轮开始与结束滚动 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
