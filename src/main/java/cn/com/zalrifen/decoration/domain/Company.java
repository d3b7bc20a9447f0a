/*
 * A company as an ID and name pair; unlike Contractor and Handler, its constructor takes the ID
 * first.
 */
package cn.com.zalrifen.decoration.domain;

/**公司**/
public class Company extends DoMainNameAndID {
	private static final long serialVersionUID = 1L;

	public Company(int userID, String name) {
		super(userID, name);
	}
}
