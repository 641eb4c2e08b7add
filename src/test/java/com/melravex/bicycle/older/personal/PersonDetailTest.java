/*
 * Tests the older user page, PersonDetailActivity, against the test server's store. Each test
 * first writes users, feels, navigation lines or follows straight into store tables, then signs in
 * and opens the page by account. It then checks both the page's views and the same store tables.
 * Because the store is shared, every seed has to happen before the page is opened, since the page
 * reads these tables when it loads.
 */
package com.melravex.bicycle.older.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A user's page of the older version: the user's figures and records (feels and shared
 * navigation lines), following the user, praising and commenting on a record.
 */
public class PersonDetailTest extends OlderPersonalTestBase {

    /**
     * Inserts a feel row into the "feel" table keyed by "feelId" and returns what insert returns,
     * which the first test later passes to get() as the row's key. The tp, praisedBy and comments
     * arrays start empty, so a later size of 1 means exactly one praise or one comment came from
     * the page.
     */
    private int seedFeel(int userId, String words, long time) {
        JsonObject feel = new JsonObject();
        feel.addProperty("userId", userId);
        feel.addProperty("wz", words);
        feel.add("tp", new JsonArray());
        feel.addProperty("sj", time);
        feel.add("praisedBy", new JsonArray());
        feel.add("comments", new JsonArray());
        return server.store().table("feel", "feelId").insert(feel);
    }

    /**
     * Inserts a row into the "naviline" table keyed by "id". The first test shows which rows the
     * page lists: a row with sffb 0 appears, and a row with sffb 1 does not.
     */
    private void seedLine(int userId, String words, int shared, long time) {
        JsonObject line = new JsonObject();
        line.addProperty("userId", userId);
        line.addProperty("wz", words);
        line.addProperty("sffb", shared);
        line.addProperty("cs", "深圳");
        line.addProperty("sj", time);
        server.store().table("naviline", "id").insert(line);
    }

    /**
     * The page is addressed by the "account" extra, which holds the phone number given to seedUser
     * rather than the numeric user id that seedUser returns.
     */
    private Activity page(String account) {
        Bundle extras = new Bundle();
        extras.putString("account", account);
        return start("activity.PersonDetailActivity", extras);
    }

    @Test
    public void theRidersPageShowsHisRecordsAndTheUserFollowsPraisesAndComments() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int rider = seedUser("13800000002", "骑手乙", "深圳");
        long now = System.currentTimeMillis();
        // The three records get distinct times (now minus 2000 ms, now minus 1000 ms, now), so
        // none of them share a timestamp.
        int feel = seedFeel(rider, "今天骑了五十公里", now - 2000);
        seedLine(rider, "环湖路线", 0, now - 1000);
        seedLine(rider, "不公开的路线", 1, now);
        loginAs("13800000001");

        Activity page = page("13800000002");
        ListView list = refreshList(page, R.id.pl_personDetail_refresh);
        // The header texts are read only after the feel's row shows up, so they are checked once
        // the page has loaded.
        waitUntil("the records", () -> rowWith(list, R.id.o11_record_text, "今天骑了五十公里") != null);
        assertEquals("骑手乙", text(page, R.id.tv_personDetail_nickname));
        assertEquals("深圳", text(page, R.id.tv_personDetail_position));
        // The rider has no follower yet. After one follow the fans count reads "1", which is
        // checked further down.
        assertEquals("0", text(page, R.id.tv_personDetail_fans));
        assertNotNull(rowWith(list, R.id.o11_record_text, "环湖路线"));
        // This is the line seeded with sffb 1; it must be missing from the list.
        assertEquals(null, rowWith(list, R.id.o11_record_text, "不公开的路线"));
        // The follow bar is visible on another rider's page; on the user's own page the second
        // test expects it GONE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_personalDetail_bottomView).getVisibility());
        assertEquals("添加关注", text(page, R.id.tv_personDetail_addFollow));

        click(page, R.id.tv_personDetail_addFollow);
        waitUntil("followed", () -> "取消关注".equals(text(page, R.id.tv_personDetail_addFollow)));
        assertEquals("1", text(page, R.id.tv_personDetail_fans));
        // The follow is stored in the direction follower to followed: userId is the signed-in user
        // and targetId is the rider.
        assertNotNull(server.store().table("attention", "attentionId").first(
                a -> a.get("userId").getAsInt() == me && a.get("targetId").getAsInt() == rider));

