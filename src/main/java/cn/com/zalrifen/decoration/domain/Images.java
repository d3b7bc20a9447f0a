/*
 * Serializable set of image addresses: a full image and a thumbnail, each with a server URL and a
 * local location. The fields are protected, so subclasses such as ChatRoomImages set them
 * directly.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;

/**图片**/
public class Images implements Serializable {

	private static final long serialVersionUID = 1L;
	protected String Url,UrlLocation,ThumbUrl,ThumbUrlLocation;

	public Images() {
		
	}
	
	/**
	 * The argument goes to ThumbUrlLocation, not UrlLocation.
	 */
	public Images(String UrlLocation) {
		this.ThumbUrlLocation = UrlLocation;
	}
	
	
	public String getUrl() {
			// A relative URL is appended straight to HOSTIP_WS with no separator added, so
			// "/img/1.jpg" becomes HOSTIP_WS + "/img/1.jpg"; getThumbUrl does the same.
			if (Url!=null && !Url.startsWith("http"))
				return cn.com.zalrifen.decoration.server.Const.HOSTIP_WS + Url;
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getUrlLocation() {
		return UrlLocation;
	}

	public void setUrlLocation(String urlLocation) {
		UrlLocation = urlLocation;
	}
	
	public String getThumbUrl() {
		if (ThumbUrl!=null && !ThumbUrl.startsWith("http"))
				return cn.com.zalrifen.decoration.server.Const.HOSTIP_WS + ThumbUrl;
		return ThumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		ThumbUrl = thumbUrl;
	}

	public String getThumbUrlLocation() {
		return ThumbUrlLocation;
	}

	public void setThumbUrlLocation(String thumbUrlLocation) {
		ThumbUrlLocation = thumbUrlLocation;
	}
	
	
}
