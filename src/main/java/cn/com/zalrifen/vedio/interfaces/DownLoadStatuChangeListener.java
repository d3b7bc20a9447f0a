/*
 * Single callback reporting the download status as an int code.
 */
package cn.com.zalrifen.vedio.interfaces;

/** 下载状态: -1 不可用, 0 空闲, 1 录制/下载中, 3 完成 */
public interface DownLoadStatuChangeListener {
	void getCurDownLoadStatu(int statu);
}
