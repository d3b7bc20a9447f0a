package cn.com.zalrifen.decoration.interfaces;

/**
 * Callbacks raised while a stream is pulled, decoded and rendered. Not all of them arrive on the
 * UI thread.
 */
public interface IEliumStreamListener {

	/**
	 * 当需要解码数据时会回调此接口
	 * 
	 * @param Data
	 *            没有解码的原始数据
	 * @return 是否解析数据成功
	 */
	public boolean onDecodeVideoFrame(byte[] Data);

	/**
	 * 当需要渲染数据时会回调此接口
	 * 
	 */
	public boolean onRenderVideoFrame();

	/**
	 * 视频开始播放
	 * 
	 * @param width
	 * @param height
	 */
	public void onVideoStart(int width, int height, int videoStandard);

	/**
	 * 当接收到没有处理过的音频数据时回调此接口
	 * 
	 * @param data
	 *            原始音频数据
	 * @param channel
	 *            通道
	 * @param samplebit
	 */
	public void onGetAudioFrame(byte[] data, int channel, int samplebit);

	/**
	 * 当接收到的数据不符合标准时回调此接口
	 * 
	 * @param type
	 *            当前接收到的数据类型
	 */
	public void onGetUnknowData(int type);

	/**
	 * 当取数据出现错误时会回调此接口
	 * 
	 * @param errCode
	 *            错误类型
	 */
	public void onRecvDataFail(ERROR errCode);

	/**
	 * 当拉流收到拉流结束通知时, 回调此接口
	 */
	public void onRecvStopNotify();

	/**
	 * <pre>
	 * 视频连接LiveServer回复,
	 * 该回调不在UI线程所以不能直接修改UI!
	 * 该回调接口一般只用于判断和显示视频连接状况。
	 * 
	 * @param isOK
	 * true: LiveServer回复视频连接应答消息成功
	 * false: LiveServer回复视频连接应答消息不成功
	 * @param streamType
	 * 流类型，0代表视频+音频流，1代表视频流
	 * 
	 * </pre>
	 */
	public void onConnectServerResponse(boolean isOK, int streamType);

	/**
	 * 清除解码函数和撤销解码函数信息
	 */
	public void onClear();

	/**
	 * 
	 * 生命线程开始工作
	 * 
	 */
	public void onReady();

	/**
	 * A member type of an interface, so it is implicitly public and static. Its values are passed
	 * to onRecvDataFail.
	 */
	enum ERROR {
		READ_HEAD_FAIL, READ_AVC_HEAD_FAIL, READ_AUDIO_DATA_FAIL, READ_VIDEO_DATA_FAIL, TIME_OUT
	}
}
