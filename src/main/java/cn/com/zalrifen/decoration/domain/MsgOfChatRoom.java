/*
 * Chat message with a date, text, sender id, message id, sequence number, chat type byte and
 * delivery status. Unlike the domain classes around it, it is not Serializable.
 */
package cn.com.zalrifen.decoration.domain;

import cn.com.zalrifen.decoration.MyApplication;

/**聊天消息**/
public class MsgOfChatRoom {
	private String date, msg;
	private int userID,sqe,msgID;
	private Msg_Statu msg_Statu;
	private byte chatType;
	private boolean isMySend;
	
	public int getTotalSize() {
		return totalSize;
	}
	
	@Override
	public String toString() {
		return "msgID="+msgID+",msg="+msg;
	}
	
	/**
	 * Adds to the running total instead of replacing it: calls with 100 and then 50 leave
	 * totalSize at 150.
	 */
	public void setTotalSize(int totalSize) {
		this.totalSize = this.totalSize+totalSize;
	}

	private int totalSize;
	
	public int getSqe() {
		return sqe;
	}

	public void setSqe(int sqe) {
		this.sqe = sqe;
	}

	public byte getChatType() {
		return chatType;
	}

	public void setChatType(byte chatType) {
		this.chatType = chatType;
	}

	public MsgOfChatRoom() {
		
	}
	
	/**
	 * The isMySend argument is stored, but isMySend() overwrites it on every call.
	 */
	public MsgOfChatRoom(String date,int userID,int msgID,byte chatType,String msg,Msg_Statu msg_Statu,boolean isMySend,int sqe) {
		this.date = date;
		this.userID = userID;
		this.sqe = sqe;
		this.msgID = msgID;
		this.chatType = chatType;
		this.msg = msg;
		this.msg_Statu = msg_Statu;
		this.isMySend = isMySend;
	}
	
	
	public boolean isMySend() {
		// Compares the sender id with MyApplication.user's id each time, so the result follows the
		// current user.
		if (this.userID==MyApplication.user.getUserID())
			isMySend = true;
		else
			isMySend = false;
		return isMySend;
	}

	/**聊天状态**/
	public Msg_Statu getMsg_Statu() {
		return msg_Statu;
	}

	public void setMsg_Statu(Msg_Statu msg_Statu) {
		this.msg_Statu = msg_Statu;
	}
	
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getMsgID() {
		return msgID;
	}
	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	//聊天状态
	public enum Msg_Statu {
		ERROR,//超时或不能发送
		ON_THE_WAY, //在路上
		ARRIVE //到达
	}
}
