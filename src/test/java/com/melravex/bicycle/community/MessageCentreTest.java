/*
 * Drives the Mine tab's message centre end to end under Robolectric. Each test seeds rows into the
 * fake server's store tables, logs in, moves through the fragments by clicking, and polls with
 * waitUntil until the store or the views change. Helpers build the stored rows. Ids returned by
 * insert are later used to build the expected request paths. Each check either waits for the
 * server side to record a request or deletion, or waits for the list rows and counters to update.
 */
package com.melravex.bicycle.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.community.CommunityDetailFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.person.message.DynamicListFragment;
import com.melravex.bicycle.view.person.message.MessageListFragment;
import com.melravex.bicycle.view.person.message.MyMessageFragment;
import com.melravex.bicycle.view.person.warning.WarningFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The message centre of the Mine tab, its lists, the special message and the tabs' prompts. */
public class MessageCentreTest extends CommunityTestBase {

    /**
     * Adds one row to the "sysmsg" table, keyed by "msgId". The centre's system count in the test
     * below comes from the two rows added this way.
     */
    private void systemMessage(String content, long time) {
        JsonObject msg = new JsonObject();
        msg.addProperty("content", content);
        msg.addProperty("createTime", time);
        server.store().table("sysmsg", "msgId").insert(msg);
    }

    /**
     * Adds an alarm row for devId and returns the id that insert hands back. In the test below,
     * the two type 1 rows end up in the track list and the one type 2 row in the battery list.
     */
    private int reminder(int devId, int type, long time, String param) {
        JsonObject rmd = new JsonObject();
        rmd.addProperty("devId", devId);
        rmd.addProperty("type", type);
        rmd.addProperty("time", time);
        rmd.addProperty("param", param);
        // The nested device info repeats the name and IMEI that the test also passes to
        // giveDevice, so the alarm rows and the bound device describe the same bike.
        JsonObject info = new JsonObject();
        info.addProperty("deviceName", "小蓝");
        info.addProperty("imei", "861234567890123");
        rmd.add("info", info);
        return server.store().table("rmd", "rmdId").insert(rmd);
    }

    /** Taps the delete button of a swipe-menu row. */
    private void swipeDelete(View row) {
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        // Called right after the click so that work the click posted can run before the caller
        // goes on to check the list or the store.
        idle(0);
    }

    /**
     * Searches the whole activity by id, not one fragment's view.
     */
    private View prompt(int id) {
        return activity.findViewById(id);
    }

