/*
 * Tests the older square screens for cycling activities: the list and its filters, the detail's
 * sign-up, cancel and end actions, the applicant list, the team map and the new-activity form.
 * Each test signs a user in and seeds users, activities, sign-ups, comments or locations into the
 * test server's store. It then opens a screen, either by class name or by class, and checks the
 * views, the latest toast, the started intents and the store's tables and received requests. The
 * static helpers near, find and hasText hold no state and only inspect the values and view trees
 * passed to them. answer and pickTime drive a screen by clicking a row: answer returns a result to
 * the screen the row opened, and pickTime confirms the picker dialog.
 */
package com.melravex.bicycle.older.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.activity.ActIntEntity;
import com.melravex.bicycle.view.SkimImagesActivity;
import com.melravex.bicycle.view.square.activity.ApplyPersonListActivity;
import com.melravex.bicycle.view.square.activity.TeamMateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConfirmDialog;

/**
 * The older cycling activities: the list with its filters, an activity's detail (signing up,
 * cancelling, the organiser's cancel, comments), who signed up, the team map and the new-activity
 * form.
 */
public class ActivityScreensTest extends OlderSquareTestBase {
    private static final String LIST = "com.melravex.bicycle.view.square.activity.ActivityListActivity";
    private static final String DETAIL = "com.melravex.bicycle.view.square.activity.ActivityDetailActivity";
    private static final String BUILD = "com.melravex.bicycle.view.newThings.BuildActActivity";

    @Test
    public void theListShowsTheActivitiesNewestFirstAndOpensOne() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        // The second activity is seeded later and is named newest. Tapping row 0 must open this
        // one, so the list puts it first.
        seedActivity(me, "环湖骑行", 0, 22.52, 113.94);
        JsonObject newest = seedActivity(me, "夜骑深南大道", 0, 22.54, 114.05);
        // The stored last position supplies the city shown on the list's city filter.
        lastPositionAt(22.53, 113.95, "深圳");

