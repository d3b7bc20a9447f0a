/*
 * One row of a recent-contacts list, holding the other user's ID, name, and local and server
 * avatar paths. It also holds the last message with its time, ID, target user and byte type, plus
 * badge entries. getLastTime converts the stored slash-separated time to a dash-separated one on
 * each read, without changing the field.
 */
package cn.com.zalrifen.decoration.domain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * ClassName: RecentContact <br/> 
 * 最近联系人
 */
public class RecentContact {
	/**
	 * Created empty on first read through getDomains, so callers may add to the returned list
	 * directly.
	 */
	private ArrayList<NotifacationDomain> domains;
	private int userID;
	private String name;
	private String headPathLocation;
	private String headPathServer;
	private String lastMsg;
	private String lastTime;
	private int lastMsgID;
	private int toUserID;
	private byte msgType;
	
	public ArrayList<NotifacationDomain> getDomains() {
		if (domains==null) {
			domains = new ArrayList<NotifacationDomain>();
		}
		return domains;
	}
	
	public void setDomains(ArrayList<NotifacationDomain> domains) {
		this.domains = domains;
	}
	@Override
	public String toString() {
		return "userID=" + userID + ",name=" + name + ",headPathLocation=" + headPathLocation
				+ ",headPathServer=" + headPathServer + ",lastMsg=" + lastMsg+ ",lastTime=" + lastTime+ ",lastMsgID=" + ",toUserID=" + ",msgType="+msgType;
	}
	/**
	 * The badge list is not set here and stays null until getDomains or setDomains is called.
	 */
	public RecentContact(int userID, String name, String headPathLocation,
			String headPathServer, String lastMsg, String lastTime, int lastMsgID,int toUserID,byte msgType) {
		super();
		this.userID = userID;
		this.name = name;
		this.headPathLocation = headPathLocation;
		this.headPathServer = headPathServer;
		this.lastMsg = lastMsg;
		this.lastTime = lastTime;
		this.lastMsgID = lastMsgID;
		this.toUserID = toUserID;
		this.msgType = msgType;
	}
	public byte getMsgType() {
		return msgType;
	}
	public void setMsgType(byte msgType) {
		this.msgType = msgType;
	}
	public int getLastMsgID() {
		return lastMsgID;
	}
	public void setLastMsgID(int lastMsgID) {
		this.lastMsgID = lastMsgID;
	}
	public int getToUserID() {
		return toUserID;
	}
	public void setToUserID(int toUserID) {
		this.toUserID = toUserID;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHeadPathLocation() {
		return headPathLocation;
	}
	public void setHeadPathLocation(String headPathLocation) {
		this.headPathLocation = headPathLocation;
	}
	public String getHeadPathServer() {
		return headPathServer;
	}
	public void setHeadPathServer(String headPathServer) {
		this.headPathServer = headPathServer;
	}
	public String getLastMsg() {
		return lastMsg;
	}
	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}
	public String getLastTime() {
		String lastChatTime = lastTime;
		// Parses with the yyyy/MM/dd HH:mm:ss pattern and reformats as yyyy-MM-dd HH:mm:ss, so
		// only the separators in the date part change.
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			Date dateFormat = formatter.parse(lastTime);
			SimpleDateFormat f = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			lastChatTime = f.format(dateFormat);
		} catch (ParseException e) {
			lastChatTime = lastTime;
		}
		return lastChatTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	
}
