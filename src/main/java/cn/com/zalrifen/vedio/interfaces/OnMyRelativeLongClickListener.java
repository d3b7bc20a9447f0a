/*
 * Callback with no arguments, invoked when the video is long-pressed.
 */
package cn.com.zalrifen.vedio.interfaces;

/** 长按视频 */
public interface OnMyRelativeLongClickListener {
	void OnLongClick();
}
