/*
 * Adds alternate accessor names to Contact: getUserName/setUserName forward to the username
 * accessors and isChecked forwards to isChoice, so both names share one value.
 */
package cn.com.zalrifen.decoration.domain;

/**成员详情（MemberInfo），即联系人加上用户名和选中状态的别名**/
public class Member extends Contact {
	private static final long serialVersionUID = 1L;

	public String getUserName() {
		return getUsername();
	}

	public void setUserName(String userName) {
		setUsername(userName);
	}

	public boolean isChecked() {
		return isChoice();
	}
}
