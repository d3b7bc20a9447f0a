/*
 * A serializable user ID and name pair, extended by Company, Contractor and Handler and used by
 * ItemRecord for its creator. The no-argument constructor leaves the ID at 0 and the name null.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;

/**名称和ID（公司、负责人、创建者等）**/
public class DoMainNameAndID implements Serializable {
	private static final long serialVersionUID = 1L;
	private int UserID;
	private String Name;

	public DoMainNameAndID() {
	}

	public DoMainNameAndID(int userID, String name) {
		UserID = userID;
		Name = name;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
}
