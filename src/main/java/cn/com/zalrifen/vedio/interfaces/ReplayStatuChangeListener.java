/*
 * Reports replay status along with a progress value that matters only while playing.
 */
package cn.com.zalrifen.vedio.interfaces;

/** 回放状态: 1 播放中(percent 进度), 0 停止 */
public interface ReplayStatuChangeListener {
	void getCurReplayStatu(int statu, int percent);
}
