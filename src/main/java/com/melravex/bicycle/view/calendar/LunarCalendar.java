package com.melravex.bicycle.view.calendar;

import android.os.Build;

import java.util.GregorianCalendar;

/**
 * Chinese calendar details of a solar date: the lunar day's name, and the solar term, solar
 * festival and lunar festival of the date last given to getLunarDate. The lunar date comes from
 * the platform's Chinese calendar (API 24 and up; below that the lunar name is empty and no lunar
 * festival is found).
 */
public class LunarCalendar {

    private static final String[] DAY_NAMES = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    private static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};

    /** The 24 solar terms from 小寒 (early January), two a month. */
    private static final String[] TERM_NAMES = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
            "立冬", "小雪", "大雪", "冬至"};
    /** Day-of-month constants of the terms for the years 2001 to 2100. */
    private static final double[] TERM_CONSTANTS = {5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1,
            5.52, 21.04, 5.678, 21.37, 7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438,
            7.438, 22.36, 7.18, 21.94};

    /** Solar festivals as month * 100 + day. */
    private static final int[] SOLAR_FESTIVAL_DAYS = {101, 214, 308, 312, 501, 504, 601, 701, 801, 910, 1001, 1225};
    private static final String[] SOLAR_FESTIVAL_NAMES = {"元旦", "情人节", "妇女节", "植树节", "劳动节", "青年节",
            "儿童节", "建党节", "建军节", "教师节", "国庆节", "圣诞节"};

    /** Lunar festivals as lunar month * 100 + day. */
    private static final int[] LUNAR_FESTIVAL_DAYS = {101, 115, 505, 707, 815, 909, 1208};

    /** The lunar festival of the last date, as lunar month * 100 + day; 0 when it is none. */
    public int lunarFestivalCode;

    private int solarMonth;
    private int solarDay;

    /**
     * The lunar day's name of a solar date (month 1 to 12). Unless dayOnly is set, the first day of
     * a lunar month gives the month's name instead, e.g. "正月".
     */
    public String getLunarDate(int year, int month, int day, boolean dayOnly) {
        solarMonth = month;
        solarDay = day;
        // The fields are reset before the version check, so on older devices a call still clears
        // the festival of the previous date.
        lunarFestivalCode = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "";
        }
        android.icu.util.ChineseCalendar chinese = new android.icu.util.ChineseCalendar();
        // Noon rather than midnight keeps the instant well inside the given day, so a clock shift
        // around midnight cannot move it into the day before.
        chinese.setTimeInMillis(new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis());
        // ICU months start at 0. A leap month has the same number as the month before it and is
        // marked only by IS_LEAP_MONTH.
        int lunarMonth = chinese.get(android.icu.util.ChineseCalendar.MONTH) + 1;
        int lunarDay = chinese.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
        boolean leapMonth = chinese.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
        // Festivals are matched in ordinary months only. So day 5 of a leap fifth month is not
        // 505.
        if (!leapMonth) {
            for (int code : LUNAR_FESTIVAL_DAYS) {
                // The codes are unique, so at most one matches, even without a break.
                if (code == lunarMonth * 100 + lunarDay) {
                    lunarFestivalCode = code;
                }
            }
        }
        if (lunarDay == 1 && !dayOnly) {
            // For example, day 1 of a leap fourth month gives "闰四月".
            return (leapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1];
        }
        // lunarDay runs from 1 to 30, matching the 30 entries of DAY_NAMES.
        return DAY_NAMES[lunarDay - 1];
    }

    /**
     * The solar term falling on the last date given to getLunarDate, "" when there is none.
     */
    public String getSolarTerm(int year) {
        // The year is the separate argument, so the caller must pass the year of the date last
        // given to getLunarDate. For example, 2017, January, i = 0: y = 17, leapDays = (17 - 1) /
        // 4 = 4, and (int) (17 * 0.2422 + 5.4055) = (int) 9.52 = 9. That gives 9 - 4 = 5, so 小寒
        // falls on 5 January.
        int y = year % 100;
        // Only the two terms of the stored month are tried: indexes 2m - 2 and 2m - 1.
        for (int i = (solarMonth - 1) * 2; i < solarMonth * 2; i++) {
            // Terms of January and February count the leap days of the years before.
            int leapDays = i < 4 ? (y - 1) / 4 : y / 4;
            int termDay = (int) (y * 0.2422 + TERM_CONSTANTS[i]) - leapDays;
            if (termDay == solarDay) {
                return TERM_NAMES[i];
            }
        }
        return "";
    }

    /**
     * The solar festival falling on the last date given to getLunarDate, "" when there is none.
     */
    public String getSolarFestival(int year) {
        // The year is not used. The match is on the month and day stored by getLunarDate only.
        for (int i = 0; i < SOLAR_FESTIVAL_DAYS.length; i++) {
            if (SOLAR_FESTIVAL_DAYS[i] == solarMonth * 100 + solarDay) {
                return SOLAR_FESTIVAL_NAMES[i];
            }
        }
        return "";
    }
}
