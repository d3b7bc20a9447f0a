/*
 * A contractor as a name and ID pair; the constructor takes the name first and passes both on in
 * base order.
 */
package cn.com.zalrifen.decoration.domain;

/**项目责任人**/
public class Contractor extends DoMainNameAndID {
	private static final long serialVersionUID = 1L;

	public Contractor(String name, int userID) {
		super(userID, name);
	}
}
