package cn.com.zalrifen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class UtilsTimeTest {

	@Test
	public void dayOffsetGivesCompactDate() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals("20150228", UtilsTime.getDateByString(f.parse("2015-03-01 10:00:00"), -1));
		assertEquals("20160229", UtilsTime.getDateByString(f.parse("2016-02-27 23:59:59"), 2));
		assertEquals("20150301", UtilsTime.getDateByString(f.parse("2015-03-01 00:00:00"), 0));
	}

	@Test
	public void replayEndIsSecondsAfterStart() {
		assertEquals("20150308093500", UtilsTime.howLongAfterBySecond("20150308093000", 300));
		assertEquals("20160101000005", UtilsTime.howLongAfterBySecond("20151231235950", 15));
		assertNull(UtilsTime.howLongAfterBySecond("2015-03-08", 300));
	}
}
