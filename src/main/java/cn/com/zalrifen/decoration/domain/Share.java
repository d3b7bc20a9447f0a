/*
 * Reply carrying a video share URL alongside the inherited code and message.
 */
package cn.com.zalrifen.decoration.domain;

/**视频分享地址的应答**/
public class Share extends JustCodeMassage {
	private String ShareUrl;

	public String getShareUrl() {
		return ShareUrl;
	}
}
