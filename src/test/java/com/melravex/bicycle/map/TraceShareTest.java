/*
 * Checks the path from the day's trace to a shared trace and on to its detail. Locations seeded as
 * terminal reports through addLoc are drawn on the trace screen, and the share screen picks a span
 * of them with two handles. Confirming posts a share row, which the community feed and the detail
 * screen then read. Likes and comments on the detail screen are checked against both the stored
 * row and the on-screen counters, with waitUntil polling while requests complete. The second test
 * seeds a share row directly and switches the shadow network state off and on around opening its
 * detail.
 */
package com.melravex.bicycle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.community3.CommunityFragment;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.home.TraceFragment;
import com.melravex.bicycle.view.map.route.RouteListFragment;
import com.melravex.bicycle.view.map.trace.TraceDetailFragment;
import com.melravex.bicycle.view.map.trace.TraceShareFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Job: share a part of today's trace with a text and the map's picture, then see the shared trace with its likes and comments. */
public class TraceShareTest extends MapTestBase {

    @Test
    public void shareAPartThenLikeAndCommentIt() {
        // One hour after the start of today, so all four seeded points fall in today's trace, one
        // minute apart.
        long start = DateUtils.getTodayStartMillis() + 3600_000L;
        // Latitude steps by 0.009 degrees at a fixed longitude, about 1 km a step, so the whole
        // track spans about 3 km.
        addLoc(30.000, 120.0, 12f, start);
        addLoc(30.009, 120.0, 30f, start + 60_000);
        addLoc(30.018, 120.0, 18f, start + 120_000);
        addLoc(30.027, 120.0, 20f, start + 180_000);
        TraceFragment trace = openTrace();
        // The trace screen fetches the points over HTTP, so the test waits for its single line
        // before sharing.
        waitUntil("the track drawn", () -> map(trace, R.id.map_trace_mapview).getPolylines().size() == 1);

        view(trace, R.id.iv_map_share).performClick();
        TraceShareFragment share = waitFor(TraceShareFragment.class);
        AMap map = map(share, R.id.map_traceShare_mapview);
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
        // 3.0 matches the three gaps of about 1 km between the four points.
        assertEquals("3.0", text(share, R.id.trace_share_downhill));

        view(share, R.id.tv_traceShare_confrim).performClick();
        // Confirming without any text is refused with a toast.
        assertEquals("输入点什么吧", toast());

        // The start handle moved one point on: the share begins at the second point.
        View startHandle = view(share, R.id.tv_selectPrg_start);
        View endHandle = view(share, R.id.tv_selectPrg_end);
        // The slider width per point: the end handle's left edge minus the start handle's width,
        // divided by the three gaps between four points.
        float step = (endHandle.getLeft() - startHandle.getWidth()) / 3f;
        assertTrue(step > 0);
        long t = SystemClock.uptimeMillis();
        startHandle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        // A move of 1.2 steps, more than one gap but less than two, must select the second point,
        // and the first marker and the start label follow it.
        startHandle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, step * 1.2f, 5, 0));
        assertEquals(new LatLng(30.009, 120.0), markers(map).get(0).getPosition());
        assertEquals(DateUtils.formatMillis(start + 60_000, "HH:mm"), text(share, R.id.tv_selectPrg_start));

        ((EditText) view(share, R.id.et_traceShare_input)).setText("西湖边一圈");
        // The counter shows the characters left: 500 minus the five characters typed gives 495.
        assertEquals("495/500", text(share, R.id.tractshare_length));
        view(share, R.id.tv_traceShare_confrim).performClick();
        // The idle lets the upload run and the screen return to the trace screen.
        idle(700);
        waitFor(TraceFragment.class);
        JsonObject shared = server.store().table("trackshare", "shareId").first(r -> true);
        assertNotNull(paths().toString(), shared);
        assertEquals("西湖边一圈", shared.get("content").getAsString());
        assertEquals(DEV_ID, shared.get("deviceId").getAsInt());
        // The shared span runs from the second point's time to the last point's, matching the
        // moved start handle and the untouched end handle.
        assertEquals(start + 60_000, shared.get("shareSTime").getAsLong());
        assertEquals(start + 180_000, shared.get("shareETime").getAsLong());
        assertEquals(userId, shared.getAsJsonObject("creator").get("accId").getAsInt());
        Store.StoredFile picture = server.store().file(shared.get("imageUrl").getAsString());
        assertEquals("image/jpeg", picture.contentType);

        // Back to 我的, then 社区: the feed's row of the shared trace shows its text.
        back();
        waitFor(RouteListFragment.class);
        // A second back from the route list reaches 我的, which holds the community tab.
        back();
        view(waitFor(MineFragment.class), R.id.tv_main_tab_community).performClick();
        CommunityFragment community = waitFor(CommunityFragment.class);
        ListView feed = ((PullToRefreshListView) view(community, R.id.lv_community_list)).getRefreshableView();
        // The feed loads over HTTP; the row right after any header rows must be the shared trace.
        waitUntil("the shared trace in the feed", () -> items(feed) > 0);
        View row = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        assertEquals("西湖边一圈", ((TextView) row.findViewById(R.id.community_item_content)).getText().toString());

        // The shared trace, as the community's list opens it.
        Bundle args = new Bundle();
        args.putInt("shareId", shared.get("shareId").getAsInt());
        // The detail page is opened directly with the share's id, as the community list would open
        // it.
        activity.openPage(TraceDetailFragment.class.getName(), args, true, 0, 0);
        TraceDetailFragment detail = waitFor(TraceDetailFragment.class);
        AMap detailMap = map(detail, R.id.map_traceDetail_mapview);
        // The points after the share's first second (a poll from a point's time gets the newer ones).
        waitUntil("the shared part drawn", () -> detailMap.getPolylines().size() == 1);
        // Of the three points inside the span, the one at shareSTime is not drawn, which leaves
        // the last two.
        assertEquals(2, detailMap.getPolylines().get(0).getPoints().size());
        // The summary still covers the whole span: two gaps of about 1 km give 2.0, and the two
        // minutes from start + 60 s to start + 180 s read 00:02.
        waitUntil("its summary", () -> text(detail, R.id.trace_share_downhill).equals("2.0"));
        assertEquals("00:02", text(detail, R.id.trace_share_time));
        assertEquals("0", text(detail, R.id.trace_detail_zan));
        // The delete control is visible for this share, whose creator is the logged-in account.
        assertEquals(View.VISIBLE, view(detail, R.id.iv_delete).getVisibility());

        view(detail, R.id.trace_detail_zan).performClick();
        // This polls the row object read from the store earlier, so it relies on the store
        // updating that same object when the like arrives.
        waitUntil("liked", () -> shared.get("likeNum").getAsInt() == 1);
        waitUntil("the like shown", () -> text(detail, R.id.trace_detail_zan).equals("1"));
        assertEquals(View.VISIBLE, view(detail, R.id.trace_detail_zan_name).getVisibility());
        // A second tap undoes the like, both on the server row and in the counter.
        view(detail, R.id.trace_detail_zan).performClick();
        waitUntil("unliked", () -> shared.get("likeNum").getAsInt() == 0);
        waitUntil("the like gone", () -> text(detail, R.id.trace_detail_zan).equals("0"));

        view(detail, R.id.trace_detail_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cv_comment_send).performClick();
        // Sending an empty comment is refused with a toast.
        assertEquals("你还什么都没有输入哦", toast());
        ((EditText) dialog.findViewById(R.id.cv_comment_input)).setText("风景不错");
        dialog.findViewById(R.id.cv_comment_send).performClick();
        // commentNum and the comments array are read from the same stored row object.
        waitUntil("commented", () -> shared.get("commentNum").getAsInt() == 1);
        waitUntil("the comment shown", () -> text(detail, R.id.trace_detail_comment).equals("1"));
        JsonObject comment = shared.getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("风景不错", comment.get("content").getAsString());
        assertEquals(userId, comment.getAsJsonObject("creator").get("accId").getAsInt());
        ListView comments = (ListView) view(detail, R.id.trace_detail_comment_list);
        assertEquals(1, comments.getAdapter().getCount());
    }

    /** The phone goes offline while a shared trace opens: the screen shows the detail, tries for its points a few times and gives up, asking no more once back online. */
    @Test
    public void offlinePointsAreNotAskedForWithoutEnd() {
        loginWithDevice();
        // The seeded share covers one minute, starting an hour into today; no locations are seeded
        // for it.
        long start = DateUtils.getTodayStartMillis() + 3600_000L;
        JsonObject creator = new JsonObject();
        creator.addProperty("accId", userId);
        creator.addProperty("nickname", "骑士六");
        JsonObject row = new JsonObject();
        row.addProperty("deviceId", DEV_ID);
        row.addProperty("shareSTime", start);
        row.addProperty("shareETime", start + 60_000);
        row.addProperty("content", "西湖边");
        row.add("creator", creator);
        // A likeNum of 2 lets the test tell when the server's answer has reached the screen.
        row.addProperty("likeNum", 2);
        row.addProperty("commentNum", 0);
        row.add("likedUsers", new JsonArray());
        row.add("comments", new JsonArray());
        Bundle args = new Bundle();
        args.putInt("shareId", server.store().table("trackshare", "shareId").insert(row));

        // The page asks for the shared trace; the network is gone before the answer is shown.
        activity.openPage(TraceDetailFragment.class.getName(), args, true, 0, 0);
        // Runs the page's fragment transaction now, so its first request is made while the phone
        // is still online.
        activity.getSupportFragmentManager().executePendingTransactions();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the online network info so that the same state can be restored later.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the shadow connectivity service report the phone as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        TraceDetailFragment detail = waitFor(TraceDetailFragment.class);
        waitUntil("the detail shown", () -> text(detail, R.id.trace_detail_zan).equals("2"));

        // Back online, a further second of looper time passes, and no request to the points path
        // may appear in that time.
        shadowOf(manager).setActiveNetworkInfo(online);
        idle(1000);
        assertTrue(detail.isVisible());
        assertTrue(paths().toString(), paths().stream().noneMatch(p -> p.startsWith("/app/dev/track/locs/")));
    }
}
