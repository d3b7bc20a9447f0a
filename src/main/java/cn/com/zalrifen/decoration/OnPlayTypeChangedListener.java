/*
 * Callback interface that hands a listener the current play type as a replay flag.
 */
package cn.com.zalrifen.decoration;

interface OnPlayTypeChangedListener
{
	/** 获得当前播放状态 */
	public void getCurPlayType(boolean isReplay);
}
