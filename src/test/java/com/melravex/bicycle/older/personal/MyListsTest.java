/*
 * Tests the user's own lists: joined and started activities, published bike shops, collections and
 * the rankings. Each test seeds rows into the fake server's store, logs in, opens the screen,
 * either from the program's "mine" page or directly, and waits for rows to appear. Deletions go
 * through a simulated leftward swipe that opens a row's menu, then a confirmation dialog. Each
 * deletion is checked both in the store and in the list. The ranking test derives each rider's
 * distance from two seeded points, so the order of the ranking follows from the numbers passed in.
 */
package com.melravex.bicycle.older.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.person.info.MyInfoPage;

import org.junit.Test;

/**
 * The user's own lists of the older version: activities joined and started, bike shops
 * published (both opened from the program's "mine" page), collections; and the rankings.
 */
public class MyListsTest extends OlderPersonalTestBase {

    /** Taps the row of the program's "mine" page. */
    private Intent openFromMinePage(int rowId) {
        // activity is the program's main activity from the base class. The started intent is
        // taken, not peeked, so a second call sees only the next start.
        View row = activity.findViewById(rowId);
        assertNotNull(row);
        row.performClick();
        idle(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * limit is stored as xzrs. The start time and meeting place are the same for every seeded
     * activity.
     */
    private int seedActivity(int creator, String title, int limit) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", creator);
        row.addProperty("bt", title);
        row.addProperty("kssj", "2024-05-01 08:00");
        row.addProperty("jhdd", "深圳湾");
        row.addProperty("xzrs", limit);
        return server.store().table("activity", "id").insert(row);
    }

    private void signUp(int activityId, int userId) {
        JsonObject row = new JsonObject();
        row.addProperty("activityId", activityId);
        row.addProperty("userId", userId);
        server.store().table("activityapply", "applyId").insert(row);
    }

    @Test
    public void myActivitiesOpenFromTheMinePageAndListJoinedAndStartedOnes() {
        // The user has joined one activity, started another and is not signed up for a third, so
        // each list can be checked for what it must leave out.
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int other = seedUser("13800000002", "骑手乙", "深圳");
        int joined = seedActivity(other, "周末环湖", 20);
        signUp(joined, me);
        signUp(joined, other);
        seedActivity(me, "夜骑南山", 0);
        seedActivity(other, "没报名的活动", 0);
        loginAs("13800000001");

        Intent open = openFromMinePage(R.id.tv_my_activity);
        assertEquals("com.melravex.bicycle.view.personal.activity.MyActivityActivity", open.getComponent().getClassName());
        Activity mine = start("activity.MyActivityActivity", open.getExtras());
        // The pager's first child is the joined page and its second is the started page. The list
        // inside is found by the same id on both.
        View joinedPage = ((ViewGroup) mine.findViewById(R.id.vp_myActivity_pager)).getChildAt(0);
        ListView joinedList = refreshList(joinedPage, R.id.pv_viewPage_refreshView);
        waitUntil("the joined ones", () -> rowWith(joinedList, R.id.o11_activity_title, "周末环湖") != null);
        // Two sign-ups against a limit of 20 show as 2/20, and the creator's own sign-up counts
        // too.
        assertEquals("已报名 2/20", text(rowWith(joinedList, R.id.o11_activity_title, "周末环湖"), R.id.o11_activity_count));
        assertNull(rowWith(joinedList, R.id.o11_activity_title, "没报名的活动"));

        click(mine, R.id.tv_myActivity_myFound);
        // Switching tabs loads the started list, and the path carries 0 and 10.
        waitUntil("the started ones", () -> !received("/app/activity/findCreatedActivities/0/10").isEmpty());
        ListView startedList = refreshList(((ViewGroup) mine.findViewById(R.id.vp_myActivity_pager)).getChildAt(1),
                R.id.pv_viewPage_refreshView);
        waitUntil("the started list", () -> rowWith(startedList, R.id.o11_activity_title, "夜骑南山") != null);
        assertTrue(mine.findViewById(R.id.tv_myActivity_myFound).isSelected());
    }

    /**
     * Every seeded shop has xs 4 and the same location. Only the owner and the name vary.
     */
    private void seedShop(int owner, String name) {
        JsonObject shop = new JsonObject();
        shop.addProperty("userId", owner);
        shop.addProperty("storeName", name);
        shop.addProperty("xs", 4);
        JsonObject location = new JsonObject();
        location.addProperty("lat", 22.54);
        location.addProperty("lng", 114.05);
        shop.add("location", location);
        server.store().table("store", "storeId").insert(shop);
    }

    /** Swipes the row to the left, as the user opens its menu, and taps its first button. */
    private void deleteBySwipe(ListView list, int position) {
        // Each row's second child is its swipe menu, which stays hidden until the row is swiped.
        View row = rows(list).get(position);
        // y is the row's middle in the list's coordinates, so all events hit that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The touch goes from x 900 to 300 in steps of 300 over 60 ms. That leftward drag is what
        // opens the menu.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 600, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 300, y, 0));
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The first button of the menu is the one that asks for deletion, and it opens the
        // confirmation dialog tapped next.
        menu.getChildAt(0).performClick();
        idle(0);
    }

    @Test
    public void myBikeShopsOpenFromTheMinePageAndOneIsDeleted() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        seedShop(me, "老王车行");
        seedShop(me, "小李单车");
        seedShop(seedUser("13800000002", "骑手乙", "深圳"), "别人的店");
        loginAs("13800000001");

        // The shop list is started from the extras of the page's own intent, not from a hand-built
        // bundle.
        Intent open = openFromMinePage(R.id.tv_my_bikeShop);
        Activity shops = start("activity.MyBikeShopActivity", open.getExtras());
        ListView list = (ListView) shops.findViewById(R.id.lv_myFoundBikeShop_shops);
        waitUntil("the shops", () -> rowWith(list, R.id.tv_aroundBikeShop_shopName, "老王车行") != null);
        // The other user's shop is not listed, so the query is limited to the logged-in owner.
        assertNull(rowWith(list, R.id.tv_aroundBikeShop_shopName, "别人的店"));
        assertEquals("加载更多", text(shops, R.id.tv_myFoundBikeShop_loadMore));

        deleteBySwipe(list, 0);
        tapInDialog("删除");
        // The store held three shops, including the other user's, so two remain after one
        // deletion.
        waitUntil("deleted", () -> server.store().table("store", "storeId").all().size() == 2);
        waitUntil("the list", () -> rows(list).size() == 2);
        assertEquals("删除成功", lastToast());
    }

