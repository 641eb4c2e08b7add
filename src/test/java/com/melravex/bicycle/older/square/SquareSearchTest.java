/*
 * Drives the older square's two search activities against the test server, opening each one by
 * class name through intentFor. The nearby test seeds a landmark, a shop, an activity and a far
 * landmark, and fixes the last known position. It waits for the one findNearby request built from
 * that position, then taps the landmark's marker on the map and follows its info window to the
 * detail screen. The user tests type a name, confirm the search and then check one of two
 * outcomes: a confirmed grant that ends the activity with a result flag, or an empty view that
 * replaces the list.
 */
package com.melravex.bicycle.older.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import unnamed.ConfirmDialog;

/**
 * The older square's searches: what is near the user on a map, and the user search that lets
 * someone see the user's bike.
 */
public class SquareSearchTest extends OlderSquareTestBase {
    /**
     * Class names only; intentFor turns them into the intents that open each search activity.
     */
    private static final String AROUND = "com.melravex.bicycle.view.square.AroundSearchActivity";
    private static final String AUTH = "com.melravex.bicycle.view.square.AuthSearchActivity";

    /** The landmarks, activities and shops near the user are marked; a landmark's window opens it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNearbyLandmarkOpensFromItsMarker() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        JsonObject mark = seedMark(me, "观景台", "风景", 22.53, 113.95);
        seedShop(me, "车店", 22.55, 113.99);
        seedActivity(me, "环湖骑行", 0, 22.58, 114.02);
        seedMark(me, "远处", "风景", 23.50, 115.00);
        // The search request carries this position, which is why the wait below expects the path
        // to end in "22.52/113.94".
        lastPositionAt(22.52, 113.94, "深圳");

        Activity around = open(intentFor(AROUND));
        assertShown(around.getWindow().getDecorView(), "返回", "附近");
        // The count must be exactly one, so a repeated search would keep this wait from passing.
        waitUntil("the search", () -> requests("/app/social/findNearby/22.52/113.94") == 1);
        MapView mapView = (MapView) around.findViewById(R.id.square_nearby_amap);
        // Markers arrive asynchronously after the response, so the test waits for one titled with
        // the seeded landmark before moving the camera.
        waitUntil("the markers", () -> mapView.getMap().getMapScreenMarkers().stream().anyMatch(m -> "观景台".equals(m.getTitle())));
        // Centring the landmark's point at zoom 18 puts its marker in the middle of the view,
        // where the tap below lands, 5 pixels above centre.
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.53, 113.95), 18));
        idle(0);
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 5);
        assertTrue(ActivityScreensTest.hasText(mapView, "观景台"));
        // Its info window's confirm button (id as it stands) is what starts the detail activity.
        mapView.findViewById(R.id.infowindow_conform).performClick();
        Intent opened = nextStarted(around);
        assertEquals("com.melravex.bicycle.view.square.mark.MarkDetailActivity", opened.getComponent().getClassName());
        // The -1 default makes a missing markID extra fail against the seeded mark's id.
        assertEquals(mark.get("id").getAsInt(), opened.getIntExtra("markID", -1));
    }

    /**
     * Sends one short press at (x, y): a down and an up sharing the same downTime, with the up
     * timed 50 ms later and no meta state.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A user found and confirmed may see the user's bike; the search closes telling so. */
    @Test
    public void aUserFoundIsAuthorised() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        JsonObject friend = seedUser("friend@example.com", "secret2", "阿友");
        Activity search = open(intentFor(AUTH));
        ((EditText) search.findViewById(R.id.auth_search_input)).setText("阿友");
        search.findViewById(R.id.auth_search_confirm).performClick();
        // The results list sits inside the pull-to-refresh view; list() returns the ListView that
        // holds the rows.
        ListView rows = list(search.findViewById(R.id.pull_refresh_listview));
        // Exactly one row is expected, the seeded user whose name matches the typed text.
        waitUntil("the user found", () -> items(rows) == 1);

        tapItem(rows, 0);
        ((ConfirmDialog) shownDialog()).getConfirmButton().performClick();
        // The result intent is read only after the activity is finishing, so the wait comes first.
        waitUntil("the authorisation", search::isFinishing);
        assertTrue(shadowOf(search).getResultIntent().getBooleanExtra("change", false));
        // One grant row is expected, linking the signed-in user (userId) to the found user
        // (targetId).
        List<JsonObject> grants = server.store().table("authorize", "authId").all();
        assertEquals(1, grants.size());
        assertEquals(me.get("userId"), grants.get(0).get("userId"));
        assertEquals(friend.get("userId"), grants.get(0).get("targetId"));
    }

    @Test
    public void nobodyFoundShowsTheEmptyView() throws Exception {
        signedIn("rider@example.com", "骑友");
        Activity search = open(intentFor(AUTH));
        ((EditText) search.findViewById(R.id.auth_search_input)).setText("没有的人");
        search.findViewById(R.id.auth_search_confirm).performClick();
        // The empty message appears only after the search answers, so the test waits for it; after
        // that, the list itself must be GONE.
        waitUntil("the empty view", () -> ActivityScreensTest.hasText(search.getWindow().getDecorView(), "查无此人，请重试"));
        assertEquals(View.GONE, search.findViewById(R.id.pull_refresh_listview).getVisibility());
    }
}
