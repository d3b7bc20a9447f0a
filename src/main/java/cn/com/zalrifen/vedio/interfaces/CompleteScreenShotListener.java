/*
 * Single-method callback that the player side calls once per finished screenshot.
 */
package cn.com.zalrifen.vedio.interfaces;

/** 截图完成: path 为保存的文件, 空串表示刷新了通道缩略图 */
public interface CompleteScreenShotListener {
	void hadScreenShot(String path);
}