    /** A user without a shop yet creates one: back from the form, the list shows it in place of the empty screen. */
    @Test
    public void aFirstShopCreatedShowsInTheEmptyList() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        loginAs("13800000001");
        Activity shops = start("activity.MyBikeShopActivity", openFromMinePage(R.id.tv_my_bikeShop).getExtras());
        // With no shops the list is replaced by an empty screen showing 没有更多数据了.
        waitUntil("the empty screen", () -> texts(shops.getWindow().getDecorView()).contains("没有更多数据了"));

        click(shops, R.id.tv_myFoundBikeShop_create);
        // The create button opens the shop form, and the test checks its class.
        Intent form = shadowOf(shops).getNextStartedActivity();
        assertEquals("com.melravex.bicycle.view.newThings.BuildBikeShopActivity", form.getComponent().getClassName());
        // The shop is seeded as if the form had saved it. The OK result then makes the list reload
        // and pick it up.
        seedShop(me, "老王车行");
        shadowOf(shops).receiveResult(form, Activity.RESULT_OK, null);
        ListView list = (ListView) shops.findViewById(R.id.lv_myFoundBikeShop_shops);
        waitUntil("the new shop", () -> rowWith(list, R.id.tv_aroundBikeShop_shopName, "老王车行") != null);
        // Once a shop is listed, the list is shown again and the empty layout is hidden.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, shops.findViewById(R.id.no_data_layout).getVisibility());
    }

    /**
     * lx is the kind of item collected, and dxid is fixed at 7 because only the title and time are
     * shown.
     */
    private void seedCollect(int owner, int type, String title, long time) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", owner);
        row.addProperty("lx", type);
        row.addProperty("dxid", 7);
        row.addProperty("bt", title);
        row.addProperty("sj", time);
        server.store().table("collect", "collectId").insert(row);
    }

    @Test
    public void collectionsListNewestFirstAndOneIsDeleted_noneSaySo() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        long now = System.currentTimeMillis();
        // Type 9 shows as 骑行商店 and type 5 as 骑行活动. The later time lists first, so 周末环湖 leads.
        seedCollect(me, 9, "老王车行", now - 2000);
        seedCollect(me, 5, "周末环湖", now - 1000);
        loginAs("13800000001");

        Activity collects = start("activity.MyCollectActivity", null);
        ListView list = (ListView) collects.findViewById(R.id.my_collect_listview);
        waitUntil("the collections", () -> rowWith(list, R.id.o11_collect_title, "周末环湖") != null);
        assertEquals("周末环湖", text(rows(list).get(0), R.id.o11_collect_title));
        assertEquals("骑行活动", text(rows(list).get(0), R.id.o11_collect_type));
        assertEquals("骑行商店", text(rows(list).get(1), R.id.o11_collect_type));

        deleteBySwipe(list, 0);
        tapInDialog("确定");
        // The store count falls to one before the list drops the row, so the test waits on each
        // separately.
        waitUntil("deleted", () -> server.store().table("collect", "collectId").all().size() == 1);
        waitUntil("the list", () -> rowWith(list, R.id.o11_collect_title, "周末环湖") == null);

        // The remaining row moved up to position 0, so the same swipe deletes it, and the empty
        // text appears.
        deleteBySwipe(list, 0);
        tapInDialog("确定");
        waitUntil("none left", () -> texts(collects.getWindow().getDecorView()).contains("您还没有收藏"));
    }

    /**
     * Seeds a user with a device and two location points that differ only in latitude. The gap is
     * km / 111.2 degrees, about km kilometres at about 111.2 km per degree: for example 30 gives
     * about 0.27°. The times are a millisecond apart and a second before now, so both count as
     * today.
     */
    private int seedRider(String account, String nickname, String city, double km) {
        int id = seedUser(account, nickname, city);
        JsonObject device = new JsonObject();
        device.addProperty("imei", "IMEI" + account);
        device.addProperty("userId", id);
        int devId = server.store().table("device", "devId").insert(device);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {
            JsonObject loc = new JsonObject();
            loc.addProperty("devId", devId);
            loc.addProperty("lat", 22.5 + i * km / 111.2);
            loc.addProperty("lng", 114.0);
            loc.addProperty("time", now - 1000 + i);
            server.store().table("loc", "locId").insert(loc);
        }
        return id;
    }

    @Test
    public void rankingsShowTheCitysRidersAndTheFriendsAndTheWholeRanking() {
        // The distances are 5, 12, 30 and 50 km. The last rider is in another city, so the city
        // ranking holds only the first three.
        int me = seedRider("13800000001", "骑手甲", "深圳", 5);
        int friend = seedRider("13800000002", "骑手乙", "深圳", 12);
        seedRider("13800000003", "骑手丙", "深圳", 30);
        seedRider("13800000004", "广州骑手", "广州", 50);
        // This user follows the second rider, so the friends ranking holds just those two.
        JsonObject follow = new JsonObject();
        follow.addProperty("userId", me);
        follow.addProperty("targetId", friend);
        server.store().table("attention", "attentionId").insert(follow);
        loginAs("13800000001");

        Activity top = start("top.MyTopActivity", null);
        waitUntil("the nearby ranking", () -> texts(top.getWindow().getDecorView()).contains("骑手丙"));
        java.util.List<String> shown = texts(top.getWindow().getDecorView());
        // The nearby ranking lists riders by distance, highest first: 30, then 12, then 5.
        assertTrue(shown.indexOf("骑手丙") < shown.indexOf("骑手乙") && shown.indexOf("骑手乙") < shown.indexOf("骑手甲"));
        assertTrue(shown.contains("30km"));
        assertTrue(!shown.contains("广州骑手"));

        click(top, R.id.tv_mytop_friendTop);
        // Switching to friends requests the total friend ranking, with 10 in the path.
        waitUntil("the friends ranking", () -> !received("/app/social/findRanking/friend/total/10").isEmpty());
        // Gives the reply time to fill the list before the more link is tapped.
        idle(200);
        top.findViewById(R.id.o11_top_more).performClick();
        Intent more = shadowOf(top).getNextStartedActivity();
        // The more screen gets way 1 for friends and data totalPk for the whole ranking. It shows
        // these as 好友 and 总排行.
        assertEquals(1, more.getIntExtra("way", -1));
        assertEquals("totalPk", more.getStringExtra("data"));
        Activity all = start("top.LookMoreActivity", more.getExtras());
        assertEquals("好友", text(all, R.id.mytop_look_more_way));
        assertEquals("总排行", text(all, R.id.mytop_look_more_data));
        ListView list = refreshList(all, R.id.pull_refresh_listview);
        waitUntil("the whole ranking", () -> rowWith(list, R.id.o11_rank_nickname, "骑手乙") != null);
        // Only the user and the followed rider appear, and the rider with 12 km ranks first.
        assertEquals(2, list.getAdapter().getCount());
        assertNull(rowWith(list, R.id.o11_rank_nickname, "骑手丙"));
        assertEquals("1", text(rowWith(list, R.id.o11_rank_nickname, "骑手乙"), R.id.o11_rank_number));

        clickItem(list, 0);
        Intent page = shadowOf(all).getNextStartedActivity();
        // Tapping a rank row opens that rider's page by account, not by user id.
        assertEquals("13800000002", page.getStringExtra("account"));
    }
}
