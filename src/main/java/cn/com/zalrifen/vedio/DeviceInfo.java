/*
 * A serializable record of one video device as filled from the device-list JSON, holding its
 * server addresses, codes and a vector of channel records. CamCommand.line reads id, code, acode
 * and a channel's port from it, and VideoList sends to RSIP and RSPort.
 */
package cn.com.zalrifen.vedio;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/** 一台视频设备及其通道 (ItemDeviceList 的 Devices 项) */
public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 通道缩略图所在目录的上级: 缩略图在 imagePath/images/ 下 */
	public static File imagePath;

	public String id;
	public String name;
	public String code;
	public String acode;
	public boolean canTalk;
	public Date expirationTime;
	public int bandWidth;
	public int store;
	/** 设备服务器 (通道在线检查) */
	public String ip;
	public String port;
	/** 流服务器 */
	public String RSIP;
	public String RSPort;
	/** 对讲服务器 */
	public String ASip;
	public String ASport;
	public String LanIP;
	public String px;
	public String py;
	public String groupID;
	public String deciveType;
	public boolean hasAlarm;
	public String MemberGroupIDs;
	/**
	 * Starts out empty and the parser only appends to it; positions in it are the channel indexes
	 * that CamCommand.line takes.
	 */
	public Vector<ChannelInfo> channels = new Vector<ChannelInfo>();

	/** 设备的一个通道 */
	public static class ChannelInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String name;
		public String channelport;
		public boolean hasPTZ;
		public boolean hasAudio;
		public String thumbsName;
		/** 在线检查结果, "200" 为在线 */
		public String result;
		public boolean isBufangOpen;
		public boolean isYidongOpen;
		public boolean isTantouOpen;

		@Override
		public String toString() {
			return id + ":" + name + "@" + channelport + "(" + result + ")";
		}
	}

	@Override
	public String toString() {
		// Each channel appears through its own toString as id:name@port(result).
		return "DeviceInfo[" + id + " " + name + " " + RSIP + ":" + RSPort + " " + channels + "]";
	}
}
