/*
 * Reply returning one Notice, plus the inherited result code and message.
 */
package cn.com.zalrifen.decoration.domain;

/**发帖或编辑后返回的公告**/
public class OneNotice extends JustCodeMassage {
	private Notice Notice;

	public Notice getNotice() {
		return Notice;
	}
}
