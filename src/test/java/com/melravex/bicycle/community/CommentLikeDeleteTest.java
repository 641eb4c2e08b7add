/*
 * Drives the community feed and a rider's own post list against the test server's store. The first
 * test seeds a post by another user with one comment by its author, then, logged in as the first
 * user, likes, unlikes, comments and replies. Each step is checked both on the feed row and on the
 * stored post, and finally by the count of social messages sent to the author. The second test
 * deletes one of the user's own posts from the list's delete button and another from its detail
 * screen. It checks the requests, that both rows leave the store and that the post count on the
 * page drops to zero.
 */
package com.melravex.bicycle.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.community.CommunityDetailFragment;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.community3.CommunityFragment;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;

import org.junit.Test;

/** Liking, commenting, replying and deleting posts. */
public class CommentLikeDeleteTest extends CommunityTestBase {

    private ListView feed(CommunityFragment page) {
        // The pull-to-refresh view wraps a ListView; rows are searched in that inner list.
        return ((PullToRefreshListView) page.getView().findViewById(R.id.lv_community_list)).getRefreshableView();
    }

    @Test
    public void likeUnlikeCommentAndReplyInTheFeed() {
        int me = seedUser("13800000001", "骑手甲");
        int other = seedUser("13800000002", "骑手乙");
        int post = seedImageText(other, System.currentTimeMillis() - 1000, "晨骑");
        // The waits below read this stored post's arrays to see what the server kept.
        JsonObject row = server.store().table("imagetext", "imgTxtId").get(post);
        JsonObject own = new JsonObject();
        own.addProperty("cmtId", 1);
        own.addProperty("content", "欢迎同行");
        JsonObject author = new JsonObject();
        author.addProperty("accId", other);
        author.addProperty("nickname", "骑手乙");
        own.add("creator", author);
        // Added before login so the feed shows it; it is the first comment, the one the reply
        // targets.
        row.getAsJsonArray("comments").add(own);

        HomeFragment home = loginAs("13800000001");
        click(home, R.id.tv_main_tab_community);
        CommunityFragment page = waitFor(CommunityFragment.class);
        waitUntil("the post", () -> rowWith(feed(page), R.id.community_item_content, "晨骑") != null);

        // like: the count and the names change, the server keeps the like
        rowWith(feed(page), R.id.community_item_content, "晨骑").findViewById(R.id.community_zan).performClick();
        // The row is looked up again after each action because the list may rebind its views.
        View item = rowWith(feed(page), R.id.community_item_content, "晨骑");
        assertEquals("1", text(item, R.id.community_zan));
        assertTrue(text(item, R.id.community_zan_name).contains("骑手甲"));
        waitUntil("the like kept", () -> row.getAsJsonArray("likedUsers").size() == 1);
        assertEquals(me, row.getAsJsonArray("likedUsers").get(0).getAsJsonObject().get("accId").getAsInt());

        // unlike
        item.findViewById(R.id.community_zan).performClick();
        item = rowWith(feed(page), R.id.community_item_content, "晨骑");
        assertEquals("0", text(item, R.id.community_zan));
        // With no likes left, the liker names are hidden.
        assertEquals(View.GONE, item.findViewById(R.id.community_zan_name).getVisibility());
        waitUntil("the like taken back", () -> row.getAsJsonArray("likedUsers").size() == 0);

        // comment
        item.findViewById(R.id.community_comment).performClick();
        sendInDialog("好美");
        // Two comments: the seeded one and the new one.
        waitUntil("the comment kept", () -> row.getAsJsonArray("comments").size() == 2);
        item = rowWith(feed(page), R.id.community_item_content, "晨骑");
        assertEquals("2", text(item, R.id.community_comment));
        // A comment shows as nickname:content.
        assertTrue(texts(item).contains("骑手甲:好美"));

        // reply to the author's comment: tap its text
        ListView comments = (ListView) item.findViewById(R.id.community_comment_list);
        TextView first = (TextView) rows(comments).get(0).findViewById(R.id.comment_username);
        // Tapping the comment's text, not the name, starts a reply to its author.
        tapSpan(first, "欢迎同行");
        sendInDialog("一起吧");
        waitUntil("the reply kept", () -> row.getAsJsonArray("comments").size() == 3);
        JsonObject reply = row.getAsJsonArray("comments").get(2).getAsJsonObject();
        assertEquals("一起吧", reply.get("content").getAsString());
        // The reply is aimed at the seeded comment's author.
        assertEquals(other, reply.getAsJsonObject("replyUser").get("accId").getAsInt());
        assertEquals("3", text(rowWith(feed(page), R.id.community_item_content, "晨骑"), R.id.community_comment));

        // the author is told: a like, a comment and a reply
        assertEquals(3, server.store().table("socialmsg", "msgId").where(m -> m.get("toUserId").getAsInt() == other).size());
    }

    @Test
    public void ownPostsAreDeletedFromTheRiderPageAndFromTheDetail() {
        int me = seedUser("13800000001", "骑手甲");
        long now = System.currentTimeMillis();
        int first = seedImageText(me, now - 2000, "第一条");
        // One second newer than the first post.
        int second = seedImageText(me, now - 1000, "第二条");

        HomeFragment home = loginAs("13800000001");
        click(home, R.id.tv_main_tab_mine);
        MineFragment mine = waitFor(MineFragment.class);
        click(mine, R.id.ll_my_dynamic);
        PersonalCommunityFragment person = waitFor(PersonalCommunityFragment.class);
        ListView list = ((PullToRefreshListView) person.getView().findViewById(R.id.lv_personalCommunity_list)).getRefreshableView();
        waitUntil("my posts", () -> rowWith(list, R.id.community_item_content, "第一条") != null);

        View item = rowWith(list, R.id.community_item_content, "第一条");
        // The delete button shows on the user's own posts.
        assertEquals(View.VISIBLE, item.findViewById(R.id.community_delete).getVisibility());
        item.findViewById(R.id.community_delete).performClick();
        waitUntil("the post gone", () -> rowWith(list, R.id.community_item_content, "第一条") == null);
        assertNull(server.store().table("imagetext", "imgTxtId").get(first));
        // The delete request carries the post id in its path.
        assertFalse(received("/app/imagetext/delete/" + first).isEmpty());

        // the detail's delete, confirmed, asks deleteDynamicMsg and goes back to a reloaded page
        rowWith(list, R.id.community_item_content, "第二条").findViewById(R.id.community_item_ll).performClick();
        CommunityDetailFragment detail = waitFor(CommunityDetailFragment.class);
        waitUntil("the delete button", () -> detail.getView().findViewById(R.id.iv_communityDetail_delete).getVisibility() == View.VISIBLE);
        click(detail, R.id.iv_communityDetail_delete);
        confirmDialog();
        waitFor(PersonalCommunityFragment.class);
        // The path carries 0, the post id and the user's id.
        assertFalse(received("/app/social/deleteDynamicMsg/0/" + second + "/" + me).isEmpty());
        assertNull(server.store().table("imagetext", "imgTxtId").get(second));
        // With both posts gone, the reloaded page counts 0.
        waitUntil("the page reloaded", () -> "动态 0".equals(text(person.getView(), R.id.tv_personalCommunity_dynamicNum)));
    }
}