        View feelRow = rowWith(list, R.id.o11_record_text, "今天骑了五十公里");
        feelRow.findViewById(R.id.o11_record_praise).performClick();
        // stored is read again inside each waitUntil condition rather than copied once, so the
        // later size checks look at this same store object.
        JsonObject stored = server.store().table("feel", "feelId").get(feel);
        waitUntil("praised", () -> stored.getAsJsonArray("praisedBy").size() == 1);
        waitUntil("the count", () -> "1".equals(text(rowWith(list, R.id.o11_record_text, "今天骑了五十公里"), R.id.o11_record_praise)));

        rowWith(list, R.id.o11_record_text, "今天骑了五十公里").findViewById(R.id.o11_record_comment).performClick();
        // Gives the comment dialog 200 ms to open, so that shownDialog() returns it when the input
        // and send button are looked up.
        idle(200);
        ((EditText) shownDialog().findViewById(R.id.cv_comment_input)).setText("厉害");
        shownDialog().findViewById(R.id.cv_comment_send).performClick();
        waitUntil("commented", () -> stored.getAsJsonArray("comments").size() == 1);
        // The page stores the typed text under the comment's "content" key.
        assertEquals("厉害", stored.getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
        waitUntil("the comment count", () -> "1".equals(text(rowWith(list, R.id.o11_record_text, "今天骑了五十公里"), R.id.o11_record_comments)));
    }

    @Test
    public void unfollowAsksFirst_ownPageHasNoFollowBar_noRecordsSaySo() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int rider = seedUser("13800000002", "骑手乙", "深圳");
        // Seeds the follow directly, so the page opens already in the followed state and the test
        // can go straight to unfollowing.
        JsonObject follow = new JsonObject();
        follow.addProperty("userId", me);
        follow.addProperty("targetId", rider);
        server.store().table("attention", "attentionId").insert(follow);
        loginAs("13800000001");

        Activity page = page("13800000002");
        waitUntil("the page", () -> "取消关注".equals(text(page, R.id.tv_personDetail_addFollow)));
        ListView list = refreshList(page, R.id.pl_personDetail_refresh);
        rows(list);
        // No feel or line is seeded for this rider, so the list holds only the empty-records
        // placeholder text.
        assertTrue(texts(list).contains("还没有动态"));
        click(page, R.id.tv_personDetail_addFollow);
        // Unfollowing goes through a confirmation dialog; only after "确认" does the label switch
        // back and the attention table end up empty.
        tapInDialog("确认");
        waitUntil("unfollowed", () -> "添加关注".equals(text(page, R.id.tv_personDetail_addFollow)));
        assertEquals(0, server.store().table("attention", "attentionId").all().size());

        // The page is opened with the signed-in user's own account to check that the follow bar is
        // hidden there.
        Activity own = page("13800000001");
        waitUntil("the own page", () -> "骑手甲".equals(text(own, R.id.tv_personDetail_nickname)));
        assertEquals(View.GONE, own.findViewById(R.id.ll_personalDetail_bottomView).getVisibility());
    }

    /** Turning the phone on a rider's page keeps his records on show, without a load-error footer. */
    @Test
    public void aTurnedPageStillShowsTheRecords() {
        seedUser("13800000001", "骑手甲", "深圳");
        int rider = seedUser("13800000002", "骑手乙", "深圳");
        seedFeel(rider, "今天骑了五十公里", System.currentTimeMillis());
        loginAs("13800000001");
        // The intent is built by hand because the activity needs an ActivityController, which is
        // what lets the test call recreate() below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen("activity.PersonDetailActivity"))
                .putExtra("account", "13800000002");
        ActivityController<? extends Activity> page = Robolectric.buildActivity(screen("activity.PersonDetailActivity"), intent).setup();
        ListView before = refreshList(page.get(), R.id.pl_personDetail_refresh);
        waitUntil("the records", () -> rowWith(before, R.id.o11_record_text, "今天骑了五十公里") != null);

        // recreate() runs the activity through a configuration change, the way turning the phone
        // does; idle(0) then runs whatever work was posted.
        page.recreate();
        idle(0);
        ListView list = refreshList(page.get(), R.id.pl_personDetail_refresh);
        assertEquals("骑手乙", text(page.get(), R.id.tv_personDetail_nickname));
        assertNotNull(rowWith(list, R.id.o11_record_text, "今天骑了五十公里"));
        // The list after the turn must not carry the loadError string as a footer.
        assertFalse(texts(list).contains(page.get().getString(R.string.loadError)));
        // The controller-built activity is taken down explicitly so it does not outlive the test.
        page.pause().stop().destroy();
    }
}
