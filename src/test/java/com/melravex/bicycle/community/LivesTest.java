/*
 * Covers lives through the UI. The first test lists another rider's running live from the Find
 * tab, then starts a live of its own. It sets a title, picks an end day in the calendar, and sees
 * a day two months ahead refused with a toast while the earlier pick stays. It then checks the new
 * live in the list and in the store. The second test opens the rider's own live from the Mine tab,
 * adds an image-text to it, ends it after a confirm dialog and checks the shown status.
 */
package com.melravex.bicycle.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.calendar.CalendarFragment;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.home.FindFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.live.LiveDetailFragment;
import com.melravex.bicycle.view.live.LiveListFragment;
import com.melravex.bicycle.view.live2.CreateTextFragment;
import com.melravex.bicycle.view.live2.LiveStartFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Lives: the latest lives, starting one with the calendar, its detail, its image-texts, ending it. */
public class LivesTest extends CommunityTestBase {

    /**
     * Rows are read from the inner ListView of the pull-to-refresh view.
     */
    private ListView lives(LiveListFragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.live_listview)).getRefreshableView();
    }

    /**
     * Creates a live row dated now, with the given start and end, status 0 and privacy 0. Its
     * description is the title followed by a fixed suffix.
     */
    private int seedLive(int creatorId, String title, long start, long end) {
        int id = seedPost("live", "liveId", creatorId, System.currentTimeMillis(), "title", title, "description", title + "的介绍");
        JsonObject live = server.store().table("live", "liveId").get(id);
        live.addProperty("sTime", start);
        live.addProperty("eTime", end);
        live.addProperty("status", 0);
        live.addProperty("privacy", 0);
        return id;
    }

    /**
     * The calendar's toast for an end day too far away; the loop below stops on it, and the test
     * asserts it.
     */
    private static final String TOO_LONG = "直播持续时间不得超过10天！";

    /** Picks the first day after today that the calendar takes (green), in this month or the next. */
    private void pickDay(CalendarFragment calendar) {
        for (int month = 0; month < 2; month++) {
            // The flipper's first child is read as the month grid on show, and todayIndex is the
            // adapter's cell for today.
            GridView grid = (GridView) ((android.widget.ViewFlipper) calendar.getView().findViewById(R.id.flipper)).getChildAt(0);
            int today = ((com.melravex.bicycle.view.calendar.CalendarAdapter) grid.getAdapter()).todayIndex;
            // In the current month the search starts at the cell after today; in the next month it
            // starts at the first cell.
            for (int p = month == 0 ? today + 1 : 0; p < grid.getAdapter().getCount(); p++) {
                clickItem(grid, p);
                View cell = grid.getChildAt(p - grid.getFirstVisiblePosition());
                // A cell counts as taken when its text's background is a ColorDrawable of rgb(50,
                // 177, 108). Other clicked cells are simply passed over.
                if (cell != null && cell.findViewById(R.id.calendar_text).getBackground() instanceof ColorDrawable
                        && ((ColorDrawable) cell.findViewById(R.id.calendar_text).getBackground()).getColor()
                        == android.graphics.Color.rgb(50, 177, 108)) {
                    return;
                }
            }
            click(calendar, R.id.nextMonth);
            idle(500);
        }
        // Fails when two months offer no such cell.
        throw new AssertionError("no day could be picked");
    }

    @Test
    public void latestLivesFromFindAndStartingALive() {
        int me = seedUser("13800000001", "骑手甲");
        int other = seedUser("13800000002", "骑手乙");
        long now = System.currentTimeMillis();
        // The other rider's live began an hour ago and ends in an hour, so it is running.
        seedLive(other, "环湖直播", now - 3600000, now + 3600000);
        HomeFragment home = loginAs("13800000001");
        giveDevice(me, "我的车", "861234567890123");

        click(home, R.id.tv_main_tab_find);
        FindFragment find = waitFor(FindFragment.class);
        click(find, R.id.tv_find_live);
        LiveListFragment list = waitFor(LiveListFragment.class);
        waitUntil("the live", () -> rowWith(lives(list), R.id.tv_liveItem_title, "环湖直播") != null);
        assertEquals("骑手乙", text(rowWith(lives(list), R.id.tv_liveItem_title, "环湖直播"), R.id.tv_liveItem_nickname));

        click(list, R.id.tv_live_create);
        LiveStartFragment start = waitFor(LiveStartFragment.class);
        // Opening the start page first asks the server for the rider's live status.
        assertFalse(received("/app/live/findStatus").isEmpty());
        ((EditText) start.getView().findViewById(R.id.et_liveStart_title)).setText("周末骑行直播");
        click(start, R.id.ll_liveStart_endTime);
        CalendarFragment calendar = waitFor(CalendarFragment.class);
        pickDay(calendar);
        // A day two months on is refused; the day picked before stays the chosen one.
        click(calendar, R.id.nextMonth);
        idle(500);
        click(calendar, R.id.nextMonth);
        idle(500);
        GridView later = (GridView) ((android.widget.ViewFlipper) calendar.getView().findViewById(R.id.flipper)).getChildAt(0);
        // Cells are clicked in order until the too-long toast appears; the assertion after the
        // loop fails if it never did.
        for (int p = 0; p < later.getAdapter().getCount() && !TOO_LONG.equals(ShadowToast.getTextOfLatestToast()); p++) {
            clickItem(later, p);
        }
        assertEquals(TOO_LONG, ShadowToast.getTextOfLatestToast());
        click(calendar, R.id.live_timesettng_confirm);
        waitFor(LiveStartFragment.class);
        // The end time text fills in once the calendar's choice reaches the start page.
        waitUntil("the end time", () -> text(start.getView(), R.id.tv_liveStart_endTime).length() > 0);
        click(start, R.id.tv_liveStart_submit);

        waitFor(LiveListFragment.class);
        waitUntil("my new live", () -> rowWith(lives(list), R.id.tv_liveItem_title, "周末骑行直播") != null);
        List<JsonObject> mine = server.store().table("live", "liveId").where(l -> l.get("title").getAsString().equals("周末骑行直播"));
        assertEquals(1, mine.size());
        assertEquals(me, mine.get(0).getAsJsonObject("creator").get("accId").getAsInt());
        assertTrue(mine.get(0).get("eTime").getAsLong() > now);
        // 11 * 24 * 3600000 ms is eleven days. A day two months on lies far past that, so an end
        // within it shows the refused day was not kept.
        assertTrue("the refused day was kept as the end", mine.get(0).get("eTime").getAsLong() < now + 11 * 24 * 3600000L);
    }

    @Test
    public void myLiveGetsAnImageTextAndIsEnded() {
        int me = seedUser("13800000001", "骑手甲");
        long now = System.currentTimeMillis();
        // My live began ten minutes ago and ends in an hour, so it can still take image-texts and
        // be ended.
        int live = seedLive(me, "早高峰直播", now - 600000, now + 3600000);
        HomeFragment home = loginAs("13800000001");

        click(home, R.id.tv_main_tab_mine);
        MineFragment mine = waitFor(MineFragment.class);
        click(mine, R.id.tv_my_live);
        LiveListFragment list = waitFor(LiveListFragment.class);
        waitUntil("my live", () -> rowWith(lives(list), R.id.tv_liveItem_title, "早高峰直播") != null);
        // The Mine tab's list requests my lives, page 0 of 10.
        assertFalse(received("/app/live/queryMyList/0/10").isEmpty());
        View row = rowWith(lives(list), R.id.tv_liveItem_title, "早高峰直播");
        // The row is tapped through performItemClick at its adapter position, with 0 passed as the
        // id.
        lives(list).performItemClick(row, lives(list).getPositionForView(row), 0);
        LiveDetailFragment detail = waitFor(LiveDetailFragment.class);
        // The add-text button shows once the detail has loaded the live's state.
        waitUntil("the live's state", () -> detail.getView().findViewById(R.id.tv_liveDetail_addText).getVisibility() == View.VISIBLE);

        click(detail, R.id.tv_liveDetail_addText);
        CreateTextFragment create = waitFor(CreateTextFragment.class);
        ((EditText) create.getView().findViewById(R.id.et_createText_introduce)).setText("到达第一个补给点");
        click(create, R.id.tv_createText_publish);
        waitFor(LiveDetailFragment.class);
        ListView texts = (ListView) detail.getView().findViewById(R.id.live_listview);
        waitUntil("the image-text in the live", () -> listTexts(texts).contains("到达第一个补给点"));
        JsonObject text = server.store().table("imagetext", "imgTxtId").all().get(0);
        // The only image-text in the store is tied to the live through its liveId.
        assertEquals(live, text.get("liveId").getAsInt());

        click(detail, R.id.tv_liveDetail_end);
        confirmDialog();
        waitUntil("the live ended", () -> server.store().table("live", "liveId").get(live).get("status").getAsInt() == 2);
        waitUntil("the state shown", () -> detail.getView().findViewById(R.id.tv_liveDetail_end).getVisibility() == View.GONE);
        // After ending, the end button is gone and the status shows the stopped string, matching
        // status 2 in the store.
        assertEquals(detail.getResources().getString(R.string.status_stop), text(detail.getView(), R.id.tv_liveDetail_liveStatus));
    }
}
