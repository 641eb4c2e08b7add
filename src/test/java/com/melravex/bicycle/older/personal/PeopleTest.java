/*
 * Drives the older people screens against the fake server: each test seeds users and follow rows
 * straight into the store, logs in and opens a screen, then checks both what the rows show and
 * what the store holds after each tap. Follow state is read back from the attention table, so a
 * change on screen counts only once the server has recorded it. waitUntil is used wherever a
 * request's answer must arrive first.
 */
package com.melravex.bicycle.older.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.ApplicationData;

import org.junit.Test;

/**
 * The older people screens: the user search with its recommendations, the follows and fans, the
 * bike friends; following and unfollowing from them.
 */
public class PeopleTest extends OlderPersonalTestBase {

    /**
     * A row in the attention table linking userId to targetId; the store returns its attentionId.
     */
    private int follow(int userId, int targetId) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("targetId", targetId);
        return server.store().table("attention", "attentionId").insert(row);
    }

    private boolean follows(int userId, int targetId) {
        // True when a row links the pair in this direction; a follow the other way is a separate
        // row.
        return server.store().table("attention", "attentionId").first(a -> a.get("userId").getAsInt() == userId
                && a.get("targetId").getAsInt() == targetId) != null;
    }

    @Test
    public void searchShowsTheCitysRidersAndTheUserFollowsAndUnfollowsThem() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int other = seedUser("13800000002", "深圳骑手", "深圳");
        seedUser("13800000003", "广州骑手", "广州");
        loginAs("13800000001");
        // The search screen recommends riders of the city set here, so only the rider seeded in
        // that city is expected.
        ApplicationData.instance.setAddress("深圳");
        Activity search = start("activity.PersonListActivity", null);
        ListView list = (ListView) search.findViewById(R.id.lv_personList_friends);
        waitUntil("the recommendations", () -> rowWith(list, R.id.o11_person_nickname, "深圳骑手") != null);
        // The rider of the other city must not be recommended.
        assertNull(rowWith(list, R.id.o11_person_nickname, "广州骑手"));
        assertEquals("深圳", text(search, R.id.tv_personList_cityChooses));

        // Tapping a row that is not followed follows at once, without a dialog.
        clickItem(list, 0);
        waitUntil("followed", () -> follows(me, other));
        waitUntil("the row follows", () -> "已关注".equals(text(rows(list).get(0), R.id.o11_person_follow)));

        // Tapping a row that is followed opens a dialog first; the follow is removed only after
        // the dialog's button is tapped.
        clickItem(list, 0);
        tapInDialog("确认");
        waitUntil("unfollowed", () -> !follows(me, other));
        waitUntil("the row", () -> "+ 关注".equals(text(rows(list).get(0), R.id.o11_person_follow)));

        // Typing shows the search button in place of the scan button; a search finds by nickname.
        ((EditText) search.findViewById(R.id.et_personList_input)).setText("广州");
        // Setting the text alone must swap the two buttons, so the screen reacts to text changes,
        // not to a submit.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_personList_confirm).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.iv_personList_sweep).getVisibility());
        click(search, R.id.tv_personList_confirm);
        waitUntil("the search", () -> rowWith(list, R.id.o11_person_nickname, "广州骑手") != null);
        // The keyword is sent as part of the request path; received returns the requests the
        // server got at that path.
        assertFalse(received("/app/social/searchUsers/广州").isEmpty());
    }

    @Test
    public void aSearchWithoutMatchOrSessionSaysSo() {
        seedUser("13800000001", "骑手甲", "深圳");
        loginAs("13800000001");
        Activity search = start("activity.PersonListActivity", null);
        ((EditText) search.findViewById(R.id.et_personList_input)).setText("没有这个人");
        click(search, R.id.tv_personList_confirm);
        // A search with no match empties the input and shows the no-data panel with its message.
        waitUntil("no match", () -> "不存在用户".equals(text(search, R.id.tv_personList_noDataText)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_personList_noData).getVisibility());
        assertEquals("", ((EditText) search.findViewById(R.id.et_personList_input)).getText().toString());

        // With the server gone the search fails, and says so.
        server.stop();
        ((EditText) search.findViewById(R.id.et_personList_input)).setText("骑手");
        click(search, R.id.tv_personList_confirm);
        // With the server stopped the request fails, and the same panel reports it with a
        // different message.
        waitUntil("the failure", () -> "数据加载失败，请重试！".equals(text(search, R.id.tv_personList_noDataText)));
    }

    /**
     * Opens the follows-and-fans screen; 100 opens the follows and 101 the fans, as the title
     * checks below show.
     */
    private Activity careOrFans(int type) {
        Bundle extras = new Bundle();
        extras.putInt("careOrFans", type);
        return start("friend.CareAndFansActivity", extras);
    }

    @Test
    public void followsAndFansListTheirPeopleAndFollowFromThem() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int a = seedUser("13800000002", "骑手乙", "深圳");
        int b = seedUser("13800000003", "骑手丙", "深圳");
        // me follows a and b, and b follows me back, so b's row must read as a mutual follow and
        // a's as a plain one.
        follow(me, a);
        follow(me, b);
        follow(b, me);
        loginAs("13800000001");

        Activity follows = careOrFans(100);
        assertEquals("我的关注", text(follows, R.id.care_and_fans_title));
        ListView list = refreshList(follows, R.id.pull_refresh_listview);
        waitUntil("the follows", () -> rowWith(list, R.id.o11_person_nickname, "骑手丙") != null);
        assertEquals("已关注", text(rowWith(list, R.id.o11_person_nickname, "骑手乙"), R.id.o11_person_follow));
        assertEquals("互相关注", text(rowWith(list, R.id.o11_person_nickname, "骑手丙"), R.id.o11_person_follow));
        // The wait below shows that row 0 is a's row, the one that gets unfollowed.
        clickItem(list, 0);
        tapInDialog("确认");
        waitUntil("unfollowed", () -> !follows(me, a));

        Activity fans = careOrFans(101);
        assertEquals("我的粉丝", text(fans, R.id.care_and_fans_title));
        ListView fanList = refreshList(fans, R.id.pull_refresh_listview);
        waitUntil("the fans", () -> rowWith(fanList, R.id.o11_person_nickname, "骑手丙") != null);
        // Only b follows me; the footer views are subtracted because the adapter count includes
        // them.
        assertEquals(1, fanList.getAdapter().getCount() - fanList.getFooterViewsCount());
    }

    @Test
    public void withNobodyTheListsSayItAndBikeFriendsAreMutualFollows() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int a = seedUser("13800000002", "骑手乙", "深圳");
        int b = seedUser("13800000003", "骑手丙", "深圳");
        loginAs("13800000001");
        Activity none = careOrFans(100);
        // The empty message is searched for in the whole window, since it need not be a list row.
        waitUntil("the empty follows", () -> texts(none.getWindow().getDecorView()).contains("没有关注的人"));

        // These follows are seeded after the first screen opened, for the screen opened next: a
        // and me follow each other, while me follows b only one way.
        follow(me, a);
        follow(a, me);
        follow(me, b);
        Activity friends = start("friend.MyBikeFriendActivity", null);
        ListView list = refreshList(friends, R.id.pull_refresh_listview);
        waitUntil("the bike friends", () -> rowWith(list, R.id.o11_person_nickname, "骑手乙") != null);
        // A follow in one direction only does not make a bike friend.
        assertNull(rowWith(list, R.id.o11_person_nickname, "骑手丙"));
        clickItem(list, 0);
        tapInDialog("确认");
        waitUntil("unfollowed", () -> !follows(me, a));
        assertFalse(follows(me, a));
        // The cancel request carries the friend's account in its path.
        assertFalse(received("/app/social/cancelFollow/13800000002").isEmpty());
    }
}
