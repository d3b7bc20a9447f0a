/*
 * Checks UtilsTime's date helpers on the plain JVM: shifting a date by whole days into yyyyMMdd,
 * adding seconds to a yyyyMMddHHmmss stamp, and the percentage of time passed between two stamps.
 * ELog's debug output is switched off around the one call that logs.
 */
package cn.com.zalrifen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class UtilsTimeTest {

	@Test
	public void dayOffsetGivesCompactDate() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Offsets cross month ends and leap days: one day before 2015-03-01 gives 20150228, and
		// two after 2016-02-27 gives 20160229. The time of day doesn't change the result.
		assertEquals("20150228", UtilsTime.getDateByString(f.parse("2015-03-01 10:00:00"), -1));
		assertEquals("20160229", UtilsTime.getDateByString(f.parse("2016-02-27 23:59:59"), 2));
		assertEquals("20150301", UtilsTime.getDateByString(f.parse("2015-03-01 00:00:00"), 0));
	}

	@Test
	public void replayEndIsSecondsAfterStart() {
		assertEquals("20150308093500", UtilsTime.howLongAfterBySecond("20150308093000", 300));
		// 20151231235950 plus 15 s carries through every field to 20160101000005. A stamp in
		// another format gives null.
		assertEquals("20160101000005", UtilsTime.howLongAfterBySecond("20151231235950", 15));
		assertNull(UtilsTime.howLongAfterBySecond("2015-03-08", 300));
	}

	@Test
	public void progressReadsNoonIn24HourForm() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis(), d = 24 * 3600 * 1000L;
		// Begin and end are noon two days before and two days after today, a 96-hour span with now
		// near 50%. If 12:00 were read on a 12-hour clock, both would move 12 hours earlier and
		// the result would rise by 12.5 points.
		String begin = day.format(new Date(now - 2 * d)) + " 12:00:00", end = day.format(new Date(now + 2 * d)) + " 12:00:00";
		long b = full.parse(begin).getTime(), e = full.parse(end).getTime();
		ELog.setDeBug(false); // android.util.Log needs Robolectric
		try {
			// A tolerance of one point absorbs the time that passes between reading now and the
			// call.
			assertEquals(100f * (now - b) / (e - b), UtilsTime.process(begin, end), 1);
		} finally {
			ELog.setDeBug(true);
		}
	}
}
