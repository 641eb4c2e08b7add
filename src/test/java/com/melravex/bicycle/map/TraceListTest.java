/*
 * Tests the list of days that have traces. ridesDaysAgo seeds two location points per day,
 * openList goes from the trace screen to the list, and the helpers read rows, data counts and the
 * footer. Picking one day, or several adjacent days, and confirming returns to the same trace
 * screen, which asks the server for the chosen time range and draws it. Renaming a day goes
 * through a dialog, a rename request and the stored day row, and paging is driven by the footer.
 */
package com.melravex.bicycle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.home.TraceFragment;
import com.melravex.bicycle.view.map.trace.TraceListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job: pick days of the trace list (one, or several in a row) and rename a day. */
public class TraceListTest extends MapTestBase {
    /**
     * One day in milliseconds, held as a long so that ago * DAY in ridesDaysAgo is computed in
     * long and cannot overflow int.
     */
    private static final long DAY = 24 * 3600_000L;

    /**
     * Set by openList; every row helper reads from it, so openList must run first.
     */
    private TraceListFragment list;

    /** Two points on each of the given days before today, at 10:00. */
    private void ridesDaysAgo(int... daysAgo) {
        // Each day gets a point at 10:00 and one two minutes later about 1 km further north. For
        // example, ago 2 gives points at 10:00 and 10:02 on the day before yesterday.
        long today = DateUtils.getTodayStartMillis();
        for (int ago : daysAgo) {
            long at = today - ago * DAY + 10 * 3600_000L;
            addLoc(30.0, 120.0, 10f, at);
            addLoc(30.009, 120.0, 20f, at + 120_000);
        }
    }

    private TraceFragment openList() {
        TraceFragment trace = openTrace();
        view(trace, R.id.tv_map_moreTrace).performClick();
        list = waitFor(TraceListFragment.class);
        return trace;
    }

    private ListView rows() {
        return (ListView) view(list, R.id.tracesel_list);
    }

    private int dataRows() {
        // The adapter count includes footer views, so they are taken off to count only days.
        return rows().getAdapter().getCount() - rows().getFooterViewsCount();
    }

    /** The shown row of the position, scrolled to if needed. */
    private View row(int position) {
        // A ListView only has child views for the rows on screen, so a row outside that range is
        // scrolled to first. The child index is relative to the first visible position, e.g.
        // position 4 with first visible 2 is child 2.
        idle(0);
        if (position < rows().getFirstVisiblePosition() || position > rows().getLastVisiblePosition()) {
            rows().setSelection(position);
            idle(0);
        }
        return rows().getChildAt(position - rows().getFirstVisiblePosition());
    }

    private String footer() {
        idle(0);
        return ((TextView) rows().findViewById(R.id.cv_footer_text)).getText().toString();
    }

    @Test
    public void renameADayAndShowTwoDaysInARow() {
        ridesDaysAgo(1, 2, 3);
        TraceFragment trace = openList();
        // Rows are newest first: row 0 is yesterday, row 1 the day before, row 2 three days ago.
        waitUntil("three days listed", () -> dataRows() == 3);
        // Newest first.
        long yesterday = DateUtils.getTodayStartMillis() - DAY;
        assertEquals(DateUtils.formatMillis(DateUtils.DATE_FORMAT, yesterday),
                ((TextView) row(0).findViewById(R.id.tracesel_item_time)).getText().toString());

        row(0).findViewById(R.id.tracesel_item_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cv_dialog_input)).setText("环湖一圈");
        dialog.findViewById(R.id.cv_dialog_confirm).performClick();
        waitUntil("the new name shown", () -> "环湖一圈".equals(
                ((TextView) row(0).findViewById(R.id.tracesel_item_title)).getText().toString()));
        // The new name is sent as the last path segment and kept on the stored day whose date is
        // yesterday's start.
        assertTrue(lastRequest("/app/dev/track/rename/").path.endsWith("/环湖一圈"));
        JsonObject day = server.store().table("traceday", "id").first(r -> r.get("date").getAsLong() == yesterday);
        waitUntil("the name kept", () -> day.get("name").isJsonPrimitive() && "环湖一圈".equals(day.get("name").getAsString()));

