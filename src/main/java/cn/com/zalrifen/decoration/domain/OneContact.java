/*
 * Standalone reply holding a result code, a message and one Contact, kept in a field named Member.
 */
package cn.com.zalrifen.decoration.domain;

/**返回一个联系人的应答**/
public class OneContact {
	private int ResultCode;
	private String Message;
	private Contact Member;

	public int getResultCode() {
		return ResultCode;
	}

	public String getMessage() {
		return Message;
	}

	public Contact getMember() {
		return Member;
	}
}
