/*
 * Turns one month into 42 grid cells and draws them. A constructor works out the target year and
 * month, shifted by monthOffset when given, then calls updateMonth. updateMonth asks
 * CalendarHelper for the leap flag, day count and first weekday, and fillCells writes a
 * "day.lunar" string into each cell and records todayIndex. getView then shows only the day part
 * and colours each cell from startOffset, monthDays, todayIndex and monthOffset. Those fields must
 * be set by updateMonth before the grid is drawn.
 */
package com.melravex.bicycle.view.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melravex.bicycle.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fills a fixed 6x7 grid for one month: blank cells before the first weekday and after the last
 * day, day cells holding "day.lunarDate".
 */
public class CalendarAdapter extends BaseAdapter {
    // 基本属性声明
    private boolean yearCode = false;

    /**
     * Number of days in the displayed month, taken from getDaysInMonth with the leap flag.
     */
    private int monthDays = 0;

    /**
     * Grid index of day 1, from getFirstWeekday; fillCells leaves every index below it blank.
     */
    private int startOffset = 0;

    /**
     * Day count for jumpMonth - 1, worked out with the same leap flag as the displayed month.
     */
    private int prevMonthDays = 0;

    // 格子属性声明
    private String[] cells = new String[42];
    /**
     * Used by getView to inflate cell layouts.
     */
    private Context context;

    // 日期辅助类
    private CalendarHelper calendarMath = null;

    // 农历辅助类
    private LunarCalendar lunarCalendar = null;

    private Resources resources = null;

    // 自定义背景颜色
    private Drawable background = null;

    private String yearText = "";

    private String monthText = "";

    private String dayText = "";

    /**
     * The pattern has no zero padding, so a month formats as "3" rather than "03". That lets the
     * split parts equal String.valueOf of the ints compared in fillCells.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    // 今天的位置
    public int todayIndex = -1;

    // 特殊标记日标记
    private int marks[] = null;

    // 日历中日期所对应的农历信息
    private String yearName = "";

    private String lunarDayName = "";

    private String solarTerm = "";

    private String lunarFestival = "";

    /**
     * Holds -1 until fillCells finds today's year, month and day among the day cells. getView
     * compares positions against it.
     */
    private String solarFestival = "";
    private String todayText = "";
    private String todayYear = "";
    private String todayMonth = "";
    private String todayDay = "";
    private int monthOffset;

    {
        // Instance initializers run before any constructor body, so the today parts are ready when
        // the constructor calls updateMonth.
        todayText = dateFormat.format(new Date());
        todayYear = todayText.split("-")[0];
        todayMonth = todayText.split("-")[1];
        todayDay = todayText.split("-")[2];
    }

    public CalendarAdapter() {
    }

    public CalendarAdapter(Context c, Resources rs, int monthOffset, int reserved,
                           int jumpYear, int jumpMonth, int jumpDay) {
        context = c;
        this.monthOffset = monthOffset;
        calendarMath = new CalendarHelper();
        lunarCalendar = new LunarCalendar();
        resources = rs;
        // Folds the offset into a 1..12 month and adjusts the year. For example, month 11 with
        // offset 3 gives 14, so the year goes up by 1 and the month becomes 2. Exactly 12 gives 12
        // % 12 == 0, so the year stays (12/12 - 1 = 0) and the month is 12.
        int month = jumpMonth + monthOffset;
        int year = 0;
        if (month > 0) {
            if (month % 12 == 0) {
                year = jumpYear + (month / 12) - 1;
                month = 12;
            } else {
                year = jumpYear + (month / 12);
                month = (month % 12);
            }
        } else {
            // Java division truncates toward zero and % keeps the sign. So month 0 gives the
            // previous year and month 12, -1 gives the previous year and month 11, and -12 gives
            // two years back and month 12.
            year = (jumpYear - 1) + month / 12;
            month = 12 + month % 12;
            if (month % 12 == 0) {

            }
        }
        yearText = String.valueOf(year);
        monthText = String.valueOf(month);
        dayText = String.valueOf(jumpDay);
        updateMonth(Integer.parseInt(yearText), Integer.parseInt(monthText));
    }

    /**
     * Uses no offset, so monthOffset stays 0 and getView applies the today-based colouring.
     */
    public CalendarAdapter(Context c, Resources rs, int jumpYear,
                           int jumpMonth, int jumpDay) {
        this();
        context = c;
        calendarMath = new CalendarHelper();
        lunarCalendar = new LunarCalendar();
        resources = rs;
        yearText = String.valueOf(jumpYear);
        monthText = String.valueOf(jumpMonth);
        dayText = String.valueOf(jumpDay);
        updateMonth(Integer.parseInt(yearText), Integer.parseInt(monthText));
    }

