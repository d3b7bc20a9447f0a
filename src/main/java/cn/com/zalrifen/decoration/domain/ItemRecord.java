/*
 * A serializable consultation record with an ID, a title, begin and end times, a creation date and
 * content, plus a chat type and a creator name and ID pair. It is a plain bean with getters and
 * setters and does no validation.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;

/**会商记录**/
public class ItemRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private int ItemRecordID;
	/**
	 * Times and dates are kept as unparsed strings.
	 */
	private String Title, BeginTime, EndTime, CreationDate, Content;
	private ChatType chatType;
	private DoMainNameAndID creator;

	public int getItemRecordID() {
		return ItemRecordID;
	}

	public void setItemRecordID(int itemRecordID) {
		ItemRecordID = itemRecordID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getCreationDate() {
		return CreationDate;
	}

	public void setCreationDate(String creationDate) {
		CreationDate = creationDate;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public DoMainNameAndID getCreator() {
		return creator;
	}

	public void setCreator(DoMainNameAndID creator) {
		this.creator = creator;
	}
}
