/*
 * Response carrying a list of notices or replies, adding that list to the base response class.
 */
package cn.com.zalrifen.decoration.domain;

import java.util.ArrayList;

/**公告（或回复）列表的应答**/
public class AllNotices extends JustCodeMassage {
	private ArrayList<Notice> Notices;

	public ArrayList<Notice> getNotices() {
		return Notices;
	}

	public void setNotices(ArrayList<Notice> notices) {
		Notices = notices;
	}
}
