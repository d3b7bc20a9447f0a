/*
 * Image reference for a chat message that keeps the message id and sender id, and stores the
 * thumbnail location in the inherited ThumbUrlLocation field.
 */
package cn.com.zalrifen.decoration.domain;

import cn.com.zalrifen.decoration.MyApplication;

import java.io.Serializable;

/**聊天图片**/
public class ChatRoomImages  extends Images implements Serializable{
private static final long serialVersionUID = 1L;
	private int MsgID;
	private int UserID;
	public ChatRoomImages(int MsgID,int UserID,String smallPicLocaioton) {
		this.ThumbUrlLocation = smallPicLocaioton;
		this.MsgID = MsgID;
		this.UserID = UserID;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	
	/**
	 * Chat room type and CSID are not stored here; they are read from MyApplication.user on each
	 * call, so they follow the current user rather than this object.
	 */
	public int getChatRoomType() {
		return MyApplication.user.getChatRoomType();
	}
	
	public int getCSID() {
		return MyApplication.user.getCSID();
	}
	
	public int getMsgID() {
		return MsgID;
	}
	public void setMsgID(int msgID) {
		MsgID = msgID;
	}

}
