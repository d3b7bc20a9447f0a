/*
 * Reply carrying one Notice alongside the inherited result code and message.
 */
package cn.com.zalrifen.decoration.domain;

/**公告详情的应答**/
public class NotifactionDetails extends JustCodeMassage {
	private Notice Notice;

	public Notice getNotice() {
		return Notice;
	}
}