        Activity list = open(intentFor(LIST));
        ListView rows = list(list.findViewById(R.id.pull_refresh_listview));
        waitUntil("the activities", () -> items(rows) == 2);
        assertEquals("深圳", text(list, R.id.iv_cycling_activity_select_city));
        tapItem(rows, 0);
        Intent opened = nextStarted(list);
        assertEquals(DETAIL, opened.getComponent().getClassName());
        // The detail is opened with the activity's store id under the "a_id" extra. The default of
        // -1 makes a missing extra fail the comparison.
        assertEquals(newest.get("id").getAsInt(), opened.getIntExtra("a_id", -1));
    }

    /** The time filter asks again from the newest; nothing in the period shows the empty view. */
    @Test
    public void theTimeFilterKeepsTheActivitiesOfThePeriod() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        // The only activity is named for tomorrow, so the "今天" filter finds nothing and the "明天"
        // filter finds it again.
        seedActivity(me, "明天的活动", 0, 22.52, 113.94);
        lastPositionAt(22.53, 113.95, "深圳");
        Activity list = open(intentFor(LIST));
        ListView rows = list(list.findViewById(R.id.pull_refresh_listview));
        waitUntil("the activities", () -> items(rows) == 1);

        View listArea = list.findViewById(R.id.pull_refresh_listview);
        choose(list, R.id.iv_cycling_activity_select_time, "今天");
        // With nothing in the period, the pull-refresh list stops being visible and the "暂无活动"
        // text appears somewhere in the window instead.
        waitUntil("the empty view", () -> listArea.getVisibility() != View.VISIBLE);
        assertEquals("今天", text(list, R.id.iv_cycling_activity_select_time));
        assertTrue(hasText(list.getWindow().getDecorView(), "暂无活动"));

        choose(list, R.id.iv_cycling_activity_select_time, "明天");
        waitUntil("tomorrow's activity", () -> listArea.getVisibility() == View.VISIBLE && items(rows) == 1);
        // The most recent request the server received must carry "sj":2 in its body after "明天" is
        // chosen.
        assertTrue(server.store().received().get(server.store().received().size() - 1).body.contains("\"sj\":2"));
    }

    /** Signing up reminds the organiser; cancelling the sign-up takes it back. */
    @Test
    public void aRiderSignsUpAndCancels() throws Exception {
        JsonObject organiser = seedUser("lead@example.com", "secret2", "领队阿强");
        JsonObject activity = seedActivity(organiser, "环湖骑行", 10, 22.52, 113.94);
        JsonObject me = signedIn("rider@example.com", "骑友");

        Activity detail = open(intentFor(DETAIL).putExtra("a_id", activity.get("id").getAsInt()));
        waitUntil("the detail", () -> "环湖骑行".equals(text(detail, R.id.tv_actDetail_actName)));
        assertEquals("我要报名", text(detail, R.id.tv_actDetail_actApplyState));
        detail.findViewById(R.id.tv_actDetail_actApplyState).performClick();
        waitUntil("the sign-up", () -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消报名", text(detail, R.id.tv_actDetail_actApplyState));
        // The count label follows the new sign-up.
        assertEquals("当前人数：1", text(detail, R.id.tv_actDetail_actApplyNum));
        assertEquals(1, server.store().table("activityapply", "applyId").all().size());
        // Signing up leaves exactly one actmsg row. It goes to the organiser's userId, hdmc holds
        // the activity's name and dznc holds the signer's nickname.
        List<JsonObject> reminders = server.store().table("actmsg", "msgId").all();
        assertEquals(1, reminders.size());
        assertEquals(organiser.get("userId"), reminders.get(0).get("userId"));
        assertEquals("环湖骑行", reminders.get(0).get("hdmc").getAsString());
        assertEquals("骑友", reminders.get(0).get("dznc").getAsString());

        // The same button, now reading "取消报名", cancels. It asks first, so the ConfirmDialog's
        // confirm button has to be pressed.
        detail.findViewById(R.id.tv_actDetail_actApplyState).performClick();
        ((ConfirmDialog) shownDialog()).getConfirmButton().performClick();
        waitUntil("the cancel", () -> "已取消报名".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我要报名", text(detail, R.id.tv_actDetail_actApplyState));
        assertTrue(server.store().table("activityapply", "applyId").all().isEmpty());
    }

    /** A full activity takes no one more. */
    @Test
    public void aFullActivityRefusesTheSignUp() throws Exception {
        JsonObject organiser = seedUser("lead@example.com", "secret2", "领队阿强");
        JsonObject other = seedUser("other@example.com", "secret3", "别人");
        // The limit is 1 and one other rider is already signed up before the signed-in rider opens
        // the detail.
        JsonObject activity = seedActivity(organiser, "小团骑行", 1, 22.52, 113.94);
        seedApply(activity, other);
        signedIn("rider@example.com", "骑友");

        Activity detail = open(intentFor(DETAIL).putExtra("a_id", activity.get("id").getAsInt()));
        waitUntil("the detail", () -> "1人".equals(text(detail, R.id.tv_actDetail_actlimitNumber)));
        detail.findViewById(R.id.tv_actDetail_actApplyState).performClick();
        // The refusal shows as a toast, and afterwards the store still holds only the seeded
        // sign-up and no actmsg row.
        waitUntil("the refusal", () -> "报名失败，请重新再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store().table("activityapply", "applyId").all().size());
        assertTrue(server.store().table("actmsg", "msgId").all().isEmpty());
    }

    /** The organiser cancels with a reason; each rider signed up is reminded. */
    @Test
    public void theOrganiserCancelsWithAReason() throws Exception {
        JsonObject me = signedIn("lead@example.com", "领队阿强");
        JsonObject rider = seedUser("rider@example.com", "secret2", "骑友");
        JsonObject activity = seedActivity(me, "环湖骑行", 0, 22.52, 113.94);
        seedApply(activity, rider);

        Activity detail = open(intentFor(DETAIL).putExtra("a_id", activity.get("id").getAsInt()));
        // Because the signed-in user organised the activity, the button reads "取消活动" instead of a
        // sign-up label.
        waitUntil("the detail", () -> "取消活动".equals(text(detail, R.id.tv_actDetail_actApplyState)));
        detail.findViewById(R.id.tv_actDetail_actApplyState).performClick();
        ConfirmDialog dialog = (ConfirmDialog) shownDialog();
        dialog.getConfirmButton().performClick();
        // Confirming with an empty reason only produces this toast. The same dialog is then filled
        // in and confirmed again.
        assertEquals("请输入取消原因", ShadowToast.getTextOfLatestToast());
        find(dialog.getWindow().getDecorView(), EditText.class).setText("下雨");
        dialog.getConfirmButton().performClick();

        waitUntil("the cancel", () -> "活动已取消".equals(text(detail, R.id.tv_actDetail_actApplyState)));
        // The seeded object itself is checked: the cancel leaves hdzt at 4. Ending an activity
        // leaves it at 3, as the next test shows.
        assertEquals(4, activity.get("hdzt").getAsInt());
        List<JsonObject> reminders = server.store().table("actmsg", "msgId").all();
        assertEquals(1, reminders.size());
        assertEquals(rider.get("userId"), reminders.get(0).get("userId"));
        // One reminder goes to the one signed-up rider, with txlx 2.
        assertEquals(2, reminders.get(0).get("txlx").getAsInt());
    }

    /** Once started, only the organiser may end the activity; then it shows as ended. */
    @Test
    public void theOrganiserEndsAStartedActivity() throws Exception {
        JsonObject me = signedIn("lead@example.com", "领队阿强");
        JsonObject activity = seedActivity(me, "晨骑", 0, 22.52, 113.94);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        // kssj is set one hour before now (3600000 ms) in "yyyy-MM-dd HH:mm", so the activity has
        // already started. Its organiser then sees "结束活动" on the button.
        activity.addProperty("kssj", format.format(new java.util.Date(System.currentTimeMillis() - 3600000L)));

        Activity detail = open(intentFor(DETAIL).putExtra("a_id", activity.get("id").getAsInt()));
        waitUntil("the detail", () -> "结束活动".equals(text(detail, R.id.tv_actDetail_actApplyState)));
        detail.findViewById(R.id.tv_actDetail_actApplyState).performClick();
        ((ConfirmDialog) shownDialog()).getConfirmButton().performClick();
        waitUntil("the end", () -> "活动已结束".equals(text(detail, R.id.tv_actDetail_actApplyState)));
        assertEquals(3, activity.get("hdzt").getAsInt());
        // After ending, tapping the teammates' location row gives only the ended toast.
        detail.findViewById(R.id.rl_actDetail_mateLoca).performClick();
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentJoinsTheActivitysComments() throws Exception {
        JsonObject organiser = seedUser("lead@example.com", "secret2", "领队阿强");
        JsonObject activity = seedActivity(organiser, "环湖骑行", 0, 22.52, 113.94);
        // One seeded comment makes the count read "1条" when the detail opens. That text is the
        // signal that the detail has loaded.
        seedComment(activity, organiser, "欢迎参加");
        signedIn("rider@example.com", "骑友");

        Activity detail = open(intentFor(DETAIL).putExtra("a_id", activity.get("id").getAsInt()));
        waitUntil("the detail", () -> "1条".equals(text(detail, R.id.tv_actDetail_actCommentNum)));
        ListView comments = (ListView) detail.findViewById(R.id.lv_actDetail_actComments);
        assertEquals(1, comments.getAdapter().getCount());
        detail.findViewById(R.id.tv_actDetail_actWriteComment).performClick();
        Dialog input = shownDialog();
        find(input.getWindow().getDecorView(), EditText.class).setText("我也来");
        ((unnamed.LoadingDialog) input).getSendButton().performClick();

        waitUntil("the comment", () -> "2条".equals(text(detail, R.id.tv_actDetail_actCommentNum)));
        assertEquals(2, comments.getAdapter().getCount());
        // The new comment is appended after the seeded one, so it sits at index 1 of the
        // activity's comments array.
        assertEquals("我也来", activity.getAsJsonArray("comments").get(1).getAsJsonObject().get("content").getAsString());
    }

    /** Opened from the detail with the activity's id and how many signed up. */
    @Test
    public void theSignUpListShowsWhoSignedUp() throws Exception {
        JsonObject me = signedIn("lead@example.com", "领队阿强");
        JsonObject activity = seedActivity(me, "环湖骑行", 0, 22.52, 113.94);
        seedApply(activity, seedUser("a@example.com", "secret2", "阿一"));
        seedApply(activity, seedUser("b@example.com", "secret3", "阿二"));

        Intent intent = new Intent(app(), ApplyPersonListActivity.class);
        intent.putExtra("id", activity.get("id").getAsInt());
        // "number" is the sign-up count handed over by the detail. Here it matches the two seeded
        // sign-ups.
        intent.putExtra("number", 2);
        intent.putExtra("isMy", true);
        Activity people = start(ApplyPersonListActivity.class, intent);
        ListView rows = list(people.findViewById(R.id.pull_applyRefresh_view));
        waitUntil("who signed up", () -> items(rows) == 2);
        assertTrue(hasText(rows, "阿一"));
        assertTrue(hasText(rows, "阿二"));
    }

    /** With no one signed up to count, nothing is asked for. */
    @Test
    public void theSignUpListWithoutACountAsksNothing() throws Exception {
        signedIn("lead@example.com", "领队阿强");
        Intent intent = new Intent(app(), ApplyPersonListActivity.class);
        intent.putExtra("id", 3);
        // With "number" 0 the screen shows the load-failure toast and sends no request for the
        // first applicants page. The path checked is for id 3, offset 0 and size 20.
        intent.putExtra("number", 0);
        start(ApplyPersonListActivity.class, intent);
        assertEquals("数据加载失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/app/activity/findApplicants/3/0/20"));
    }

    /** The map shows where the riders are; someone not signed up sees none. */
    @Test
    public void theTeamMapShowsTheRiders() throws Exception {
        JsonObject me = signedIn("lead@example.com", "领队阿强");
        JsonObject rider = seedUser("rider@example.com", "secret2", "骑友");
        JsonObject activity = seedActivity(me, "环湖骑行", 0, 22.52, 113.94);
        seedApply(activity, rider);
        // The rider's location is stored against a device seeded for him. The map's camera should
        // end up near 22.60, 114.10.
        seedLocation(seedDevice(rider), 22.60, 114.10, System.currentTimeMillis());

        Activity team = start(TeamMateActivity.class,
                new Intent(app(), TeamMateActivity.class).putExtra("a_id", activity.get("id").getAsInt()));
        MapView map = (MapView) team.findViewById(R.id.team_mate_gaodemap);
        waitUntil("the riders", () -> near(map.getMap().getCameraPosition().target, 22.60, 114.10));

        JsonObject stranger = seedUser("x@example.com", "secret3", "路人");
        // The stranger signs in without signing up, so opening the same team map only gives the
        // failure toast.
        signIn("x@example.com", "secret3");
        start(TeamMateActivity.class, new Intent(app(), TeamMateActivity.class).putExtra("a_id", activity.get("id").getAsInt()));
        waitUntil("the refusal", () -> "队员位置获取失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The form publishes the activity with its pictures stored; the form closes with RESULT_OK. The
     * list's filter for the form's tag finds it.
     */
    @Test
    public void theFormPublishesAnActivity() throws Exception {
        JsonObject me = signedIn("lead@example.com", "领队阿强");
        Activity form = open(intentFor(BUILD));
        form.findViewById(R.id.rl_buildAct_issuer).performClick();
        // Publishing an empty form is refused with the needWriteTitle toast before anything is
        // sent.
        assertEquals(app().getString(R.string.needWriteTitle), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_buildAct_title)).setText("周末环湖");
        // The tag picked at index 3 is kept, because the list's tag filter later uses it to find
        // the new activity.
        String tag = pickTag(form, R.id.ll_buildAct_tag, 3);
        ActIntEntity intro = new ActIntEntity();
        intro.setWz("一起骑");
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(PickerScreensTest.picture("act.jpg").getAbsolutePath());
        intro.setTp(pictures);
        // Stands in for the introduction screen: the answer has type 2, an ActIntEntity with one
        // real picture file, and its text.
        answer(form, R.id.ll_buildAct_activityIntroduce,
                new Intent().putExtra("type", 2).putExtra("actInt", intro).putExtra("content", "一起骑"));
        pickTime(form, R.id.ll_buildAct_startTime, 1);
        pickTime(form, R.id.ll_buildAct_endTime, 2);
        answer(form, R.id.ll_buildAct_gatherPosition, new Intent().putExtra("type", 5).putExtra("address", "深圳湾公园")
                .putExtra("wd", 22.52).putExtra("jd", 113.94).putExtra("city", "深圳"));
        answer(form, R.id.ll_buildAct_circuit, new Intent().putExtra("type", 6).putExtra("content", "沿海边"));
        ((EditText) form.findViewById(R.id.tv_buildAct_issuerPerson)).setText("阿强");
        ((EditText) form.findViewById(R.id.tv_buildAct_tel)).setText("13800000000");
        // answer returns the intent the form opened, not the reply. The first opening carries
        // isAgree true (the default false would fail). After the "不同意" reply, publishing is
        // refused with needAgree. The second opening then carries isAgree false (the default true
        // would fail). Only after the "同意" reply does publishing go through.
        Intent disclaimer = answer(form, R.id.ll_buildAct_disclaimer, new Intent().putExtra("type", 11).putExtra("content", "不同意"));
        assertTrue(disclaimer.getBooleanExtra("isAgree", false));
        form.findViewById(R.id.rl_buildAct_issuer).performClick();
        assertEquals(app().getString(R.string.needAgree), ShadowToast.getTextOfLatestToast());
        disclaimer = answer(form, R.id.ll_buildAct_disclaimer, new Intent().putExtra("type", 11).putExtra("content", "同意"));
        assertFalse(disclaimer.getBooleanExtra("isAgree", true));
        form.findViewById(R.id.rl_buildAct_issuer).performClick();

        // A successful publish finishes the form with RESULT_OK and leaves exactly one activity
        // row, with bt and jhdd taken from the form.
        waitUntil("the publish", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        List<JsonObject> activities = server.store().table("activity", "id").all();
        assertEquals(1, activities.size());
        JsonObject row = activities.get(0);
        assertEquals("周末环湖", row.get("bt").getAsString());
        assertEquals("深圳湾公园", row.get("jhdd").getAsString());
        // The picture path is replaced by a name that the store's file lookup resolves, so the
        // picture was uploaded.
        String stored = row.getAsJsonObject("hdjs").getAsJsonArray("tp").get(0).getAsString();
        assertNotNull(server.store().file(stored));

        // A second activity without that tag is seeded so the list first shows 2 rows and the tag
        // filter narrows them to 1.
        seedActivity(me, "环湖骑行", 0, 22.52, 113.94);
        lastPositionAt(22.53, 113.95, "深圳");
        Activity list = open(intentFor(LIST));
        ListView rows = list(list.findViewById(R.id.pull_refresh_listview));
        waitUntil("the activities", () -> items(rows) == 2);
        choose(list, R.id.iv_cycling_activity_select_tag, tag);
        waitUntil("the activity with the tag", () -> items(rows) == 1);
        assertTrue(hasText(rows.getChildAt(0), "周末环湖"));
    }

    /** A rider who leaves the list while its first page loads finds the activities on coming back. */
    @Test
    public void theFirstPageShowsAfterTheRiderLeftBriefly() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        seedActivity(me, "环湖骑行", 0, 22.52, 113.94);
        seedActivity(me, "夜骑深南大道", 0, 22.54, 114.05);
        lastPositionAt(22.53, 113.95, "深圳");

        // The screen is built without visible() so that it can be paused and stopped while its
        // first page request is still outstanding.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(screen(LIST), intentFor(LIST))
                .create().start().postCreate(null).resume();
        screen.pause().stop();
        // The first page request goes out once even though the screen is stopped. After restart
        // the list must still show both activities.
        waitUntil("the first page's request", () -> requests("/app/activity/findActivities") == 1);
        screen.restart().resume().visible();
        ListView rows = list(screen.get().findViewById(R.id.pull_refresh_listview));
        waitUntil("the activities", () -> items(rows) == 2);
        assertTrue(hasText(rows, "夜骑深南大道"));
        screen.pause().stop().destroy();
    }

    /** After turning the phone the route screenshot is still there and a tap on it previews it. */
    @Test
    public void theRouteScreenshotOutlivesATurn() throws Exception {
        signedIn("lead@example.com", "领队阿强");
        ActivityController<? extends Activity> form = Robolectric.buildActivity(screen(BUILD), intentFor(BUILD)).setup();
        File shot = PickerScreensTest.picture("route.jpg");
        // Stands in for the screenshot screen: type 7 with a real file path.
        answer(form.get(), R.id.tv_buildAct_circuitScreenshot,
                new Intent().putExtra("type", 7).putExtra("filePath", shot.getAbsolutePath()));

        // After the configuration change the file still exists, the image view has a drawable
        // again, and a tap still opens the preview.
        form.recreate();
        idle(0);
        assertTrue(shot.exists());
        assertNotNull(((ImageView) form.get().findViewById(R.id.iv_buildAct_shotcut_image)).getDrawable());
        form.get().findViewById(R.id.iv_buildAct_shotcut_image).performClick();
        Intent preview = shadowOf(form.get()).getNextStartedActivity();
        assertNotNull(preview);
        assertEquals(SkimImagesActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the screenshot's path as the first entry of "pathList".
        assertEquals(shot.getAbsolutePath(), preview.getStringArrayListExtra("pathList").get(0));
        form.pause().stop().destroy();
    }

    /** The screen the form's row opens (request 100) hands its answer back; the intent it was opened with. */
    static Intent answer(Activity form, int row, Intent data) {
        // Clicks the row and takes the next activity the form started for a result. It then sends
        // RESULT_OK with data back for that same intent. The opened intent is returned, so callers
        // can check the extras the form sent.
        form.findViewById(row).performClick();
        Intent opened = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(opened, Activity.RESULT_OK, data);
        return opened;
    }

    /** The time picker: the start at its first time, the end a year later. */
    private void pickTime(Activity form, int row, int which) {
        form.findViewById(row).performClick();
        Dialog picker = shownDialog();
        // Only the end time (which 2) changes the picker: the first NumberPicker found depth-first
        // is raised by one, and the javadoc takes that picker to be the year. Any other value
        // keeps the picker's initial time.
        if (which == 2) {
            NumberPicker year = find(picker.getWindow().getDecorView(), NumberPicker.class);
            year.setValue(year.getValue() + 1);
        }
        picker.findViewById(R.id.cv_picker_confirm).performClick();
        // Confirming must close the picker dialog.
        assertFalse(picker.isShowing());
    }

    static boolean near(LatLng point, double lat, double lng) {
        // A null point never counts as near. Each coordinate must be within 0.01 degrees; for
        // example, 22.605 against 22.60 passes and 22.615 does not.
        return point != null && Math.abs(point.latitude - lat) < 0.01 && Math.abs(point.longitude - lng) < 0.01;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and root first: the root itself is returned when it matches, then each child
        // subtree in order. The first match wins, and the result is null when nothing matches.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean hasText(View root, String text) {
        // Matches only a TextView whose whole text equals the string; part of a text does not
        // count. Children are searched depth-first, and the search stops at the first hit.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (hasText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
