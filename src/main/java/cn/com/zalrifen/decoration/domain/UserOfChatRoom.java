/*
 * A chat-room member with an ID, a type, an avatar ID, a nickname, a manager flag and two avatar
 * strings. getHead turns a stored relative avatar path into a full address on each read. The
 * stored value and getHeadLocation stay as given.
 */
package cn.com.zalrifen.decoration.domain;

public class UserOfChatRoom {
	private int userID,userType,headID;
	private String nickName;
	private boolean isManager;
	private String HeadLocation,Head;
	public UserOfChatRoom() {
	}
	public UserOfChatRoom(int userID, int userType, int headID,
			String nickName, boolean isManager, String headLocation, String head) {
		this.userID = userID;
		this.userType = userType;
		this.headID = headID;
		this.nickName = nickName;
		this.isManager = isManager;
		HeadLocation = headLocation;
		Head = head;
	}
	/**
	 * Null and any value starting with http, https included, are returned unchanged. Anything else
	 * gets Const.HOSTIP_WS prepended, so a stored path p comes back as HOSTIP_WS + p while the
	 * field keeps p.
	 */
	public String getHead() {
		// 相对路径补全为服务器地址
		if (Head!=null&&!Head.startsWith("http")) {
			return cn.com.zalrifen.decoration.server.Const.HOSTIP_WS+Head;
		}
		return Head;
	}
	public void setHead(String head) {
		Head = head;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getHeadID() {
		return headID;
	}
	public void setHeadID(int headID) {
		this.headID = headID;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public boolean isManager() {
		return isManager;
	}
	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}
	public String getHeadLocation() {
		return HeadLocation;
	}
	public void setHeadLocation(String headLocation) {
		HeadLocation = headLocation;
	}
	
}
