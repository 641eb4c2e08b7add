/*
 * Checks the rules behind the community screens through the UI. The feed loads ten posts a page,
 * and its footer turns to the no-more-data text at the end. The tab's prompt appears for an unread
 * social message and goes once that message is read. Blank comments and empty posts are refused
 * with a toast and send no request. An open live must be closed before a new one can start, and
 * the PK city ranking sends no request while the rider has no city. Each test seeds the server's
 * store, logs in, taps through the screens and checks toasts, views and the recorded requests.
 */
package com.melravex.bicycle.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.community3.CommunityFragment;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.home.FindFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.live.LiveListFragment;
import com.melravex.bicycle.view.live2.CreateTextFragment;
import com.melravex.bicycle.view.live2.LiveStartFragment;
import com.melravex.bicycle.view.person.pk.PkListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the community jobs rest on: paging, the unread prompt, refused input, one live at a time, the PK's city. */
public class CommunityRulesTest extends CommunityTestBase {

    /**
     * Returns the inner ListView of the pull-to-refresh view with the given id.
     */
    private ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    @Test
    public void feedPagesByTenAndTheCommunityPromptFollowsUnreadSocialMessages() {
        int me = seedUser("13800000001", "骑手甲");
        int other = seedUser("13800000002", "骑手乙");
        long now = System.currentTimeMillis();
        // Post i is created at now - 100000 + i*1000, so 动态12 (now - 88000) is newest and 动态1 (now
        // - 99000) is oldest. My post at now - 200000 is older than all twelve.
        for (int i = 1; i <= 12; i++) {
            seedImageText(other, now - 100000 + i * 1000, "动态" + i);
        }
        int mine = seedImageText(me, now - 200000, "我的动态");
        // the other rider liked my post: an unread social message
        HomeFragment home = loginAs("13800000001");
        // The unread message goes into the store only after the home page's first count request,
        // so the prompt checked below must come from a later count.
        waitUntil("the home page's message count", () -> !received("/app/social/queryMessageCount").isEmpty());
        JsonObject liked = new JsonObject();
        liked.addProperty("toUserId", me);
        liked.addProperty("msgType", 0);
        liked.addProperty("msgSrcId", mine);
        liked.addProperty("msgAction", 0);
        liked.addProperty("createTime", now);
        liked.addProperty("read", false);
        // msgSrcId points the message at my own post, and read is false, which keeps it unread.
        server.store().table("socialmsg", "msgId").insert(liked);

        click(home, R.id.tv_main_tab_community);
        CommunityFragment page = waitFor(CommunityFragment.class);
        ListView feed = list(page.getView(), R.id.lv_community_list);
        waitUntil("the first page", () -> rowWith(feed, R.id.community_item_content, "动态12") != null);
        waitUntil("the community prompt", () -> page.getView().findViewById(R.id.iv_main_community_prompt).getVisibility() == View.VISIBLE);
        // With ten posts a page, the first page holds 动态12 down to 动态3 and stops before 动态2.
        assertNotNull(rowWith(feed, R.id.community_item_content, "动态3"));
        assertNull(rowWith(feed, R.id.community_item_content, "动态2"));
        assertEquals(page.getString(R.string.loadMore), text(feed, R.id.cv_footer_text));

        feed.findViewById(R.id.cv_footer_content).performClick();
        waitUntil("the second page", () -> rowWith(feed, R.id.community_item_content, "我的动态") != null);
        // The second page is requested with index 1, so pages count from 0; it brings 动态2, 动态1 and
        // my post.
        assertFalse(received("/app/social/queryDynamics/1/10").isEmpty());
        assertNotNull(rowWith(feed, R.id.community_item_content, "动态1"));
        feed.findViewById(R.id.cv_footer_content).performClick();
        // A third request, with index 2, finds nothing left, and the footer switches to the
        // no-more-data string.
        waitUntil("the end", () -> page.getString(R.string.noMoreData).equals(text(feed, R.id.cv_footer_text)));
        assertFalse(received("/app/social/queryDynamics/2/10").isEmpty());

        // reading the social messages clears the prompt on the next count
        server.store().table("socialmsg", "msgId").all().get(0).addProperty("read", true);
        // After switching tab, the next count sees the message as read, and the prompt on the Find
        // page must disappear.
        click(page, R.id.tv_main_tab_find);
        FindFragment find = waitFor(FindFragment.class);
        waitUntil("no prompt", () -> find.getView().findViewById(R.id.iv_main_community_prompt).getVisibility() != View.VISIBLE);
    }

