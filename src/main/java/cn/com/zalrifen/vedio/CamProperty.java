/*
 * Holds the enum that chooses between live play and playback by time range.
 */
package cn.com.zalrifen.vedio;

/** 播放属性 */
public class CamProperty {
	/** 播放类型: 实时视频, 按时间段回放 */
	public enum TYPE_PLAY {
		REAL_TIME, REPLAY_LOCATION_NEWPROCOTOL
	}
}
