/*
 * A plain record for one cell of the video list, meaning one channel of one device. It copies
 * device fields such as servers, codes and group, and adds the channel's number, id, thumbnail
 * name and result. All fields are public and hold Java's defaults until set.
 */
package cn.com.zalrifen.vedio;

import java.util.Date;

/** 视频列表的一格: 一台设备的一个通道 */
public class TerminalInfo {
	public String RSIP;
	public String RSPort;
	public String num;
	public String px;
	public String py;
	public String groupID;
	public String name;
	public String deviceName;
	public String id;
	public String ACode;
	public String Code;
	public int channalNum;
	public String ip;
	public String port;
	public String ASip;
	public String ASport;
	public String LanIP;
	public String result;
	public int channelID;
	public String thumbName;
	public String deviceType;
	public boolean hasAlarm;
	public String memberGroupsID;
	public Date expirationTime;
}
