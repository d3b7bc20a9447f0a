/*
 * Single callback carrying one flag about the current stream's audio.
 */
package cn.com.zalrifen.vedio.interfaces;

/** 音频: isNull 为 true 表示当前流没有音频 */
public interface OnAudioChangeLinstener {
	void getCurVedio(boolean isNull);
}
