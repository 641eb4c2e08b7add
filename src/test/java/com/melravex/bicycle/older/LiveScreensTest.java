/*
 * Tests the live screens against the fake server. seedLive writes a live in progress, with one
 * post and three track points, straight into the store; openLive opens the detail screen on it;
 * the tests read labels, toasts and the stored live's status. As the assertions show, status 0 is
 * in progress, 1 paused and 2 ended. Signing in as different users decides whether the rider's
 * controls show. The list test checks that the newest live is the first row and that it opens the
 * detail screen with its id.
 */
package com.melravex.bicycle.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.live.LiveDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Table;
import unnamed.ConfirmDialog;

/**
 * The older live screens: the list of lives opens a live; its rider pauses (at most five times),
 * resumes and ends it, and everyone sees its state, posts and track.
 */
public class LiveScreensTest extends OlderScreenTestBase {
    /**
     * Device id given to the live and to its location rows, tying the track points to the live's
     * device.
     */
    private static final int DEVICE = 7;

    private Table lives() {
        return server.store().table("live", "liveId");
    }

    /** A live in progress of the user, on the device, begun ten minutes ago, with one post. */
    private JsonObject seedLive(JsonObject rider, String title) {
        // Times are relative to now: the live began 600 s ago and the post 300 s ago. The three
        // points start 500 s ago, a minute and 0.001° of latitude apart.
        long now = System.currentTimeMillis();
        JsonObject creator = new JsonObject();
        // creator copies the rider's userId as accId and the rider's nickname, which the screen
        // then shows.
        creator.add("accId", rider.get("userId"));
        creator.add("nickname", rider.get("nickname"));
        creator.addProperty("photoUrl", "");
        JsonObject post = new JsonObject();
        post.addProperty("description", "出发啦");
        post.addProperty("cTime", now - 300000);
        JsonArray posts = new JsonArray();
        posts.add(post);
        JsonObject live = new JsonObject();
        live.addProperty("title", title);
        live.addProperty("status", 0);
        live.addProperty("sTime", now - 600000);
        live.addProperty("eTime", 0);
        live.addProperty("deviceId", DEVICE);
        live.addProperty("avgSpeed", 15.5);
        live.add("creator", creator);
        live.add("imageTexts", posts);
        live.add("comments", new JsonArray());
        // insert fills liveId, which openLive reads from this same object.
        lives().insert(live);
        for (int i = 0; i < 3; i++) {
            JsonObject loc = new JsonObject();
            loc.addProperty("devId", DEVICE);
            loc.addProperty("lat", 22.54 + i * 0.001);
            loc.addProperty("lng", 114.05);
            loc.addProperty("time", now - 500000 + i * 60000);
            server.store().table("loc", "locId").insert(loc);
        }
        return live;
    }

