/*
 * The two overloads tell the request stage from the accepted stage by whether an index is passed.
 */
package cn.com.zalrifen.vedio.interfaces;

/** 开始播放: startVedio() 发起请求时, startVedio(index) 服务器接受后 */
public interface OnStartVedioListener {
	void startVedio(int index);

	void startVedio();
}
