/*
 * Fetches one day's recordings for a device channel by sending a LIST command to the device's
 * stream server, then turns each record line into a VideoInfo.
 */
package cn.com.zalrifen.vedio.replaybyoldprocotol;

import cn.com.zalrifen.vedio.CamCommand;
import cn.com.zalrifen.vedio.DeviceInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/** 一天的录像列表 */
public class VideoList {

	/** 一段录像: 起止时间的秒数与 yyyy-MM-dd HH:mm:ss 文本 */
	public static class VideoInfo {
		public String begintime;
		public String endtime;
		public String begindatetime;
		public String enddatetime;
	}

	/** 取设备某通道在 day (yyyy-MM-dd) 的录像, 按开始时间排序; 服务器拒绝时为 null */
	public static Vector<VideoInfo> getVideoList(DeviceInfo dev, int channel, String day) throws IOException {
		// The request is the shared command prefix followed by the day as its last word.
		Vector<String> reply = CamCommand.send(dev.RSIP, dev.RSPort, CamCommand.line("LIST", dev, channel) + " " + day);
		if (!CamCommand.ok(reply)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Vector<VideoInfo> list = new Vector<VideoInfo>();
		// Index 0 is the status line; each later line holds two epoch-second values separated by a
		// space, kept as text and also formatted in the default time zone.
		for (int i = 1; i < reply.size(); i++) {
			String[] be = reply.get(i).trim().split(" ");
			VideoInfo info = new VideoInfo();
			info.begintime = be[0];
			info.endtime = be[1];
			// Seconds are multiplied by 1000 because Date takes milliseconds.
			info.begindatetime = format.format(new Date(Long.parseLong(be[0]) * 1000));
			info.enddatetime = format.format(new Date(Long.parseLong(be[1]) * 1000));
			list.add(info);
		}
		return list;
	}
}
