/*
 * Signs a user in, seeds the server's tables through the base helpers, opens each record screen
 * and waits for what it shows or sends. The seeded data covers feels, activities, marks, devices
 * and positions. Screens are named by class-name strings and started through intentFor, so the
 * tests check behaviour only through views, request counts, the server's store and result Intents.
 * Loaded data is checked inside waitUntil, while idle is used where a timed repeat must come due,
 * such as the bike's 15-second round. seedFeel is the one seeding helper defined here.
 */
package com.melravex.bicycle.older.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.maps.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The older record screens: what others did to the user's things, a feel's page (praise and
 * comments), following the user's bike, the new-feel form, and the position screen (picking a
 * position, guidance to a position).
 */
public class RecordScreensTest extends OlderSquareTestBase {
    private static final String RELATED = "com.melravex.bicycle.view.record.andIRelated.RelatedActivity";
    private static final String RECORD = "com.melravex.bicycle.view.record.details.RecordDetailsActivity";
    private static final String TRACK = "com.melravex.bicycle.view.record.TrackBikeActivity";
    private static final String LOG = "com.melravex.bicycle.view.newThings.BuildLogActivity";
    private static final String POSITION = "com.melravex.bicycle.view.newThings.SelectPositionActivity";

    /** A feel of the author's, as the feel form leaves it on the server. */
    private JsonObject seedFeel(JsonObject author, String text) {
        // The fields are written as the feel form's publish leaves them. The praise and comment
        // arrays start empty, ready for the detail screen to add to.
        JsonObject feel = new JsonObject();
        feel.add("userId", author.get("userId"));
        feel.addProperty("wz", text);
        feel.addProperty("dd", "深圳");
        feel.add("tp", new JsonArray());
        feel.addProperty("sj", System.currentTimeMillis());
        feel.add("praisedBy", new JsonArray());
        feel.add("comments", new JsonArray());
        // The detail test later reads feelId from this same object, so this insert under the key
        // "feelId" supplies the id passed to the screen.
        server.store().table("feel", "feelId").insert(feel);
        return feel;
    }

    /** Comments on the user's landmark and a sign-up for the user's activity, newest first. */
    @Test
    public void whatOthersDidIsListedAndOpens() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        JsonObject other = seedUser("other@example.com", "secret2", "别人");
        JsonObject activity = seedActivity(me, "环湖骑行", 0, 22.52, 113.94);
        seedApply(activity, other);
        // The 5 ms pause stamps the mark's comments later than the sign-up, which fixes the
        // newest-first order: the comment row first, the sign-up second.
        Thread.sleep(5);
        JsonObject mark = seedMark(me, "观景台", "风景", 22.53, 113.95);
        seedComment(mark, other, "很美");
        // The user's own reply is seeded too, yet only two rows are expected, so what the user did
        // on their own mark is not listed.
        seedComment(mark, me, "谢谢");

