/*
 * A process-wide holder shared by the video screens. It keeps two device lists, the selected
 * device index and a channel number, and getCurDevice resolves the index against the current list.
 */
package cn.com.zalrifen.vedio;

/**
 * 视频库的共享数据: 全部设备, 当前显示的设备列表, 当前设备序号与通道序号
 */
public class DataForSqcto {
	private static DataForSqcto instance;
	/**
	 * Kept alongside mLoginInfo; getCurDevice reads only mLoginInfo.
	 */
	private LoginInfo mLoginInfo_ALL;
	private LoginInfo mLoginInfo;
	private int index;
	private int channalNum;

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls still get a
	 * single instance.
	 */
	public static synchronized DataForSqcto getInstance() {
		if (instance == null) {
			instance = new DataForSqcto();
		}
		return instance;
	}

	public LoginInfo getmLoginInfo_ALL() {
		return mLoginInfo_ALL;
	}

	public void setmLoginInfo_ALL(LoginInfo info) {
		mLoginInfo_ALL = info;
	}

	public LoginInfo getMloginInfo() {
		return mLoginInfo;
	}

	public void setmLoginInfo(LoginInfo info) {
		mLoginInfo = info;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getChannalNum() {
		return channalNum;
	}

	public void setChannalNum(int channalNum) {
		this.channalNum = channalNum;
	}

	/** 当前设备, 没有时为 null */
	public DeviceInfo getCurDevice() {
		LoginInfo info = mLoginInfo;
		// An index outside the current list, or a missing list, yields null instead of an
		// exception.
		if (info == null || info.devices == null || index < 0 || index >= info.devices.size()) {
			return null;
		}
		return info.devices.get(index);
	}
}
