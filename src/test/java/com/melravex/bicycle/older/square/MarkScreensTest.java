/*
 * Drives the older landmark screens: the list in its two types, the detail with collecting and
 * comments, and the new-landmark form with its draft. Each test seeds users, marks and comments in
 * the server store, then opens a screen through OlderSquareTestBase. It checks the views and the
 * store once the screen's requests have finished. View searches and answering a started screen
 * reuse ActivityScreensTest's static helpers.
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
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.home.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfirmDialog;

/**
 * The older landmarks: the list (the user's own, from the drawer's 车辆标记, or those found
 * around), a landmark's detail, and the new-landmark form.
 */
public class MarkScreensTest extends OlderSquareTestBase {
    /**
     * These names are resolved at run time through screen(), as in ActivityScreensTest.
     */
    private static final String LIST = "com.melravex.bicycle.view.square.mark.MarkListActivity";
    private static final String DETAIL = "com.melravex.bicycle.view.square.mark.MarkDetailActivity";
    private static final String BUILD = "com.melravex.bicycle.view.newThings.BuildMarkActivity";

    @Test
    public void theDrawersVehicleMarksOpenTheUsersLandmarks() {
        // Both preferences are set before launch(), and the test then waits for HomeFragment
        // before tapping the drawer entry.
        PrefUtil.putBoolean(app(), "app_guide1", true);
        PrefUtil.putBoolean(app(), "autologin", true);
        launch();
        waitFor(HomeFragment.class);
        activity.findViewById(R.id.tv_my_marker).performClick();
        // The drawer entry starts the list with type 1, the type the next test shows titled 我的地标.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LIST, opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("type", -1));
    }

    /** The user's own landmarks, newest first; one deleted leaves the list and the server. */
    @Test
    public void theUsersLandmarksCanBeDeleted() throws Exception {
        // Three marks are seeded: two of the user's and one of another user's, which type 1 must
        // leave out. 海边 is seeded last and so is the newest.
        JsonObject me = signedIn("rider@example.com", "骑友");
        JsonObject other = seedUser("other@example.com", "secret2", "别人");
        seedMark(me, "老街", "美食", 22.53, 113.95);
        JsonObject newest = seedMark(me, "海边", "风景", 22.50, 113.93);
        seedMark(other, "别人的", "风景", 22.50, 113.93);

        Activity list = open(intentFor(LIST).putExtra("type", 1));
        assertEquals("我的地标", text(list, R.id.tv_aroundMark_title));
        ListView rows = list(list.findViewById(R.id.pull_refresh_listview));
        waitUntil("the landmarks", () -> items(rows) == 2);
        assertTrue(ActivityScreensTest.hasText(rows.getChildAt(0), "海边"));

        // The delete view is looked up inside row 0, the newest mark, and a confirm dialog comes
        // before the delete.
        rows.getChildAt(0).findViewById(R.id.o12_mark_delete).performClick();
        ((ConfirmDialog) shownDialog()).getConfirmButton().performClick();
        waitUntil("the delete", () -> items(rows) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Once the row is gone from the store, get by its id returns null.
        assertEquals(null, server.store().table("mark", "id").get(newest.get("id").getAsInt()));
    }

    /** Found around the user's position in the city; a tag keeps those that have it. */
    @Test
    public void foundLandmarksFollowTheTagFilter() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        seedMark(me, "老街", "美食", 22.53, 113.95);
        seedMark(me, "海边", "风景", 22.50, 113.93);
        // Both marks lie near this position in the same city, so type 0 finds both.
        lastPositionAt(22.53, 113.95, "深圳");

        Activity list = open(intentFor(LIST).putExtra("type", 0));
        assertEquals("发现地标", text(list, R.id.tv_aroundMark_title));
        ListView rows = list(list.findViewById(R.id.pull_refresh_listview));
        waitUntil("the landmarks", () -> items(rows) == 2);
        // Row 0 is 老街, seeded exactly at the position, although 海边 is newer.
        assertTrue(ActivityScreensTest.hasText(rows.getChildAt(0), "老街"));

        // choose taps the popup entry equal to 美食; the filter then shows the tag and only 老街 is
        // left.
        choose(list, R.id.tv_aroundMark_selectTag, "美食");
        waitUntil("the landmarks with the tag", () -> items(rows) == 1);
        assertEquals("美食", text(list, R.id.tv_aroundMark_selectTag));
        assertTrue(ActivityScreensTest.hasText(rows.getChildAt(0), "老街"));
    }