    @Test
    public void emptyPostsAndCommentsAreRefused() {
        int me = seedUser("13800000001", "骑手甲");
        seedImageText(me, System.currentTimeMillis(), "已有动态");
        HomeFragment home = loginAs("13800000001");
        click(home, R.id.tv_main_tab_community);
        CommunityFragment page = waitFor(CommunityFragment.class);
        ListView feed = list(page.getView(), R.id.lv_community_list);
        waitUntil("the feed", () -> rowWith(feed, R.id.community_item_content, "已有动态") != null);

        // a comment of blanks
        rowWith(feed, R.id.community_item_content, "已有动态").findViewById(R.id.community_comment).performClick();
        // Spaces alone count as no input: the toast shows and the dialog stays open for another
        // try.
        sendInDialog("   ");
        assertEquals("你还什么都没有输入哦", ShadowToast.getTextOfLatestToast());
        assertTrue(shownDialog().isShowing());
        shownDialog().dismiss();

        // a post with neither text nor photos
        click(page, R.id.tv_community_post);
        CreateTextFragment create = waitFor(CreateTextFragment.class);
        click(create, R.id.tv_createText_publish);
        assertEquals("您似乎什么都没输入呢~", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to reach the server before the checks that none was sent.
        idle(300);
        assertTrue(received("/app/imagetext/create").isEmpty());
        assertTrue(received("/app/imagetext/comment").isEmpty());
    }

    @Test
    public void anUnfinishedLiveIsEndedBeforeANewOneStartsAndTheStartNeedsTitleAndEnd() {
        int me = seedUser("13800000001", "骑手甲");
        long now = System.currentTimeMillis();
        // An earlier live of mine stands open when the list is opened: it began two hours ago,
        // ends in an hour and has status 0.
        int old = seedPost("live", "liveId", me, now - 7200000, "title", "昨天的直播");
        JsonObject live = server.store().table("live", "liveId").get(old);
        live.addProperty("sTime", now - 7200000);
        live.addProperty("eTime", now + 3600000);
        live.addProperty("status", 0);
        HomeFragment home = loginAs("13800000001");
        giveDevice(me, "小蓝", "861234567890123");

        click(home, R.id.tv_main_tab_find);
        click(waitFor(FindFragment.class), R.id.tv_find_live);
        LiveListFragment lives = waitFor(LiveListFragment.class);
        waitUntil("the lives", () -> !received("/app/live/queryList/0/10").isEmpty());
        click(lives, R.id.tv_live_create);
        // The create tap first asks about the open live; only a dialog with a confirm button
        // counts as that offer.
        waitUntil("the offer to end the open live", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.cv_dialog_confirm) != null;
        });
        confirmDialog();
        LiveStartFragment start = waitFor(LiveStartFragment.class);
        assertFalse(received("/app/live/close/" + old).isEmpty());
        // Confirming closes the old live by its id, leaving status 2, and then the start page
        // opens.
        assertEquals(2, live.get("status").getAsInt());

        click(start, R.id.tv_liveStart_submit);
        // The start page checks the title first and the end time second; each refusal is a toast.
        assertEquals("请输入直播标题", ShadowToast.getTextOfLatestToast());
        ((EditText) start.getView().findViewById(R.id.et_liveStart_title)).setText("新直播");
        click(start, R.id.tv_liveStart_submit);
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        idle(300);
        assertTrue(received("/app/live/create").isEmpty());
    }

    @Test
    public void pkNeedsTheRidersCityAndRanksHimAmongHisFriends() {
        seedUser("13800000001", "骑手甲");
        HomeFragment home = loginAs("13800000001");
        click(home, R.id.tv_main_tab_find);
        click(waitFor(FindFragment.class), R.id.tv_find_pk);
        PkListFragment pk = waitFor(PkListFragment.class);
        // The rider was seeded with no city, so the PK list says so when it opens.
        assertEquals("您还未填写城市信息,请完善相关信息", ShadowToast.getTextOfLatestToast());

        click(pk, R.id.rb_pk_friend);
        ListView ranks = list(pk.getView(), R.id.pk_listview);
        // the rider himself is ranked among his friends
        waitUntil("the friends' ranking", () -> rowWith(ranks, R.id.rank_item_username, "骑手甲") != null);
        click(pk, R.id.rb_pk_city);
        idle(300);
        // With no city, the city tab sends no request, not even one with null in the path.
        assertTrue(received("/app/social/findPKListInCity/null/0/30").isEmpty());
    }
}