    /**
     * The special message lives in its own "special" table. Logging in should bring it up once as
     * a dialog, and confirming must report it as read.
     */
    @Test
    public void specialMessageIsShownOnceAndMarkedRead() {
        int me = seedUser("13800000001", "骑手甲");
        JsonObject special = new JsonObject();
        special.addProperty("content", "系统将于今晚升级");
        special.addProperty("createTime", System.currentTimeMillis());
        int id = server.store().table("special", "msgId").insert(special);
        loginAs("13800000001");
        // Polls the newest Robolectric dialog until one is showing with the text. String.valueOf
        // turns a null text into "null", so the check fails instead of throwing.
        waitUntil("the special message", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && String.valueOf(((TextView) d.findViewById(R.id.cv_dialog_message)).getText()).contains("系统将于今晚升级");
        });
        confirmDialog();
        // The read report is matched by the id that insert returned for the special row.
        waitUntil("marked read", () -> !received("/app/system/updateSpecialRead/" + id).isEmpty());
        // This reads readBy from the object that was handed to insert. It passes only if the store
        // updates that same object with the reader's id.
        assertTrue(special.getAsJsonArray("readBy").contains(new com.google.gson.JsonPrimitive(me)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messageCentreCountsListsAndDeletes() {
        int me = seedUser("13800000001", "骑手甲");
        int other = seedUser("13800000002", "骑手乙");
        // All times are offsets from now, oldest first: post, two system messages, three alarms,
        // then the social message 5 s ago.
        long now = System.currentTimeMillis();
        int post = seedImageText(me, now - 100000, "我的晨骑");
        systemMessage("欢迎使用云骑", now - 50000);
        systemMessage("保险服务上线", now - 40000);
        HomeFragment home = loginAs("13800000001");
        // The device is bound after logging in, and its devId ties the three alarm rows to it.
        int devId = giveDevice(me, "小蓝", "861234567890123");
        reminder(devId, 1, now - 30000, "");
        reminder(devId, 1, now - 20000, "");
        reminder(devId, 2, now - 10000, "15");
        // the other rider comments on my post
        JsonObject msg = new JsonObject();
        // The message is addressed to me and points at my post through msgSrcId. That is why its
        // row shows the post's text, "我的晨骑", next to the sender's nickname.
        msg.addProperty("toUserId", me);
        msg.addProperty("msgType", 0);
        msg.addProperty("msgSrcId", post);
        msg.addProperty("msgAction", 1);
        msg.addProperty("msgContent", "拍得真好");
        msg.addProperty("createTime", now - 5000);
        JsonObject from = new JsonObject();
        from.addProperty("accId", other);
        from.addProperty("nickname", "骑手乙");
        msg.add("msgFromUser", from);
        // Left unread, so it counts toward the dynamic counter and the Mine tab's prompt.
        msg.addProperty("read", false);
        server.store().table("socialmsg", "msgId").insert(msg);

        click(home, R.id.tv_main_tab_mine);
        MineFragment mine = waitFor(MineFragment.class);
        // The prompt only appears once the unread items have been counted.
        waitUntil("the Mine tab's prompt", () -> mine.getView().findViewById(R.id.iv_main_myCenter_prompt).getVisibility() == View.VISIBLE);
        click(mine, R.id.tv_my_message);
        MyMessageFragment centre = waitFor(MyMessageFragment.class);
        // Expected counts: 3 alarms, 1 social message, 2 system messages. The test waits only for
        // the alarm count and reads the other two straight after it.
        waitUntil("the counts", () -> "3".equals(text(centre.getView(), R.id.tv_alarm_msg_unread)));
        assertEquals("1", text(centre.getView(), R.id.tv_dynamic_msg_unread));
        assertEquals("2", text(centre.getView(), R.id.tv_system_msg_unread));

        // social messages: shown, opened, deleted
        click(centre, R.id.rl_dynamic_msg);
        DynamicListFragment dynamics = waitFor(DynamicListFragment.class);
        ListView dynList = (ListView) dynamics.getView().findViewById(R.id.dynamic_list);
        waitUntil("the social message", () -> rowWith(dynList, R.id.dynamic_operation, "拍得真好") != null);
        View row = rowWith(dynList, R.id.dynamic_operation, "拍得真好");
        assertEquals("骑手乙", text(row, R.id.dynamic_userName));
        assertEquals("我的晨骑", text(row, R.id.dynamic_contentText));
        // Opens the post the message points at, using the row's own position in the list.
        dynList.performItemClick(row, dynList.getPositionForView(row), 0);
        CommunityDetailFragment detail = waitFor(CommunityDetailFragment.class);
        waitUntil("the post", () -> "我的晨骑".equals(text(detail.getView(), R.id.tv_communityDetail_content)));
        click(detail, R.id.iv_communityDetail_back);
        waitFor(DynamicListFragment.class);
        // The row is looked up again rather than reusing row, because the list is shown again
        // after coming back from the detail page.
        swipeDelete(rowWith(dynList, R.id.dynamic_operation, "拍得真好"));
        // Checks both sides: the row is removed from the server table and then from the list.
        waitUntil("the message deleted", () -> server.store().table("socialmsg", "msgId").all().isEmpty());
        waitUntil("the row gone", () -> rowWith(dynList, R.id.dynamic_operation, "拍得真好") == null);
        click(dynamics, R.id.tv_dynamic_back);

        // system messages
        waitFor(MyMessageFragment.class);
        // centre is the instance found earlier, so the test expects the same fragment to return
        // after each back click.
        click(centre, R.id.rl_system_msg);
        MessageListFragment system = waitFor(MessageListFragment.class);
        assertShown(system.getView(), "系统消息");
        ListView sysList = (ListView) system.getView().findViewById(R.id.message_list);
        waitUntil("the system messages", () -> rowWith(sysList, R.id.mes_item_content, "欢迎使用云骑") != null);
        assertNotNull(rowWith(sysList, R.id.mes_item_content, "保险服务上线"));
        swipeDelete(rowWith(sysList, R.id.mes_item_content, "欢迎使用云骑"));
        waitUntil("the system message gone", () -> rowWith(sysList, R.id.mes_item_content, "欢迎使用云骑") == null);
        // The delete path ends in 1, the id the test expects for the first system message
        // inserted, "欢迎使用云骑".
        assertFalse(received("/app/system/msg/del/1").isEmpty());
        click(system, R.id.tv_message_back);

        // alarm history: two track alarms, one battery alarm; delete one, then all
        waitFor(MyMessageFragment.class);
        click(centre, R.id.rl_alarm_msg);
        WarningFragment warnings = waitFor(WarningFragment.class);
        View track = warnings.getView().findViewById(R.id.trackWarningListView);
        View battery = warnings.getView().findViewById(R.id.batteryWarningListView);
        // Each section's header shows its count as "N条信息". Here the track section should show 2
        // and the battery section 1.
        waitUntil("the alarms", () -> text(track, R.id.warningText).contains("2条信息"));
        assertTrue(text(battery, R.id.warningText).contains("1条信息"));
        // Clicking the track header opens its list of alarm rows.
        track.findViewById(R.id.warningText).performClick();
        ListView trackList = (ListView) track.findViewById(R.id.warningListView);
        // Only rows that have the billchil_cont child are counted, so any other views in the list
        // are left out.
        assertEquals(2, rows(trackList).stream().filter(v -> v.findViewById(R.id.billchil_cont) != null).count());
        swipeDelete(rows(trackList).get(0));
        // One of the three stored alarms is gone, leaving two in the table.
        waitUntil("one alarm deleted", () -> server.store().table("rmd", "rmdId").all().size() == 2);
        waitUntil("shown", () -> text(track, R.id.warningText).contains("1条信息"));
        // Delete-all empties the table, so the battery header, which still showed 1, drops to 0.
        click(warnings, R.id.warning_delall);
        waitUntil("all deleted", () -> server.store().table("rmd", "rmdId").all().isEmpty());
        waitUntil("none shown", () -> text(battery, R.id.warningText).contains("0条信息"));
        click(warnings, R.id.warning_back);

        // everything read: the centre and the Mine tab show no more unread
        waitFor(MyMessageFragment.class);
        click(centre, R.id.tv_message_back);
        MineFragment back = waitFor(MineFragment.class);
        // With every list seen or emptied, going back to Mine should hide the unread prompt.
        waitUntil("the prompt gone", () -> back.getView().findViewById(R.id.iv_main_myCenter_prompt).getVisibility() != View.VISIBLE);
    }
}