    private LiveDetailActivity openLive(JsonObject live) {
        Intent intent = new Intent(app(), LiveDetailActivity.class);
        intent.putExtra("id", live.get("liveId").getAsInt());
        LiveDetailActivity screen = start(LiveDetailActivity.class, intent);
        // The post label counts one post, so seeing it means the live's data has loaded.
        waitUntil("the live", () -> text(screen, R.id.tv_buildLive_text).equals("图文(1)"));
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Presses the confirm button of the newest dialog; it must be a ConfirmDialog or the cast
     * fails.
     */
    private static void confirmLatestDialog() {
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
    }

    /**
     * Reads the status under the live's own lock, the same lock the tests take when they write to
     * the stored live.
     */
    private int status(JsonObject live) {
        synchronized (live) {
            return live.get("status").getAsInt();
        }
    }

    @Test
    public void theRiderPausesAndResumesTheLive() throws Exception {
        JsonObject rider = seedUser("host@example.com", "secret1", "主播");
        signIn("host@example.com", "secret1");
        JsonObject live = seedLive(rider, "周末骑行");

        LiveDetailActivity screen = openLive(live);
        assertEquals("主播", text(screen, R.id.tv_buildLive_nickname));
        assertEquals("均速:15.5", text(screen, R.id.tv_buildLive_AverageSpeed));
        // The rider sees the pause, resume and stop controls.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_buildLive_optionView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_buildLive_lineSwitch).getVisibility());

        // Each press asks for confirmation first. The toast shows the request went through, and
        // the status is then checked on the store.
        screen.findViewById(R.id.iv_buildLive_resumeOrPause).performClick();
        confirmLatestDialog();
        waitUntil("the pause", () -> "直播已暂停".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, status(live));

        screen.findViewById(R.id.iv_buildLive_resumeOrPause).performClick();
        confirmLatestDialog();
        waitUntil("the resume", () -> "直播已恢复".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, status(live));

        ListView posts = (ListView) LiveDetailActivity.getTrackFragment(screen).getView();
        waitUntil("the posts", () -> posts.getAdapter().getCount() > posts.getHeaderViewsCount()
                && String.valueOf(posts.getAdapter().getItem(posts.getHeaderViewsCount())).contains("出发啦"));
    }

    @Test
    public void aLiveIsPausedAtMostFiveTimesOnlyByItsRiderAndEnds() throws Exception {
        JsonObject rider = seedUser("host@example.com", "secret1", "主播");
        seedUser("fan@example.com", "secret2", "观众");
        JsonObject live = seedLive(rider, "夜骑");
        // Five pauses are already used, so the rider's next pause is refused.
        synchronized (live) {
            live.addProperty("pauseNum", 5);
        }

        signIn("fan@example.com", "secret2");
        LiveDetailActivity watching = openLive(live);
        // A viewer other than the rider gets no controls.
        assertEquals(View.GONE, watching.findViewById(R.id.ll_buildLive_optionView).getVisibility());
        assertEquals("进行中", text(watching, R.id.tv_buildLive_liveState));
        assertEquals("1人", text(watching, R.id.tv_buildLive_lookCount));

        signIn("host@example.com", "secret1");
        LiveDetailActivity screen = openLive(live);
        // Requests are counted before the clicks, so the later check shows the stop sent at least
        // one.
        int requests = server.store().received().size();
        screen.findViewById(R.id.iv_buildLive_resumeOrPause).performClick();
        assertEquals("暂停次数已达到5次，不可暂停", ShadowToast.getTextOfLatestToast());
        assertEquals(0, status(live));

        screen.findViewById(R.id.iv_buildLive_stop).performClick();
        confirmLatestDialog();
        waitUntil("the end", () -> "直播已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, status(live));
        assertEquals("已结束", text(screen, R.id.tv_buildLive_liveState));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_buildLive_optionView).getVisibility());
        assertTrue(server.store().received().size() > requests);
    }

    @Test
    public void theListShowsTheLivesAndOpensOne() throws Exception {
        Class<? extends Activity> listScreen = com.melravex.bicycle.view.live.LiveListActivity.class;
        JsonObject rider = seedUser("host@example.com", "secret1", "主播");
        signIn("host@example.com", "secret1");
        seedLive(rider, "周末骑行");
        JsonObject second = seedLive(rider, "夜骑");
        // The second live starts a second later, making it the newest, and the first row must open
        // it.
        synchronized (second) {
            second.addProperty("sTime", second.get("sTime").getAsLong() + 1000);
        }

        Activity screen = start(listScreen, new Intent(app(), listScreen));
        ListView rows = findList(screen.findViewById(R.id.pull_refresh_listview));
        // Waits until both lives are rows, not counting any footer.
        waitUntil("the lives", () -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 2 + rows.getFooterViewsCount());
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        Intent opened = nextStarted(screen);
        assertEquals(LiveDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(second.get("liveId").getAsInt(), opened.getIntExtra("id", -1));
    }

    /**
     * Depth-first search for the first ListView inside the view, the view itself included; returns
     * null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
