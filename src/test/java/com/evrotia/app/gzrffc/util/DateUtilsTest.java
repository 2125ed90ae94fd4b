package com.evrotia.app.gzrffc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrotia.app.gzrffc.bean.CellBean;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void monthCellsRunInSixWholeWeeksFromSunday() {
		// 2014-05-01 is a Thursday
		ArrayList<CellBean> cells = DateUtils.getAllDays(new DateTime("2014-05-15"));

		assertEquals(42, cells.size());
		assertEquals("2014-04-27", cells.get(0).date);
		assertFalse(cells.get(0).currentMonth);
		assertEquals("2014-05-01", cells.get(4).date);
		assertEquals("1", cells.get(4).day);
		assertTrue(cells.get(4).currentMonth);
		assertEquals("2014-05-31", cells.get(34).date);
		assertTrue(cells.get(34).currentMonth);
		assertEquals("2014-06-01", cells.get(35).date);
		assertFalse(cells.get(35).currentMonth);
		assertEquals("2014-06-07", cells.get(41).date);
	}

	@Test
	public void millisFromNowCountsDownToTheKickoff() {
		String pattern = "yyyy-MM-dd HH:mm:ss";
		String kickoff = new SimpleDateFormat(pattern, Locale.CHINA)
				.format(new Date(System.currentTimeMillis() + 2 * 60 * 60 * 1000L));

		long millis = DateUtils.getMillisFromNow(kickoff, pattern);

		// the formatted time drops the milliseconds
		assertTrue(millis > 2 * 60 * 60 * 1000L - 2000 && millis <= 2 * 60 * 60 * 1000L);
	}
}
