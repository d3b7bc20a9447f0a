package cn.com.zalrifen.vedio;

/**
 * <p>Description: <p> 该接口是一个实时视频回调接口,可以取视频的数据以及音频的数据.
 */
public interface IEliumStreamListener {

	/**
	 * 
	 * @param width 宽
	 * @param height 高
	 * @param codecType 0表示h264解码,1表示其他格式.
	 */
	void onVideoStart(int width, int height, int codecType);

	/**
	 * 所有初始化全部完成 
	 */
	void onReady();

	/**
	 * 解码数据
	 * @param data 数据帧
	 * @return true;
	 */
	boolean onDecodeVideoFrame(byte[] data);

	/**
	 * 音频数据读取
	 * @param buf data
	 * @param offset 前面跳过的字节数
	 * @param size  读取长度
	 */
	void onGetAudioFrame(byte[] buf, int offset, int size);

	/**
	 * 渲染数据
	 * @return true
	 */
	boolean onRenderVideoFrame();

	/**
	 * 视频流停止时回调
	 */
	void onRecvStopNotify();

	/**
	 * 清空缓冲
	 */
	void onClear();

	/**
	 * 获取未知数据
	 * @param size 长度
	 */
	void onGetUnknowData(int size);

	/**
	 * 连接服务器返回
	 * @param result 返回值
	 * @param status 连接状态
	 */
	void onConnectServerResponse(boolean result, int status);

	/**
	 * 接收数据错误
	 */
	void onRecvDataFail(ERROR error);

	/**
	 * 
	 *<p>Description:接受数据异常类型 <p> 
	 */
	public enum ERROR {

		/**
		 * 读取头信息错误
		 */
		READ_HEAD_FAIL,
		/**
		 * 读取AVC信息错误
		 */
		READ_AVC_HEAD_FAIL,
		/**
		 * 读取音频数据错误
		 */
		READ_AUDIO_DATA_FAIL,
		/**
		 * 读取视频数据错误
		 */
		READ_VIDEO_DATA_FAIL,
		/**
		 * 响应超时
		 */
		TIME_OUT
	}

	
}
