/*
 * Reply to an image upload, carrying a session ID and the stored image URL.
 */
package cn.com.zalrifen.decoration.domain;

/**上传视频首帧图片的应答：会话ID和图片地址**/
public class UploadImage extends JustCodeMassage {
	private String SessionID, ImageUrl;

	public String getSessionID() {
		return SessionID;
	}

	public String getImageUrl() {
		return ImageUrl;
	}
}