    @Override
    public int getCount() {
        // The count is always 42 (six rows of seven), whatever the month length, so padding cells
        // are drawn too.
        return cells.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ft_live_calendar_item, null);
        }
        TextView textView = ((TextView) view.findViewById(R.id.calendar_text));
        // The dot is escaped because split takes a regex. A blank cell "" splits to a single ""
        // and shows no text.
        String day = cells[position].split("\\.")[0];
        SpannableString ss = new SpannableString(day);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//加粗
        ss.setSpan(new RelativeSizeSpan(1.2f), 0, day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字号，相对于默认字号的1.2倍
        textView.setText(ss);
        textView.setTextColor(Color.GRAY);
        if (position < (monthDays + startOffset) && position >= startOffset) {
            textView.setTextColor(Color.BLACK);
            background = new ColorDrawable(Color.rgb(23, 126, 214));
            // position % 7 is the column; columns 0 and 6 get the weekend colour.
            int weekDay = position % 7;
            if (weekDay == 0 || weekDay == 6) {
                textView.setTextColor(Color.rgb(23, 126, 214));
                background = new ColorDrawable(Color.rgb(23, 126, 214));
            }
        }

        // For months before the anchor month, every cell is drawn grey on the dark background,
        // whatever the day.
        if (monthOffset < 0) {
            background = new ColorDrawable(Color.rgb(14, 40, 57));
            textView.setBackgroundDrawable(background);
            textView.setTextColor(Color.GRAY);
        } else {
            // A todayIndex of -1 matches no position and no position is below it, so every cell
            // takes the last branch. Otherwise cells before today are grey and later ones,
            // trailing blanks included, are white.
            if (todayIndex == position) {
                SpannableString ss1 = new SpannableString(day + "\n" + "今天");
                ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//加粗
                ss1.setSpan(new RelativeSizeSpan(1.2f), 0, day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字号，相对于默认字号的1.2倍
                textView.setText(ss1);
                background = new ColorDrawable(Color.rgb(50, 177, 108));
                textView.setBackgroundDrawable(background);
                textView.setTextColor(Color.WHITE);
            } else if (position < todayIndex) {
                background = new ColorDrawable(Color.rgb(14, 40, 57));
                textView.setBackgroundDrawable(background);
                textView.setTextColor(Color.GRAY);
            } else {
                background = new ColorDrawable(Color.rgb(14, 45, 66));
                textView.setBackgroundDrawable(background);
                textView.setTextColor(Color.WHITE);
            }
        }
        return view;
    }

    public void onDayClick(int position, int year, int month) {

    }

    // 根据年 月 获取当月的天数
    public void updateMonth(int jumpYear, int jumpMonth) {
        // February's count depends on this flag, which is passed to both getDaysInMonth calls
        // below.
        yearCode = calendarMath.isLeapYear(jumpYear);
        monthDays = calendarMath.getDaysInMonth(yearCode, jumpMonth);
        startOffset = calendarMath.getFirstWeekday(jumpYear, jumpMonth);
        // 获得前一个月的日期信息
        prevMonthDays = calendarMath.getDaysInMonth(yearCode, jumpMonth - 1);
        Log.d("DAY", yearCode + " ======  " + monthDays + "  ============  "
                + startOffset + "  =========   " + prevMonthDays);
        // Must run after the three fields above are set, because fillCells splits cells by
        // startOffset and monthDays.
        fillCells(jumpYear, jumpMonth);
    }

    // 为每个格子进行赋值
    private void fillCells(int jumpYear, int jumpMonth) {
        // For example, with startOffset 3 and monthDays 30, indices 0-2 are blank, 3-32 hold days
        // 1-30, and 33-41 are blank.
        for (int i = 0; i < cells.length; i++) {
            if (i < startOffset) {
                cells[i] = "";
            } else if (i < monthDays + startOffset) {
                String day = String.valueOf(i - startOffset + 1);
                String lunarDay = lunarCalendar.getLunarDate(jumpYear, jumpMonth, i
                        - startOffset + 1, false);
                cells[i] = (i - startOffset + 1) + "." + lunarDay;
                // 判断单元格是否为当今的日期
                if (todayYear.equals(String.valueOf(jumpYear))
                        && todayMonth.equals(String.valueOf(jumpMonth))
                        && todayDay.equals(day)) {
                    todayIndex = i;
                }
                // These setters run again for each day cell, so the fields keep the values from
                // the last day processed. The festival code is read from lunarCalendar right after
                // that day's getLunarDate call, and 0 maps to "".
                setYearName(String.valueOf(jumpYear));
                setLunarDayName(String.valueOf(jumpMonth));
                setSolarTerm(lunarCalendar.getSolarTerm(jumpYear));
                setLunarFestival(lunarCalendar.lunarFestivalCode == 0 ? "" : String
                        .valueOf(lunarCalendar.lunarFestivalCode));
                setSolarFestival(lunarCalendar.getSolarFestival(jumpYear));
            } else {
                cells[i] = "";
            }
        }
        // Joins all cells with ":" for the debug log.
        String daysStr = "";
        for (int i = 0; i < cells.length; i++) {
            daysStr += cells[i] + ":";
        }
        Log.d("DAYNUMBER", daysStr);
    }

    public String getCell(int position) {
        return cells[position];
    }

    public int getWeekEndIndex() {
        // One row below day 1's cell; for example, startOffset 3 gives 10.
        return startOffset + 7;
    }

    public int getLastDayIndex() {
        // Last day's index plus one row; for example, startOffset 3 and 30 days give 3 + 30 + 7 -
        // 1 = 39.
        return startOffset + monthDays + 7 - 1;
    }

    public String getYearName() {
        return yearName;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }

    public String getLunarDayName() {
        return lunarDayName;
    }

    public void setLunarDayName(String lunarDayName) {
        this.lunarDayName = lunarDayName;
    }

    public String getSolarTerm() {
        return solarTerm;
    }

    public void setSolarTerm(String solarTerm) {
        this.solarTerm = solarTerm;
    }

    public String getLunarFestival() {
        return lunarFestival;
    }

    public void setLunarFestival(String lunarFestival) {
        this.lunarFestival = lunarFestival;
    }

    public String getSolarFestival() {
        return solarFestival;
    }

    public void setSolarFestival(String solarFestival) {
        this.solarFestival = solarFestival;
    }
}
