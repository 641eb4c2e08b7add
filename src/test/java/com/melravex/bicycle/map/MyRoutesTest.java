/*
 * Seeds routes in the server store and opens the route list through loginWithDevice and the mine
 * tab. It then checks the order of the list, unfolding a route, the detail map, liking, commenting
 * and deleting, against both the screen and the stored rows. The JsonObject that route() returns
 * is treated as the live stored row, and the test polls its likeNum, commentNum and comments as
 * the server changes them. A second test opens the list with no routes and expects a hint toast
 * and no adapter.
 */
package com.melravex.bicycle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.map.route.RouteListFragment;
import com.melravex.bicycle.view.map.routedetail.RouteDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job: my routes: the list, a route's detail with likes and comments, swipe to delete. */
public class MyRoutesTest extends MapTestBase {
    /**
     * Set by openList. rows() and row() read it, so openList must come first.
     */
    private RouteListFragment list;

    /** A saved route of the user, as the server keeps one. */
    private JsonObject route(int owner, String name, long createTime, double... latLngs) {
        JsonObject row = new JsonObject();
        row.addProperty("routeName", name);
        row.addProperty("imageUrl", "");
        // Mileage, privacy and the counters are fixed; only the owner, name, time and points vary.
        row.addProperty("mileage", 1.5);
        row.addProperty("privacy", 0);
        row.addProperty("createTime", createTime);
        JsonObject creator = new JsonObject();
        creator.addProperty("accId", owner);
        creator.addProperty("nickname", "骑士六");
        row.add("creator", creator);
        row.addProperty("likeNum", 0);
        row.addProperty("commentNum", 0);
        row.add("likedUsers", new JsonArray());
        row.add("comments", new JsonArray());
        JsonArray points = new JsonArray();
        for (int i = 0; i < latLngs.length; i += 2) {
            JsonObject p = new JsonObject();
            p.addProperty("address", "路点" + (i / 2 + 1));
            p.addProperty("lat", latLngs[i]);
            p.addProperty("lng", latLngs[i + 1]);
            p.addProperty("seq", i / 2);
            points.add(p);
        }
        row.add("points", points);
        // The object passed to the insert is the one returned. The test later reads its routeId
        // and counters from it, so they must appear on this same object.
        server.store().table("route", "routeId").insert(row);
        return row;
    }

    private ListView rows() {
        return (ListView) view(list, R.id.collect_route_list);
    }

    /**
     * ListView children are only the visible rows, so the adapter position is offset by the first
     * visible position; idling first lets pending layout settle.
     */
    private View row(int position) {
        idle(0);
        return rows().getChildAt(position - rows().getFirstVisiblePosition());
    }

    private void openList() {
        openMyRoutes(loginWithDevice());
        list = waitFor(RouteListFragment.class);
    }

    @Test
    public void listDetailLikeCommentAndDelete() {
        // Owner 1 is taken to be the user that loginWithDevice inserts; the route of owner 99 must
        // stay out of the list.
        JsonObject older = route(1, "环湖线", 1_000_000L, 30.25, 120.13, 30.26, 120.14, 30.27, 120.13);
        JsonObject newer = route(1, "上班路", 2_000_000L, 30.25, 120.13, 30.28, 120.16);
        route(99, "别人的路线", 3_000_000L, 30.0, 120.0, 30.1, 120.1);
        openList();
        waitUntil("two routes listed", () -> rows().getAdapter() != null && rows().getAdapter().getCount() == 2);
        // The newer createTime is listed first: 上班路 (2,000,000) is row 0 and 环湖线 (1,000,000) is
        // row 1.
        assertEquals("上班路", ((TextView) row(0).findViewById(R.id.routell_title)).getText().toString());
        assertEquals("环湖线", ((TextView) row(1).findViewById(R.id.routell_title)).getText().toString());

        // Unfolding a route lists its points.
        row(1).findViewById(R.id.route_open).performClick();
        idle(0);
        ListView points = row(1).findViewById(R.id.route_list);
        // The unfolded list holds one item more than the route's three stored points.
        assertEquals(1 + 3, points.getAdapter().getCount());

        row(1).findViewById(R.id.routmove_ll).performClick();
        RouteDetailFragment detail = waitFor(RouteDetailFragment.class);
        AMap map = map(detail, R.id.map_routeDetail_mapview);
        // Walked leg by leg between the points: two legs and three markers.
        waitUntil("both legs drawn", () -> map.getPolylines().size() == 2);
        assertEquals(3, markers(map).size());
        assertEquals("0", text(detail, R.id.route_detail_zan));
        // The delete icon shows on the detail of a route that the logged-in user owns.
        assertEquals(View.VISIBLE, view(detail, R.id.iv_delete).getVisibility());

        view(detail, R.id.route_detail_zan).performClick();
        // The count on screen changes at once, before the stored likeNum catches up; a second
        // click takes the like back, on screen and in the store.
        assertEquals("1", text(detail, R.id.route_detail_zan));
        waitUntil("liked", () -> older.get("likeNum").getAsInt() == 1);
        view(detail, R.id.route_detail_zan).performClick();
        assertEquals("0", text(detail, R.id.route_detail_zan));
        waitUntil("unliked", () -> older.get("likeNum").getAsInt() == 0);

        view(detail, R.id.route_detail_comment).performClick();
        // The comment dialog is the latest dialog shown, and its send button posts the typed text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cv_comment_input)).setText("周末一起");
        dialog.findViewById(R.id.cv_comment_send).performClick();
        waitUntil("commented", () -> older.get("commentNum").getAsInt() == 1);
        waitUntil("the comment shown", () -> text(detail, R.id.route_detail_comment).equals("1"));
        // The text is stored as the content of the first entry in the route's comments.
        assertEquals("周末一起", older.getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());

        view(detail, R.id.tv_routeDetail_back).performClick();
        waitFor(RouteListFragment.class);

        // Swiped open, the delete button removes the route after a confirmation.
        row(0).findViewById(R.id.route_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cv_dialog_confirm).performClick();
        // The deletion is confirmed first by the store no longer finding the newer route's
        // routeId, and then by the list shrinking to the older route.
        waitUntil("deleted", () -> server.store().table("route", "routeId").get(newer.get("routeId").getAsInt()) == null);
        waitUntil("one route left", () -> rows().getAdapter().getCount() == 1);
        assertEquals("环湖线", ((TextView) row(0).findViewById(R.id.routell_title)).getText().toString());
    }

    @Test
    public void noRoutesYet() {
        openList();
        waitUntil("the hint", () -> "您还没有创建过骑行路线!".equals(toast()));
        // With no routes, the list gets no adapter at all rather than an empty one.
        assertNull(rows().getAdapter());
    }
}
