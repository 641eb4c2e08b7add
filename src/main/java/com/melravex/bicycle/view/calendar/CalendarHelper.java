/*
 * Supplies calendar numbers: the Gregorian leap-year rule, the day count of a month, and the
 * weekday on which a month begins.
 */
package com.melravex.bicycle.view.calendar;

import java.util.Calendar;

public class CalendarHelper {

	private int daysInMonth = 0;
	private int firstWeekday = 0;

	public boolean isLeapYear(int year) {
		// A century year is leap only if it divides by 400; any other year is leap if it divides
		// by 4.
		return (year % 100 == 0 && year % 400 == 0)
				|| (year % 100 != 0 && year % 4 == 0);
	}

	/*
	 ** @param leapYear 是否闰年
	 ** @param month 月份
	 ** @return 每月的天数
	 * */
	public int getDaysInMonth(boolean leapYear, int month) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysInMonth = 31;
			break;
		case 2:
			daysInMonth = leapYear ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			daysInMonth = 30;
			break;
		}
		// A month outside 1–12 returns whatever the last call stored.
		return daysInMonth;
	}

	/*
	 ** @param year 某年
	 ** @param monthOfYear 月份
	 ** @return firstWeekday 每月第一天为星期几
	 * */
	public int getFirstWeekday(int year, int monthOfYear) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, hence monthOfYear - 1.
		calendar.set(year, monthOfYear - 1, 1);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the result is 0 for Sunday up to 6 for
		// Saturday.
		firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		return firstWeekday;
	}
}
