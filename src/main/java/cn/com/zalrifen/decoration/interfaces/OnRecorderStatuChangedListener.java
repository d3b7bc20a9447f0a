package cn.com.zalrifen.decoration.interfaces;

/**
 * <p>
 * 录音回调接口
 * </p>
 */
public interface OnRecorderStatuChangedListener {


	/**
	 * Receives one of the four RECORDER_STATU values on each change of recorder state.
	 */
	void recorderStatuChange(RECORDER_STATU recordStatu);

	/**
	 * <p>
	 * Title: RECORDER_STATU<br>
	 * //正常，准备，录音中，释放<br>
	 * </p>
	 * 
	 */
	public enum RECORDER_STATU {
		NORMAL, PREPARE, RECORDERING, STOP
	}
}