        Activity related = open(intentFor(RELATED));
        ListView rows = list(related.findViewById(R.id.pull_refresh_listview));
        waitUntil("the items", () -> items(rows) == 2);
        assertTrue(ActivityScreensTest.hasText(rows.getChildAt(0), "评论了「观景台」"));
        assertTrue(ActivityScreensTest.hasText(rows.getChildAt(1), "报名了「环湖骑行」"));
        // Tapping the comment row opens the mark's detail screen, with the mark's "id" passed as
        // markID.
        tapItem(rows, 0);
        Intent opened = nextStarted(related);
        assertEquals("com.melravex.bicycle.view.square.mark.MarkDetailActivity", opened.getComponent().getClassName());
        assertEquals(mark.get("id").getAsInt(), opened.getIntExtra("markID", -1));
    }

    @Test
    public void aFeelIsPraisedAndCommented() throws Exception {
        JsonObject author = seedUser("author@example.com", "secret2", "作者");
        JsonObject feel = seedFeel(author, "今天骑了五十公里");
        JsonObject me = signedIn("rider@example.com", "骑友");

        Activity record = open(intentFor(RECORD).putExtra("id", feel.get("feelId").getAsInt()));
        waitUntil("the feel", () -> "今天骑了五十公里".equals(text(record, R.id.tv_recordDetail_content)));
        assertEquals("作者", text(record, R.id.tv_recordDetail_nickname));
        // The comments load after the feel, and idle(100) gives them time before the empty-list
        // text is checked.
        idle(100);
        assertEquals("无更多评论", text(record, R.id.tv_recordDetail_lookMoreComment));

        record.findViewById(R.id.rl_recordDetail_praise).performClick();
        // The praise count moves from 0 to 1 only after the server answers, and the praise icon
        // then shows selected.
        waitUntil("the praise", () -> "1".equals(text(record, R.id.tv_recordDetail_praiseNum)));
        assertTrue(record.findViewById(R.id.tv_recordDetail_praise).isSelected());
        // The user's id is read back from the praisedBy array of the seeded feel object.
        assertEquals(me.get("userId"), feel.getAsJsonArray("praisedBy").get(0));

        record.findViewById(R.id.rl_recordDetail_writeComment).performClick();
        // Tapping write-comment shows an input dialog. Its EditText is found by type, and its send
        // button sends the text.
        Dialog input = shownDialog();
        ActivityScreensTest.find(input.getWindow().getDecorView(), EditText.class).setText("厉害");
        ((unnamed.LoadingDialog) input).getSendButton().performClick();
        // The comment count reaching 1 marks the reply, after which the list has one row and the
        // stored content matches.
        waitUntil("the comment", () -> "1".equals(text(record, R.id.tv_recordDetail_commentNum)));
        ListView comments = (ListView) record.findViewById(R.id.lv_recordDetail_actComments);
        assertEquals(1, comments.getAdapter().getCount());
        assertEquals("厉害", feel.getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
    }

    /** The bike's latest position is asked for again every 15 s; the bike button shows it. */
    @Test
    public void theBikeIsFollowed() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        JsonObject device = seedDevice(me);
        seedLocation(device, 22.55, 113.97, System.currentTimeMillis());
        // The user's known position is set apart from the bike's seeded fix, so the camera check
        // below can tell which point the map moved to.
        lastPositionAt(22.52, 113.94, "深圳");
        // This is the path of the bike's latest-position request, ending in the device id;
        // requests(latest) counts how often it was asked for.
        String latest = "/app/dev/track/locs/latest/" + device.get("devId").getAsInt();

        Activity track = open(intentFor(TRACK).putExtra("zdid", device.get("devId").getAsString()).putExtra("title", "我的车"));
        assertEquals("我的车", text(track, R.id.track_bike_title));
        waitUntil("the bike's position asked for", () -> requests(latest) == 1);
        MapView map = (MapView) track.findViewById(R.id.track_bike_gaodemap);
        // Until the reply is read the bike has no position, and the button leaves the map.
        waitUntil("the map on the bike", () -> {
            track.findViewById(R.id.track_bike_bike_locate).performClick();
            return ActivityScreensTest.near(map.getMap().getCameraPosition().target, 22.55, 113.97);
        });
        // Moving 15 s on brings the next round due, so a second request must follow.
        idle(15000);
        waitUntil("the next round", () -> requests(latest) == 2);
    }

    /** A second recording after a stop still follows the rider: the my-position button goes to the newest fix. */
    @Test
    public void aSecondRecordingStillFollowsTheRider() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        JsonObject device = seedDevice(me);
        seedLocation(device, 22.55, 113.97, System.currentTimeMillis());
        locatedAt(22.52, 113.94, "深圳", "深圳市南山区");

        Activity track = open(intentFor(TRACK).putExtra("zdid", device.get("devId").getAsString()).putExtra("title", "我的车"));
        View startStop = track.findViewById(R.id.track_bike_start_stop_btn);
        // Three clicks on start/stop leave a second recording running after a stop.
        for (int i = 0; i < 3; i++) {
            startStop.performClick();
            idle(100);
        }
        // A newer fix arrives during the second recording. The my-position button must move the
        // camera there, not to the first fix at 22.52, 113.94.
        locatedAt(22.58, 114.01, "深圳", "深圳市南山区");
        idle(100);
        track.findViewById(R.id.track_bike_my_locate).performClick();
        idle(0);
        MapView map = (MapView) track.findViewById(R.id.track_bike_gaodemap);
        assertTrue(ActivityScreensTest.near(map.getMap().getCameraPosition().target, 22.58, 114.01));
    }

    @Test
    public void aFeelIsPublished() throws Exception {
        signedIn("rider@example.com", "骑友");
        Activity form = open(intentFor(LOG));
        // Publishing with nothing written only shows a toast, and nothing is sent.
        form.findViewById(R.id.build_log_publish).performClick();
        assertEquals("什么都没写呢？", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_buildLog_inputContent)).setText("第一次骑行");
        // Five characters are typed, so 300 − 5 = 295 of 300 are left.
        assertEquals("295/300", text(form, R.id.tv_buildLog_inputPrompt));
        form.findViewById(R.id.build_log_publish).performClick();
        waitUntil("the publish", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Exactly one feel row exists, which shows the empty attempt stored nothing.
        List<JsonObject> feels = server.store().table("feel", "feelId").all();
        assertEquals(1, feels.size());
        assertEquals("第一次骑行", feels.get(0).get("wz").getAsString());
    }

    /** Opened to pick a meeting point (lookMap 1): the fix's address is the position handed back. */
    @Test
    public void thePickerHandsBackTheFixAndItsAddress() throws Exception {
        signedIn("rider@example.com", "骑友");
        locatedAt(22.52, 113.94, "深圳", "深圳市南山区深圳湾公园");
        // lookMap 1 opens the screen as a picker with an empty site, and type 5 is echoed back in
        // the result.
        Intent intent = intentFor(POSITION).putExtra("lookMap", 1).putExtra("site", "").putExtra("type", 5)
                .putExtra("title", "选择集合点");
        Activity picker = open(intent);
        assertEquals("选择集合点", text(picker, R.id.select_position_title));
        // The shown address is the fix's address, filled in once the fix is read.
        waitUntil("the address", () -> "深圳市南山区深圳湾公园".equals(text(picker, R.id.select_position_introduce)));

        picker.findViewById(R.id.select_position_save).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("深圳市南山区深圳湾公园", result.getStringExtra("address"));
        // The fix's 22.52 and 113.94 come back under "wd" and "jd" respectively, within 1e-6.
        assertEquals(22.52, result.getDoubleExtra("wd", 0), 1e-6);
        assertEquals(113.94, result.getDoubleExtra("jd", 0), 1e-6);
        assertEquals("深圳", result.getStringExtra("city"));
        assertEquals(5, result.getIntExtra("type", -1));
    }

    /** Opened to show a place (lookMap 2): walking guidance draws the route and its length. */
    @Test
    public void aShownPlaceOffersWalkingGuidance() throws Exception {
        signedIn("rider@example.com", "骑友");
        locatedAt(22.52, 113.94, "深圳", "深圳市南山区");
        Intent intent = intentFor(POSITION).putExtra("lookMap", 2).putExtra("title", "地标位置")
                .putExtra("position", "观景台").putExtra("lat", 22.53).putExtra("lng", 113.95);
        Activity place = open(intent);
        // In this mode the save button reads as guidance and the search choice row is hidden.
        assertEquals("导航", text(place, R.id.select_position_save));
        assertEquals(View.GONE, place.findViewById(R.id.ll_select_position_choice_search).getVisibility());
        idle(100);

        place.findViewById(R.id.select_position_save).performClick();
        // The guidance button opens a popup list, and tapping its first entry starts walking
        // guidance.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) menu.getContentView();
        options.performItemClick(options.getChildAt(0), 0, 0);
        waitUntil("the route", () -> place.findViewById(R.id.select_position_line_distance).getVisibility() == View.VISIBLE);
        // The route's length text appears once the route is drawn and must begin with "1.".
        assertTrue(text(place, R.id.select_position_line_distance).startsWith("1."));
    }
}
