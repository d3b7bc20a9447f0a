/*
 * Image entry of a notice: Images plus a NoticeImageID that is only read here; the one-argument
 * constructor hands the thumbnail location to Images.
 */
package cn.com.zalrifen.decoration.domain;

/**公告图片**/
public class NoticeImages extends Images {
	private static final long serialVersionUID = 1L;
	private int NoticeImageID;

	public NoticeImages() {
	}

	public NoticeImages(String thumbUrlLocation) {
		super(thumbUrlLocation);
	}

	public int getNoticeImageID() {
		return NoticeImageID;
	}
}
