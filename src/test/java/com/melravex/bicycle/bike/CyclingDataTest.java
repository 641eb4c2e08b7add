/*
 * Seeds a user, a device and three rides at fixed offsets from today, logs in and opens the
 * cycling statistics screen. It then checks the week, month and year tabs: the server paths each
 * tab requests, the distance, hours and average speed shown, and the chart's per-day or per-month
 * points. Expected figures come from summing only the rides that start on or after the period's
 * first day, so the assertions hold whatever weekday or date the test runs on. The chart points
 * are read by reflection from the chart view's private values field. A second test covers a user
 * with no device, where a binding dialog appears and nothing is requested, and then a device with
 * no rides, where every figure is zero.
 */
package com.melravex.bicycle.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.person.devicemgr.DeviceManagerFragment;
import com.melravex.bicycle.view.person.setting.CyclingDataFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.List;

/**
 * The cycling statistics of the week, month and year. Nothing in this version opens
 * CyclingDataFragment; it is opened here through MainActivity's fragment stack, over Home.
 */
public class CyclingDataTest extends BikeTestBase {
    /**
     * Milliseconds in one day. Older rides are placed a whole number of days before today's noon,
     * so a one-hour daylight-saving shift cannot move them onto a neighbouring calendar day.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void weekMonthAndYearFiguresOfTheRides() throws Exception {
        int userId = seedUser();
        int devId = seedDevice(userId, "860000000000091", 4).get("devId").getAsInt();
        // now is read once. Today's ride starts 180 000 ms before it, so its last point, 120 s in,
        // lies one minute before now.
        long now = System.currentTimeMillis();
        long noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Today 1 km in 2 minutes; 8 days ago 2 km in 2 minutes; 40 days ago 4 km in 8 minutes.
        long[] starts = {now - 180_000, noon - 8 * DAY, noon - 40 * DAY};
        // With the seconds below, each ride's speed is fixed: 1 km in 120 s is 30 km/h, 2 km in
        // 120 s is 60 km/h, 4 km in 480 s is 30 km/h.
        double[] km = {1, 2, 4};
        long[] seconds = {120, 120, 480};
        for (int i = 0; i < starts.length; i++) {
            ride(devId, starts[i], km[i], seconds[i]);
        }

        loginToHome();
        CyclingDataFragment cycling = open();
        View v = cycling.getView();
        // The distance text stays empty until the week figures have been filled in, so this wait
        // marks the first answer.
        waitUntil(() -> !text(v, R.id.cycling_data_distance).isEmpty());
        assertTrue(receivedUnder("/app/dev/static/").contains("/app/dev/static/curweek/" + devId));
        assertTrue(receivedUnder("/app/dev/static/").contains("/app/dev/static/graph/curweek/" + devId));
        // periodStart(0) is this week's Monday. A ride 8 days back is always before it, and so is
        // one 40 days back, so only today's ride counts: 1 km, 120 s = 0.0333 h, 30 km/h.
        assertFigures(v, starts, km, seconds, periodStart(0));
        assertEquals(7, values(v, R.id.CurveWithLineDistance).size());
        // Subtracting 1 turns the index DateUtils returns into a 0-based position in the 7-point
        // curve.
        int weekday = DateUtils.getWeekdayIndex(new Date(now)) - 1;
        assertEquals(1f, values(v, R.id.CurveWithLineDistance).get(weekday), 0.01f);
        // 1 km over 120 s gives 30 km/h; the 0.5 tolerance absorbs rounding in the shown curve.
        assertEquals(30f, values(v, R.id.CurveWithLineAverage).get(weekday), 0.5f);
        assertTrue(v.findViewById(R.id.cycling_title_week).isSelected());

        click(v, R.id.cycling_title_month);
        // A month curve has 28 to 31 points and the week curve 7, so more than 12 means the month
        // data has replaced the week data.
        waitUntil(() -> curveSize(v) > 12);
        assertTrue(receivedUnder("/app/dev/static/").contains("/app/dev/static/curmonth/" + devId));
        assertTrue(v.findViewById(R.id.cycling_title_month).isSelected());
        // The ride 8 days back counts only from the 9th of the month on; the one 40 days back
        // never does.
        assertFigures(v, starts, km, seconds, periodStart(1));
        List<Float> days = values(v, R.id.CurveWithLineDistance);
        assertEquals(DateUtils.getDaysInMonth(new Date(now)), days.size());
        assertEquals(1f, days.get(DateUtils.getDayOfMonth(new Date(now)) - 1), 0.01f);
        // This is the same condition as in the month sum, so the per-day point is checked only
        // when that ride falls in this month.
        if (starts[1] >= periodStart(1)) {
            assertEquals(2f, days.get(DateUtils.getDayOfMonth(new Date(starts[1])) - 1), 0.01f);
        }

        click(v, R.id.cycling_title_year);
        // Exactly 12 points tells the year curve apart from the month curve of at least 28 that
        // precedes it.
        waitUntil(() -> curveSize(v) == 12);
        assertTrue(receivedUnder("/app/dev/static/").contains("/app/dev/static/graph/curyear/" + devId));
        // The 40-day ride counts only if it is still in this year. For example, on 20 February it
        // fell on 11 January and counts; on 20 January it fell in the previous year and does not.
        assertFigures(v, starts, km, seconds, periodStart(2));
        List<Float> months = values(v, R.id.CurveWithLineDistance);
        assertEquals(12, months.size());
        // This month's point equals the sum of rides since the 1st. On the 5th that is only
        // today's 1 km; on the 20th it is 1 + 2 = 3 km.
        float thisMonth = (float) sum(starts, km, periodStart(1));
        assertEquals(thisMonth, months.get(DateUtils.getMonth(new Date(now)) - 1), 0.02f);
    }

    @Test
    public void withoutADeviceTheBindingReminderAndWithoutRidesZeros() throws Exception {
        // No device: the screen asks for nothing and offers to bind one.
        int userId = seedUser();
        loginToHome();
        // Clearing the recorded dialogs makes getLatestDialog return the dialog this opening
        // shows, not one left from logging in.
        ShadowDialog.reset();
        open();
        idle(500);
        // After 500 ms with no device, no statistics path at all has been requested.
        assertTrue(receivedUnder("/app/dev/static/").isEmpty());
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) reminder.findViewById(R.id.cv_dialog_message)).getText().toString().contains("绑定设备"));
        // The device manager reads the list again, which now holds a device with no rides.
        seedDevice(userId, "860000000000092", 4);
        // Confirming opens the device manager, which reads the device list again and finds the
        // device seeded just before.
        reminder.findViewById(R.id.cv_dialog_confirm).performClick();
        waitFor(DeviceManagerFragment.class);
        // A current device must be set before the statistics screen will request anything, so
        // opening it earlier would repeat the reminder.
        waitUntil(() -> activity.getDeviceManager().getCurrentDevice() != null);

        // No reported locations: every figure and curve point is zero.
        CyclingDataFragment cycling = open();
        View v = cycling.getView();
        waitUntil(() -> !text(v, R.id.cycling_data_distance).isEmpty());
        // The first opening requested nothing, so exactly one week figure request and one week
        // graph request come from this opening.
        assertEquals(2, receivedUnder("/app/dev/static/curweek/").size() + receivedUnder("/app/dev/static/graph/curweek/").size());
        assertEquals("0.0", text(v, R.id.cycling_data_distance));
        assertEquals("0.0", text(v, R.id.cycling_data_time));
        assertEquals("0.0", text(v, R.id.cycling_data_average));
        assertEquals(7, values(v, R.id.CurveWithLineDistance).size());
        for (float f : values(v, R.id.CurveWithLineDistance)) {
            assertEquals(0f, f, 0f);
        }
    }

    /**
     * Opens the screen through the activity with slide animations and returns the fragment once
     * waitFor finds it.
     */
    private CyclingDataFragment open() {
        activity.openFragment(CyclingDataFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
        return waitFor(CyclingDataFragment.class);
    }

    /** A ride due north from the start: km kilometres in the given seconds, one point a minute. */
    private void ride(int devId, long start, double km, long seconds) {
        // Integer division gives one point a minute. For example, 120 s gives steps = 2 and points
        // at 0, 60 and 120 s.
        int steps = (int) (seconds / 60);
        for (int i = 0; i <= steps; i++) {
            // 111.195 km is one degree of latitude on a sphere of mean Earth radius, so each step
            // moves km / steps kilometres north. For example, 2 km over 2 steps moves 0.008994° a
            // step.
            seedLoc(devId, 31.2 + km / 111.195 * i / steps, 121.4, 0, start + i * 60_000L);
        }
    }

    /** The start of this week (0), month (1) or year (2). */
    private static long periodStart(int period) {
        LocalDate today = LocalDate.now();
        // Weeks start on Monday. previousOrSame keeps today when today is Monday.
        LocalDate first = period == 0 ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                : period == 1 ? today.withDayOfMonth(1) : today.withDayOfYear(1);
        // Midnight in the system zone, the same zone used to place the rides at noon.
        return first.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static double sum(long[] starts, double[] values, long from) {
        double s = 0;
        for (int i = 0; i < starts.length; i++) {
            // A ride that starts exactly at from counts; an earlier one adds 0.
            s += starts[i] >= from ? values[i] : 0;
        }
        return s;
    }

    /** Distance, hours and average speed of the rides since from. */
    private void assertFigures(View v, long[] starts, double[] km, long[] seconds, long from) {
        // The seconds are copied into doubles so the same sum helper serves both distance and
        // time.
        double[] secs = new double[seconds.length];
        for (int i = 0; i < secs.length; i++) {
            secs[i] = seconds[i];
        }
        double distance = sum(starts, km, from);
        // For example, the week's 120 s gives 120 / 3600 = 0.0333 hours.
        double hours = sum(starts, secs, from) / 3600;
        assertEquals(distance, Float.parseFloat(text(v, R.id.cycling_data_distance)), 0.02);
        assertEquals(hours, Float.parseFloat(text(v, R.id.cycling_data_time)), 0.01);
        // The average is total distance over total hours, not an average of per-ride speeds. For
        // the week this is 1 / 0.0333 = 30 km/h.
        assertEquals(distance / hours, Float.parseFloat(text(v, R.id.cycling_data_average)), 0.1);
    }

    private static int curveSize(View v) {
        try {
            return values(v, R.id.CurveWithLineDistance).size();
        } catch (Exception e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Float> values(View root, int id) throws Exception {
        // getDeclaredField looks only at the view's own runtime class, so the field must be
        // declared there and not inherited.
        Field f = root.findViewById(id).getClass().getDeclaredField("values");
        f.setAccessible(true);
        return (List<Float>) f.get(root.findViewById(id));
    }
}
