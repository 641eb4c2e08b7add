/*
 * Drives the community tab end to end. It seeds two riders and four posts by the second rider: an
 * image-text, a live, a shared track and a route. It then logs in as the first rider and checks
 * that each kind shows in the feed under the creator's nickname. From there it opens the
 * image-text's detail from its row, goes from the detail's avatar to the creator's page and
 * follows him. Each step is checked against the screen and against the requests and rows the
 * server's store received.
 */
package com.melravex.bicycle.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.community.CommunityDetailFragment;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.community3.CommunityFragment;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.home.HomeFragment;

import org.junit.Test;

/** The community tab's feed, a post's detail and a rider's page. */
public class CommunityFeedTest extends CommunityTestBase {

    /**
     * The feed is the list wrapped inside the pull-to-refresh view, so rows are read from that
     * inner ListView.
     */
    private ListView feed(CommunityFragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.lv_community_list)).getRefreshableView();
    }

    @Test
    public void feedShowsTheFourKindsAndOpensDetailAndRiderPage() {
        seedUser("13800000001", "骑手甲");
        int other = seedUser("13800000002", "骑手乙");
        long now = System.currentTimeMillis();
        // Creation times step one second apart, starting four seconds ago; the image-text is
        // oldest and the route newest.
        int text = seedImageText(other, now - 4000, "今天去湖边");
        seedPost("live", "liveId", other, now - 3000, "title", "环湖直播", "description", "一起骑行");
        // Rows of the maps' endpoints carry their creator as userId only
        com.google.gson.JsonObject share = new com.google.gson.JsonObject();
        share.addProperty("userId", other);
        share.addProperty("trackName", "周末轨迹");
        share.addProperty("createTime", now - 2000);
        server.store().table("trackshare", "shareId").insert(share);
        com.google.gson.JsonObject route = new com.google.gson.JsonObject();
        route.addProperty("userId", other);
        route.addProperty("routeName", "滨江路线");
        route.addProperty("createTime", now - 1000);
        server.store().table("route", "routeId").insert(route);

        HomeFragment home = loginAs("13800000001");
        click(home, R.id.tv_main_tab_community);
        CommunityFragment page = waitFor(CommunityFragment.class);
        // The route is the last kind seeded, and once it shows the loop checks all four. The track
        // and route rows carry only userId, so their nickname must be looked up through that id.
        waitUntil("the feed", () -> rowWith(feed(page), R.id.community_item_content, "滨江路线") != null);
        for (String shown : new String[]{"滨江路线", "周末轨迹", "一起骑行", "今天去湖边"}) {
            View row = rowWith(feed(page), R.id.community_item_content, shown);
            assertNotNull(shown, row);
            assertEquals("骑手乙", text(row, R.id.community_item_username));
        }

        rowWith(feed(page), R.id.community_item_content, "今天去湖边").findViewById(R.id.community_item_ll).performClick();
        CommunityDetailFragment detail = waitFor(CommunityDetailFragment.class);
        waitUntil("the detail", () -> "今天去湖边".equals(text(detail.getView(), R.id.tv_communityDetail_content)));
        assertEquals("骑手乙", text(detail.getView(), R.id.tv_communityDetail_nickname));
        // The detail is fetched by the image-text's id, which is the value seedImageText returned.
        assertFalse(received("/app/imagetext/queryDetail/" + text).isEmpty());

        detail.getView().findViewById(R.id.iv_communityDetail_head).performClick();
        PersonalCommunityFragment person = waitFor(PersonalCommunityFragment.class);
        // The count is four because all four seeded posts belong to this rider; waiting on it also
        // makes sure the page has finished loading.
        waitUntil("the rider's page", () -> "动态 4".equals(text(person.getView(), R.id.tv_personalCommunity_dynamicNum)));
        assertEquals("骑手乙", text(person.getView(), R.id.tv_personalCommunity_nickname));
        assertEquals("+ 关注", text(person.getView(), R.id.tv_personalCommunity_relation));

        // following from the rider's page
        click(person, R.id.tv_personalCommunity_relation);
        waitUntil("followed", () -> "已关注".equals(text(person.getView(), R.id.tv_personalCommunity_relation)));
        assertFalse(received("/app/social/addAttention/" + other).isEmpty());
        // The only attention row targets the other rider's id.
        assertEquals(other, server.store().table("attention", "attentionId").all().get(0).get("targetId").getAsInt());
    }
}
