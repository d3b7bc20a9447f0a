/*
 * Reports a play error as a numeric code and message together with the device index.
 */
package cn.com.zalrifen.vedio.interfaces;

/** 播放出错: index 为设备序号 */
public interface OnVediplayErrorListener {
	void getError(int index, int errorCode, String msg);
}
