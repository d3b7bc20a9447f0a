/*
 * Callback with no arguments, invoked for a single tap on the video.
 */
package cn.com.zalrifen.vedio.interfaces;

/** 单击视频 */
public interface OnMyRelativeClickListener {
	void onClick();
}
