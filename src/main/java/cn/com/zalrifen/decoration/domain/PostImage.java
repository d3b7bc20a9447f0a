/*
 * An image attached to a post, holding an ID, two strings named for showing and for sending, and a
 * TYPE_POSTIMAGE that tells which of three roles it is used in.
 */
package cn.com.zalrifen.decoration.domain;

/**
 * 
 * ClassName: PostImage <br/> 
 * 动态图片<br/>
 */
public class PostImage {
	private int ImageID;
	private String ToShow,ToSend;
	/**
	 * This is the only constructor, so every instance starts with all four values. There is no
	 * no-argument form.
	 */
	public PostImage(int imageID, String toShow, String toSend,TYPE_POSTIMAGE postimageType) {
		ImageID = imageID;
		ToShow = toShow;
		ToSend = toSend;
		this.postimageType = postimageType;
	}
	public int getImageID() {
		return ImageID;
	}
	public void setImageID(int imageID) {
		ImageID = imageID;
	}
	public String getToShow() {
		return ToShow;
	}
	public void setToShow(String toShow) {
		ToShow = toShow;
	}
	public String getToSend() {
		return ToSend;
	}
	public void setToSend(String toSend) {
		ToSend = toSend;
	}
	/**
	 * 动态图片类型
	 */
	public enum TYPE_POSTIMAGE{
		/**
		 * 用于KYE_POST
		 */
		POST,
		/**
		 * 用于KEY_PIC,带删除按钮
		 */
		PIC,
		/**
		 * 查看Post用
		 */
		PHOTO}
	private TYPE_POSTIMAGE postimageType;

	/**
	 * 获取类型
	 * @return
	 */
	public TYPE_POSTIMAGE getPostimageType() {
		return postimageType;
	}
	/**
	 * 设置类型
	 * @param postimageType
	 */
	public void setPostimageType(TYPE_POSTIMAGE postimageType) {
		this.postimageType = postimageType;
	}
	
}
