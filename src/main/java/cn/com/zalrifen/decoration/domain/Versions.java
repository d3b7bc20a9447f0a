/*
 * Immutable, serializable record of one platform's latest version string and update URL, fixed by
 * the constructor and exposed only through getters.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;

/**各平台的最新版本及下载地址**/
public class Versions implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Platform, Version, UpdateUrl;

	public Versions(String platform, String version, String updateUrl) {
		Platform = platform;
		Version = version;
		UpdateUrl = updateUrl;
	}

	public String getPlatform() {
		return Platform;
	}

	public String getVersion() {
		return Version;
	}

	public String getUpdateUrl() {
		return UpdateUrl;
	}
}
