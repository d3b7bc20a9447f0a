/*
 * A serializable badge entry that ties a project item ID, a notice ID and a notification type to
 * an int of user data and a TS string. isOneNotifacation decides whether two entries name the same
 * badge by item, type and notice, ignoring user data and TS.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;

/**
 * 角标
 */
public class NotifacationDomain implements Serializable{
	/**
	 * 私聊
	 */
	public static final String PRIVATECHAT = "chat_MaxID";
	private static final long serialVersionUID = 1L;
	private int ItemID,NoticeID;
	private int userData;
	
	public int getUserData() {
		return userData;
	}
	public void setUserData(int userData) {
		this.userData = userData;
	}
	@Override
	public String toString() {
		return "ItemID=" + ItemID + ",NoticeID=" + NoticeID + ",typeNotifacation="
				+ typeNotifacation+ ",userData=" + userData;
	}
	/**
	 * 判断二者是否相等
	 * @param domain
	 * @param domain2
	 * @return
	 */
	public boolean isOneNotifacation(NotifacationDomain domain,NotifacationDomain domain2) {
		// Reads only the two arguments, and the instance it is called on plays no part. Both must
		// be non-null. Enum types are compared by identity, so two entries that both have a null
		// type also match.
		boolean result = false;
		if (domain.ItemID == domain2.getItemID() && domain.getTypeNotifacation()==domain2.getTypeNotifacation() && domain.getNoticeID()==domain2.getNoticeID()) {
			result = true;
		}
		return result;
	}
	private String TS;
	/**
	 * 获取类型
	 * @return
	 */
	public TYPE_NOTIFACATION getTypeNotifacation() {
		return typeNotifacation;
	}
	/**
	 * 设置类型
	 * @param typeNotifacation
	 */
	public void setTypeNotifacation(TYPE_NOTIFACATION typeNotifacation) {
		this.typeNotifacation = typeNotifacation;
	}
	private TYPE_NOTIFACATION typeNotifacation;
	/**
	 * 
	 * @param itemID
	 * @param noticeID
	 * @param typeNotifacation
	 * @param userData
	 */
	public NotifacationDomain(int itemID, int noticeID, TYPE_NOTIFACATION typeNotifacation,int userData) {
		super();
		ItemID = itemID;
		NoticeID = noticeID;
		this.typeNotifacation = typeNotifacation;
		this.userData = userData;
	}
	
	/**
	 * Leaves both IDs and the user data at 0, and the type and TS at null.
	 */
	public NotifacationDomain() {
		super();
	}
	public int getItemID() {
		return ItemID;
	}
	public void setItemID(int itemID) {
		this.ItemID = itemID;
	}
	public int getNoticeID() {
		return NoticeID;
	}
	public void setNoticeID(int noticeID) {
		this.NoticeID = noticeID;
	}
	public String getTS() {
		return TS;
	}
	public void setTS(String tS) {
		TS = tS;
	}
	public enum TYPE_NOTIFACATION{
		/**
		 * 项目聊天组讯息
		 */
		CHAT_PROJECT_CHATGROUP,
		/**
		 * 项目私聊
		 */
		CHAT_PROJECT_PRIVATE,
		/**
		 * 项目公聊
		 */
		CHAT_PROJECT_PUBLIC,
		/**
		 * 客户私聊
		 */
		CHAT_ALL_PRIVATE,
		/**
		 * 面向客户的动态讯息
		 */
		POST_PRIVATE,
		/**
		 * 面向施工方的动态讯息
		 */
		POST_PUBLIC,
		GET_NEW_CHAT
	}
	
}
