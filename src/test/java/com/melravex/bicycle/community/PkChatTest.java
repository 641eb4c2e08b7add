/*
 * Covers two flows. First, the Find tab's PK ranking: riders' stored location tracks rank them by
 * mileage within a city or among mutual followers. Second, a customer-service chat that then
 * appears among the message centre's conversations. ride fills the device and location tables that
 * the fake server ranks from. The tests then follow the UI and check both the requests received
 * and the store rows written.
 */
package com.melravex.bicycle.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.chat.fragment.ChatFragment;
import com.melravex.bicycle.view.chat.list.ChatListFragment;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.home.FindFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.person.message.MyMessageFragment;
import com.melravex.bicycle.view.person.pk.PkListFragment;
import com.melravex.bicycle.view.person.setting.HelpFeedbackFragment;
import com.melravex.bicycle.view.person.setting.SettingFragment;

import org.junit.Test;

import java.util.List;

/** Jobs 6 and 7: the PK ranking of the Find tab, and chatting. */
public class PkChatTest extends CommunityTestBase {

    /**
     * The ranking uses a pull-to-refresh wrapper, and its rows sit in the inner list view.
     */
    private ListView ranks(PkListFragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.pk_listview)).getRefreshableView();
    }

    /** A ride of the user's device: reported locations along a line, about 1.1 km per step. */
    private void ride(int userId, int steps) {
        // Creates a device for the user with an IMEI of "86" followed by the user id, then steps+1
        // location points starting an hour ago, one minute apart.
        JsonObject device = new JsonObject();
        device.addProperty("userId", userId);
        device.addProperty("imei", "86" + userId);
        int devId = server.store().table("device", "devId").insert(device);
        long start = System.currentTimeMillis() - 3600000;
        for (int i = 0; i <= steps; i++) {
            JsonObject loc = new JsonObject();
            loc.addProperty("devId", devId);
            // Each step adds 0.01° of latitude at a fixed longitude, so steps=5 gives five
            // segments of about 1.11 km each, roughly 5.56 km in all.
            loc.addProperty("lat", 30.0 + i * 0.01);
            loc.addProperty("lng", 120.0);
            loc.addProperty("time", start + i * 60000);
            server.store().table("loc", "locId").insert(loc);
        }
    }

    @Test
    public void cityRankingByMileageLikeARiderFriendsAndOpenOne() {
        int me = seedUser("13800000001", "骑手甲");
        int far = seedUser("13800000002", "长途王");
        int near = seedUser("13800000003", "短途李");
        seedUser("13800000004", "外地人");
        // Only three riders get city code 330100. The fourth has none, so the city ranking leaves
        // them out.
        for (int id : new int[]{me, far, near}) {
            server.store().users.get(id).addProperty("cityCode", "330100");
        }
        // Mileage order is far (about 5.6 km), then near (about 2.2 km), then me (about 1.1 km).
        ride(far, 5);
        ride(near, 2);
        ride(me, 1);
        HomeFragment home = loginAs("13800000001");

        click(home, R.id.tv_main_tab_find);
        click(waitFor(FindFragment.class), R.id.tv_find_pk);
        PkListFragment pk = waitFor(PkListFragment.class);
        waitUntil("the city ranking", () -> rowWith(ranks(pk), R.id.rank_item_username, "长途王") != null);
        // The city ranking is asked for by city code, page 0, 30 per page.
        assertFalse(received("/app/social/findPKListInCity/330100/0/30").isEmpty());
        View first = rowWith(ranks(pk), R.id.rank_item_username, "长途王");
        assertEquals("1", text(first, R.id.rank_item_number));
        // Five steps of about 1.11 km make about 5.56 km, shown as "5.6".
        assertEquals("5.6", text(first, R.id.rank_item_distance));
        assertEquals("2", text(rowWith(ranks(pk), R.id.rank_item_username, "短途李"), R.id.rank_item_number));
        // Counts the list texts that end like the three city riders' names.
        assertEquals(3, listTexts(ranks(pk)).stream().filter(t -> t.endsWith("王") || t.endsWith("李") || t.endsWith("甲")).count());

        // The row's attention button stores a like whose targetId is the first-ranked rider.
        first.findViewById(R.id.rank_item_attention).performClick();
        waitUntil("the like kept", () -> !server.store().table("pklike", "pkLikeId").all().isEmpty());
        assertEquals(far, server.store().table("pklike", "pkLikeId").all().get(0).get("targetId").getAsInt());

        // friends: only riders who follow each other with me
        JsonObject a = new JsonObject();
        a.addProperty("userId", me);
        a.addProperty("targetId", near);
        server.store().table("attention", "attentionId").insert(a);
        JsonObject b = new JsonObject();
        b.addProperty("userId", near);
        b.addProperty("targetId", me);
        server.store().table("attention", "attentionId").insert(b);
        click(pk, R.id.rb_pk_friend);
        // Waits both for the friends request and for near's row, since the list may still show the
        // city ranking until the reply arrives.
        waitUntil("the friends' ranking", () -> !received("/app/social/findPKListInFriends/0/30").isEmpty()
                && rowWith(ranks(pk), R.id.rank_item_username, "短途李") != null);
        List<String> shown = listTexts(ranks(pk));
        assertTrue(!shown.contains("长途王"));

        View row = rowWith(ranks(pk), R.id.rank_item_username, "短途李");
        ranks(pk).performItemClick(row, ranks(pk).getPositionForView(row), 0);
        PersonalCommunityFragment person = waitFor(PersonalCommunityFragment.class);
        waitUntil("the rider's page", () -> "短途李".equals(text(person.getView(), R.id.tv_personalCommunity_nickname)));
        // The rider's page shows the mutual-follow relation created above.
        assertEquals("互相关注", text(person.getView(), R.id.tv_personalCommunity_relation));
    }

    /**
     * The chat is reached through Mine, then Setting, then Help and feedback, then the
     * online-service entry.
     */
    @Test
    public void customerServiceChatIsListedInTheMessageCentre() {
        seedUser("13800000001", "骑手甲");
        HomeFragment home = loginAs("13800000001");
        click(home, R.id.tv_main_tab_mine);
        MineFragment mine = waitFor(MineFragment.class);
        click(mine, R.id.tv_my_setting);
        SettingFragment setting = waitFor(SettingFragment.class);
        click(setting, R.id.tv_help_and_feedback);
        HelpFeedbackFragment help = waitFor(HelpFeedbackFragment.class);
        click(help, R.id.tv_service_online);
        ChatFragment chat = waitFor(ChatFragment.class);
        assertEquals("在线客服", text(chat.getView(), R.id.tv_chat_title));
        ((EditText) chat.getView().findViewById(R.id.et_chat_input)).setText("车锁打不开");
        click(chat, R.id.tv_chat_send);
        ListView messages = (ListView) chat.getView().findViewById(R.id.lv_chat_messages);
        // Checked without waiting: the sent text must be in the message list right after the send
        // click.
        assertTrue(listTexts(messages).contains("车锁打不开"));

        // back to the Mine tab, then the message centre's chats
        click(chat, R.id.iv_chat_back);
        // Help and Setting both use setting_back for their back button.
        click(waitFor(HelpFeedbackFragment.class), R.id.setting_back);
        click(waitFor(SettingFragment.class), R.id.setting_back);
        MineFragment again = waitFor(MineFragment.class);
        click(again, R.id.tv_my_message);
        MyMessageFragment centre = waitFor(MyMessageFragment.class);
        click(centre, R.id.rl_chat_msg);
        ChatListFragment chats = waitFor(ChatListFragment.class);
        ListView list = (ListView) chats.getView().findViewById(R.id.lv_chatList_conversations);
        // The conversation is found by its title, and its preview shows the last message sent.
        View row = rowWith(list, R.id.tv_chatListItem_name, "在线客服");
        assertNotNull(row);
        assertEquals("车锁打不开", text(row, R.id.tv_chatListItem_message));
        list.performItemClick(row, list.getPositionForView(row), 0);
        ChatFragment reopened = waitFor(ChatFragment.class);
        // Reopening from the list shows the earlier message again.
        assertTrue(listTexts((ListView) reopened.getView().findViewById(R.id.lv_chat_messages)).contains("车锁打不开"));
    }
}
