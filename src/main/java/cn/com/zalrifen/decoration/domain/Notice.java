/*
 * A serializable notice record holding a title, content, creation date, creator, review and image
 * counts, and attached images. The creator and the image list are created on first read, so
 * getUser and getImages never return null. getMember reads the same creator field without that
 * step.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class Notice implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 项目公告
	 */
	private int NoticeID;
	private String Title,Content;
	private String CreationDate;
	/**
	 * 创建者
	 */
	private Contact User;
	private int ReviewCount;
	private int ImageCount;
	private ArrayList<NoticeImages> Images;
	/**
	 * 创建一个新公告
	 * @param title
	 * @param content
	 * @param reviewCount
	 */
	public Notice(String title, String content,int reviewCount) {
		// Only title, content and review count are set here. The ID and image count stay 0, and
		// the date, creator and images stay null until set.
		Title = title;
		Content = content;
		ReviewCount = reviewCount;
	}
	public Notice() {
	}
	public Contact getUser() {
		// An empty Contact is stored on first read, so changes made through the returned object
		// stay with this notice.
		if (User==null) {
			User = new Contact();
		}
		return User;
	}
	public void setUser(Contact user) {
		User = user;
	}
	public int getImageCount() {
		return ImageCount;
	}
	public void setImageCount(int imageCount) {
		ImageCount = imageCount;
	}
	public int getReviewCount() {
		return ReviewCount;
	}
	public void setReviewCount(int reviewCount) {
		ReviewCount = reviewCount;
	}
	public ArrayList<NoticeImages> getImages() {
		// The new list is kept in the field, so callers can add to the returned list directly.
		if (Images==null) {
			Images = new ArrayList<NoticeImages>();
		}
		return Images;
	}
	public void setImages(ArrayList<NoticeImages> images) {
		Images = images;
	}
	@Override
	public String toString() {
		return "NoticeID=" + NoticeID + ",Title=" + Title + ",Content=" + Content;
	}
	
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		this.Content = content;
	}
	public int getNoticeID() {
		return NoticeID;
	}
	public void setNoticeID(int noticeID) {
		this.NoticeID = noticeID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		this.Title = title;
	}
	public String getCreationDate() {
		return CreationDate;
	}
	public void setCreationDate(String creationDate) {
		CreationDate = creationDate;
	}
	/**
	 * Unlike getUser, this returns null when no creator has been set, though both read and write
	 * the same field.
	 */
	public Contact getMember() {
		return User;
	}
	public void setMember(Contact member) {
		User = member;
	}
	
}
