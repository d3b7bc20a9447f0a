/*
 * Single callback reporting the status as an int code.
 */
package cn.com.zalrifen.vedio.interfaces;

/** 云台状态: -1 不可用, 0 打开, 1 关闭 */
public interface PTZStatuChangeListener {
	void getPTZStatu(int statu);
}
