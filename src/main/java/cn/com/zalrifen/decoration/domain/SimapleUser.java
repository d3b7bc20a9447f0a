/*
 * Plain holder for a login remembered on the device: login name and password, a display userName,
 * and headLocation for the avatar. Nothing is validated or encoded here; values are stored exactly
 * as given.
 */
package cn.com.zalrifen.decoration.domain;

/**本机登录过的用户（登录名、密码、显示名、头像位置）**/
public class SimapleUser {
	private String name, password, userName, headLocation;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadLocation() {
		return headLocation;
	}

	public void setHeadLocation(String headLocation) {
		this.headLocation = headLocation;
	}
}