    @Test
    public void theDetailIsCollectedAndCommented() throws Exception {
        // The mark and its one comment belong to another user; the signed-in rider only visits.
        JsonObject other = seedUser("other@example.com", "secret2", "别人");
        JsonObject mark = seedMark(other, "海边", "风景", 22.50, 113.93);
        seedComment(mark, other, "很美");
        signedIn("rider@example.com", "骑友");

        Activity detail = open(intentFor(DETAIL).putExtra("markID", mark.get("id").getAsInt()));
        waitUntil("the landmark", () -> "海边".equals(text(detail, R.id.tv_markDetail_markName)));
        assertEquals("1条", text(detail, R.id.tv_markDetail_commentNum));
        // With a single comment, the more-comments text reads 无更多评论.
        assertEquals("无更多评论", text(detail, R.id.tv_markDetail_lookMoreComment));

        detail.findViewById(R.id.iv_markDetail_collection).performClick();
        // The collect view turns selected only after the request succeeds, and the stored collect
        // row has lx 3.
        waitUntil("the collect", () -> detail.findViewById(R.id.iv_markDetail_collection).isSelected());
        List<JsonObject> collects = server.store().table("collect", "collectId").all();
        assertEquals(1, collects.size());
        assertEquals(3, collects.get(0).get("lx").getAsInt());

        detail.findViewById(R.id.tv_markDetail_writeComment).performClick();
        Dialog input = shownDialog();
        // The text goes into the first EditText in the dialog, and the send button posts it.
        ActivityScreensTest.find(input.getWindow().getDecorView(), EditText.class).setText("同意");
        ((unnamed.LoadingDialog) input).getSendButton().performClick();
        waitUntil("the comment", () -> "2条".equals(text(detail, R.id.tv_markDetail_commentNum)));
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_markDetail_comments)).getAdapter().getCount());
    }

    /** A long press offers only the user's own comment for deletion. */
    @Test
    public void onlyTheUsersOwnCommentIsDeleted() throws Exception {
        // The other user's comment is seeded first and the user's own second, so they sit at
        // positions 0 and 1.
        JsonObject other = seedUser("other@example.com", "secret2", "别人");
        JsonObject mark = seedMark(other, "海边", "风景", 22.50, 113.93);
        seedComment(mark, other, "很美");
        JsonObject me = signedIn("rider@example.com", "骑友");
        seedComment(mark, me, "我拍过");

        Activity detail = open(intentFor(DETAIL).putExtra("markID", mark.get("id").getAsInt()));
        waitUntil("the landmark", () -> "2条".equals(text(detail, R.id.tv_markDetail_commentNum)));
        ListView comments = (ListView) detail.findViewById(R.id.lv_markDetail_comments);
        // shownDialog may be null here; the check below only asserts that the long press shows
        // nothing new.
        Dialog before = shownDialog();
        // The long-press listener is called directly with row 0, the other user's comment.
        comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getChildAt(0), 0, 0);
        assertEquals(before, shownDialog());
        // Position 1, the user's own comment, opens the confirm dialog.
        comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getChildAt(1), 1, 0);
        ((ConfirmDialog) shownDialog()).getConfirmButton().performClick();

        waitUntil("the delete", () -> "1条".equals(text(detail, R.id.tv_markDetail_commentNum)));
        assertEquals(1, comments.getAdapter().getCount());
        // Only 很美 remains in the mark's comments array.
        assertEquals(1, mark.getAsJsonArray("comments").size());
        assertEquals("很美", mark.getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
    }

    /**
     * A landmark needs a title; with its tag, text, position and a picture it is published. The
     * list's filter for the form's tag finds it.
     */
    @Test
    public void theFormPublishesALandmark() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        Activity form = open(intentFor(BUILD));
        form.findViewById(R.id.tv_buildMark_publish).performClick();
        // Publishing an untitled form stops at the 标题不能为空 toast.
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.tv_buildMark_title)).setText("观景台");
        // The tag at position 2 is returned for the list filter at the end.
        String tag = pickTag(form, R.id.ll_buildMark_tag, 2);
        ActivityScreensTest.answer(form, R.id.ll_buildMark_introduce, new Intent().putExtra("type", 4).putExtra("content", "看日落"));
        ActivityScreensTest.answer(form, R.id.ll_buildMark_position, new Intent().putExtra("type", 5)
                .putExtra("address", "深圳湾").putExtra("wd", 22.50).putExtra("jd", 113.93).putExtra("city", "深圳"));
        // The upload row's answer carries the picture paths in a Bundle under pic_list, and the
        // form shows their count, 1张.
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(PickerScreensTest.picture("mark.jpg").getAbsolutePath());
        Bundle picked = new Bundle();
        picked.putStringArrayList("pic_list", pictures);
        ActivityScreensTest.answer(form, R.id.ll_buildMark_uploadImg, new Intent().putExtra("type", 6).putExtras(picked));
        assertEquals("1张", text(form, R.id.tv_buildMark_uploadImg));
        form.findViewById(R.id.tv_buildMark_publish).performClick();

        // The form finishes with RESULT_OK once the publish has returned.
        waitUntil("the publish", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject row = server.store().table("mark", "id").all().get(0);
        assertEquals("观景台", row.get("mc").getAsString());
        assertEquals("深圳", row.get("cs").getAsString());
        // The first tp entry names a file that the store kept.
        assertNotNull(server.store().file(row.getAsJsonArray("tp").get(0).getAsString()));

        // The extra mark 老街 carries 风景; filtering by the form's tag must leave only 观景台.
        seedMark(me, "老街", "风景", 22.53, 113.95);
        lastPositionAt(22.53, 113.95, "深圳");
        Activity list = open(intentFor(LIST).putExtra("type", 0));
        ListView rows = list(list.findViewById(R.id.pull_refresh_listview));
        waitUntil("the landmarks", () -> items(rows) == 2);
        choose(list, R.id.tv_aroundMark_selectTag, tag);
        waitUntil("the landmark with the tag", () -> items(rows) == 1);
        assertTrue(ActivityScreensTest.hasText(rows.getChildAt(0), "观景台"));
    }

    /** Leaving with something written offers to keep a draft, which the next form reads back once. */
    @Test
    public void aSavedDraftComesBackOnce() throws Exception {
        signedIn("rider@example.com", "骑友");
        Activity form = open(intentFor(BUILD));
        ((EditText) form.findViewById(R.id.tv_buildMark_title)).setText("半成品");
        // With a title typed, cancelling asks whether to keep a draft; confirming keeps it and
        // closes the form.
        form.findViewById(R.id.tv_buildMark_cancel).performClick();
        ((ConfirmDialog) shownDialog()).getConfirmButton().performClick();
        assertTrue(form.isFinishing());

        Activity again = open(intentFor(BUILD));
        // The second form reads the draft back. The third starts empty and stays open, so the
        // draft is read only once.
        assertEquals("半成品", ((EditText) again.findViewById(R.id.tv_buildMark_title)).getText().toString());
        Activity third = open(intentFor(BUILD));
        assertEquals("", ((EditText) third.findViewById(R.id.tv_buildMark_title)).getText().toString());
        assertFalse(third.isFinishing());
    }
}
