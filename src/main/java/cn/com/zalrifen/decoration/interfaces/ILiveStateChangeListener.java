/*
 * Listener with a single argument-free playback notification method.
 */
package cn.com.zalrifen.decoration.interfaces;

public interface ILiveStateChangeListener {
	/**
	 * 私有控制用
	 */
	public void nofityPlay();

}
