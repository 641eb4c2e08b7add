/*
 * Covers finding riders by name and following them. The first test searches from the PK page's
 * add-friend screen and follows a match, then checks the follow in the store and the chat user
 * kept locally. It then returns to the Mine tab to check the follows count, open the follows list,
 * chat with the rider and unfollow after a confirm dialog. The second test checks the not-found
 * toast, and that search results come ten a page with a footer that loads the next page.
 */
package com.melravex.bicycle.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.database.IMUserDao;
import com.melravex.bicycle.view.chat.fragment.ChatFragment;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.home.FindFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.person.friend.AddFriendFragment;
import com.melravex.bicycle.view.person.pk.PkListFragment;
import com.melravex.bicycle.view.person.relation.RelationListFragment;

import org.junit.Test;

/** Finding riders and following them; the relation lists of the Mine tab. */
public class FriendsTest extends CommunityTestBase {

    /**
     * Search results live in the inner ListView of the pull-to-refresh list.
     */
    private ListView found(AddFriendFragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.lv_personList_friends)).getRefreshableView();
    }

    /**
     * The add-friend screen is reached through Find, then the PK list, then its add button.
     */
    private AddFriendFragment openAddFriend(HomeFragment home) {
        click(home, R.id.tv_main_tab_find);
        click(waitFor(FindFragment.class), R.id.tv_find_pk);
        click(waitFor(PkListFragment.class), R.id.addFriend);
        return waitFor(AddFriendFragment.class);
    }

    /**
     * Sets the keyword and taps confirm; the search runs on that tap.
     */
    private void search(AddFriendFragment page, String keyword) {
        ((EditText) page.getView().findViewById(R.id.et_personList_input)).setText(keyword);
        click(page, R.id.tv_personList_confirm);
    }

    @Test
    public void findAFollowThenUnfollowFromMyFollows() {
        int me = seedUser("13800000001", "骑手甲");
        int zhang = seedUser("13800000002", "张三丰");
        seedUser("13800000003", "李四");
        HomeFragment home = loginAs("13800000001");

        AddFriendFragment add = openAddFriend(home);
        search(add, "张三");
        waitUntil("the rider found", () -> rowWith(found(add), R.id.firend_item_name, "张三丰") != null);
        // The keyword matches 张三丰 but not 李四, so only one rider is listed.
        assertNull(rowWith(found(add), R.id.firend_item_name, "李四"));
        rowWith(found(add), R.id.firend_item_name, "张三丰").findViewById(R.id.firend_item_follow).performClick();
        waitUntil("the follow kept", () -> !server.store().table("attention", "attentionId").all().isEmpty());
        assertEquals(zhang, server.store().table("attention", "attentionId").all().get(0).get("targetId").getAsInt());
        // the found riders are kept for the chat screens
        waitUntil("the chat user kept", () -> new IMUserDao(activity).findByUserId(zhang) != null);

        // Mine tab: the follows count opens my follows
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        idle(500);
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        idle(500);
        click(waitFor(FindFragment.class), R.id.tv_main_tab_mine);
        MineFragment mine = waitFor(MineFragment.class);
        // The count shows 1, the one follow just made.
        waitUntil("my count of follows", () -> "1".equals(text(mine.getView(), R.id.tv_my_focus)));
        click(mine, R.id.ll_my_focus);
        RelationListFragment follows = waitFor(RelationListFragment.class);
        ListView list = (ListView) follows.getView().findViewById(R.id.lv_relation_list);
        waitUntil("my follow", () -> rowWith(list, R.id.firend_item_name, "张三丰") != null);
        assertEquals("我的关注", text(follows.getView(), R.id.tv_relation_title));

        // the row opens a chat named after the rider
        rowWith(list, R.id.firend_item_name, "张三丰").findViewById(R.id.friend_mian_ll).performClick();
        ChatFragment chat = waitFor(ChatFragment.class);
        assertEquals("张三丰", text(chat.getView(), R.id.tv_chat_title));
        click(chat, R.id.iv_chat_back);
        // Back from the chat, the same list and its rows are used again.
        waitFor(RelationListFragment.class);

        // unfollow after confirming
        rowWith(list, R.id.firend_item_name, "张三丰").findViewById(R.id.firend_item_follow).performClick();
        // Tapping follow on a followed rider asks first, and the follow is removed only after the
        // confirm.
        confirmDialog();
        waitUntil("the follow taken back", () -> server.store().table("attention", "attentionId").all().isEmpty());
        assertFalse(received("/app/social/cancelAttention/" + zhang).isEmpty());
        assertFalse(me == zhang);
    }

    @Test
    public void searchPagesByTenAndSaysWhenNoOneIsFound() {
        seedUser("13800000001", "骑手甲");
        for (int i = 1; i <= 12; i++) {
            // Phone numbers are padded to two digits: i = 3 gives 13900000003 and i = 12 gives
            // 13900000012. Nicknames run from 车友1 to 车友12.
            seedUser("139000000" + (i < 10 ? "0" + i : "" + i), "车友" + i);
        }
        HomeFragment home = loginAs("13800000001");
        AddFriendFragment add = openAddFriend(home);

        search(add, "无此人");
        // Page 0 of size 10 is requested for the unknown name, and the toast is checked after a
        // short idle for the reply.
        waitUntil("the search answered", () -> !received("/app/social/findFriends/无此人/0/10").isEmpty());
        idle(300);
        assertEquals("未查到此用户", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        search(add, "车友");
        waitUntil("the first page", () -> rowWith(found(add), R.id.firend_item_name, "车友10") != null);
        // Results come in seeded order, so the first ten are 车友1 to 车友10, and 车友11 waits for the
        // next page.
        assertNull(rowWith(found(add), R.id.firend_item_name, "车友11"));
        View footer = found(add).findViewById(R.id.cv_footer_content);
        assertNotNull(footer);
        footer.performClick();
        waitUntil("the next page", () -> rowWith(found(add), R.id.firend_item_name, "车友12") != null);
        // The footer requests page 1, which holds 车友11 and 车友12.
        assertFalse(received("/app/social/findFriends/车友/1/10").isEmpty());
    }
}
