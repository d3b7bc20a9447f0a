/*
 * One recorded segment with second-based and formatted start and end strings; getTottime derives
 * its length from the second-based pair.
 */
package cn.com.zalrifen.decoration.domain;

/**一段连续的录像：begintime/endtime 为秒数，begindatetime/enddatetime 为 yyyy-MM-dd HH:mm:ss**/
public class TimeBucket {
	public String begintime, endtime, begindatetime, enddatetime;

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setBegindatetime(String begindatetime) {
		this.begindatetime = begindatetime;
	}

	public void setEnddatetime(String enddatetime) {
		this.enddatetime = enddatetime;
	}

	/** 时长（秒） */
	public long getTottime() {
		// Parses both strings on every call, so a null or non-numeric value throws; for example,
		// begintime "100" and endtime "160" give 60.
		return Long.parseLong(endtime) - Long.parseLong(begintime);
	}
}
