package com.evrotia.app.gzrffc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrotia.app.gzrffc.bean.CellBean;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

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
}
