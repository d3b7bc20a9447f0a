/*
 * A handler as a name and ID pair, with a no-argument constructor and one taking the name, then
 * the user ID.
 */
package cn.com.zalrifen.decoration.domain;

/**项目经办人**/
public class Handler extends DoMainNameAndID {
	private static final long serialVersionUID = 1L;

	public Handler() {
	}

	public Handler(String name, int userID) {
		super(userID, name);
	}
}
