/*
 * Base for server replies that carry only a result code and message; subclasses add their payload
 * fields to it.
 */
package cn.com.zalrifen.decoration.domain;

/**只有响应码和消息的应答**/
public class JustCodeMassage {
	protected int ResultCode;
	protected String Message;

	public int getResultCode() {
		return ResultCode;
	}

	public String getMessage() {
		return Message;
	}
}