        // The day before yesterday and the one before it, picked in any order.
        row(2).findViewById(R.id.tracesel_item_select).performClick();
        row(1).findViewById(R.id.tracesel_item_select).performClick();
        view(list, R.id.tracesel_confrim).performClick();
        TraceFragment back = waitFor(TraceFragment.class);
        assertTrue(back == trace);
        long from = DateUtils.getTodayStartMillis() - 3 * DAY;
        long to = DateUtils.getDayEndMillis(DateUtils.getTodayStartMillis() - 2 * DAY);
        // The end is cut to whole seconds in the path: to / 1000 * 1000 drops the milliseconds,
        // e.g. ...59999 becomes ...59000.
        waitUntil("the range asked for", () -> paths().contains("/app/dev/track/summery/" + DEV_ID + "/" + from + "/" + (to / 1000 * 1000)));
        assertEquals(DateUtils.formatMillis(DateUtils.DATE_FORMAT, from) + " ~ "
                + DateUtils.formatMillis(DateUtils.DATE_FORMAT, to), text(trace, R.id.tv_trace_date));
        waitUntil("both days drawn", () -> map(trace, R.id.map_trace_mapview).getPolylines().size() == 1
                && map(trace, R.id.map_trace_mapview).getPolylines().get(0).getPoints().size() == 4);
        // Along the four points: 1 km each day and 1 km back to the start in between.
        assertEquals("3.0", text(trace, R.id.trace_share_downhill));
    }

    @Test
    public void pickingRulesAndPaging() {
        // Twenty-two days is two more than the first page of 20, so the footer loads two more rows
        // and then reports no more data.
        int[] days = new int[22];
        for (int i = 0; i < days.length; i++) {
            days[i] = i + 1;
        }
        ridesDaysAgo(days);
        TraceFragment trace = openList();
        waitUntil("a page of 20", () -> dataRows() == 20);

        // Confirming with nothing picked is refused by toast, and so is confirming rows 0 and 2,
        // which leave a gap.
        view(list, R.id.tracesel_confrim).performClick();
        assertEquals("请至少选择一天", toast());
        row(0).findViewById(R.id.tracesel_item_select).performClick();
        row(2).findViewById(R.id.tracesel_item_select).performClick();
        view(list, R.id.tracesel_confrim).performClick();
        assertEquals("请选择连续的日期，谢谢！", toast());

        // The footer asks for the next page, then finds no more.
        rows().findViewById(R.id.cv_footer_content).performClick();
        waitUntil("the second page", () -> dataRows() == 22);
        rows().findViewById(R.id.cv_footer_content).performClick();
        waitUntil("the end", () -> footer().equals(list.getString(R.string.noMoreData)));

        // Tapping a day shows that day alone.
        rows().performItemClick(row(4), 4, 4);
        waitFor(TraceFragment.class);
        long day = DateUtils.getTodayStartMillis() - 5 * DAY;
        waitUntil("that day asked for", () -> paths().contains("/app/dev/track/summery/" + DEV_ID + "/" + day
                + "/" + (DateUtils.getDayEndMillis(day) / 1000 * 1000)));
        assertEquals(DateUtils.formatMillis(DateUtils.DATE_FORMAT, day) + " ~ "
                + DateUtils.formatMillis(DateUtils.DATE_FORMAT, day), text(trace, R.id.tv_trace_date));
    }

    @Test
    public void aDeviceWithoutTracesSaysSo() {
        // With no points seeded, the list holds no days and the footer shows the empty hint.
        openList();
        waitUntil("the hint", () -> footer().equals("您还没有相关轨迹数据哦~"));
        assertEquals(0, dataRows());
    }
}
