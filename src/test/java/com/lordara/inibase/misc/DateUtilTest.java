/*
 * Checks date arithmetic on yyyyMMdd strings across a year end, and weekday formatting in two
 * locales.
 */
package com.lordara.inibase.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.lordara.core.util.DateTimeUtil;

class DateUtilTest {

	@Test
	void dateSpansCrossMonthAndYear() {
		// 26 December plus 10 days: five days reach 31 December and five more reach 5 January
		// 2027.
		assertEquals("20270105", DateUtil.getDatewithSpan("20261226", 10));
		assertEquals("2027/01/05", DateUtil.getDatewithSpan("20261226", 10, "yyyy/MM/dd"));
		assertEquals("20270105", DateTimeUtil.getAccountsDate("20261226", 10));
		// Both ends count: 6 days in December (26 to 31) plus 5 in January gives 11.
		assertEquals(11, DateTimeUtil.duringDate("20261226", "20270105"));
	}

	@Test
	void weekdayOfADate() {
		assertEquals("12/10 (Thu)", DateUtil.getWeekend("20261210", "MM/dd (EEE)", Locale.ENGLISH));
		assertEquals("12/10 (목요일)", DateUtil.getWeekend("20261210", "MM/dd (EEEE)", Locale.KOREAN));
		// With a null pattern the date comes back unchanged.
		assertEquals("20261210", DateUtil.getWeekend("20261210", null, Locale.KOREAN));
	}
}
