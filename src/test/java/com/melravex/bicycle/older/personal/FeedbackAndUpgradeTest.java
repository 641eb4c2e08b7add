/*
 * Drives the settings text form through its "index" and "bikename" extras, and the upgrade screen
 * through a serialized UpgradeEntity. Each test then checks the fake server's store, the requests
 * it recorded, the last toast or the intents the activity produced. The feedback tests need a
 * seeded, logged-in user, because the server refuses a submission without a session. The upgrade
 * tests put an apk into the store, or name one that is absent, and watch for the installer intent.
 */
package com.melravex.bicycle.older.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.version.UpgradeEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The settings' text form (feedback, renaming a bike) and the upgrade screen's download.
 */
public class FeedbackAndUpgradeTest extends OlderPersonalTestBase {

    /**
     * The extra "index" picks the form's mode: 2 gives the feedback form and 1 the rename form, as
     * the tests below show. "bikename" is put only when non-null, so the feedback form starts
     * without that key.
     */
    private Activity form(int index, String bikeName) {
        Bundle extras = new Bundle();
        extras.putInt("index", index);
        if (bikeName != null) {
            extras.putString("bikename", bikeName);
        }
        return start("setting.ModifyFeedActivity", extras);
    }

    @Test
    public void feedbackReachesTheServer() {
        seedUser("13800000001", "骑手甲", "深圳");
        loginAs("13800000001");
        Activity feedback = form(2, null);
        assertEquals("意见反馈", text(feedback, R.id.activity_modify_feedback_title));
        ((EditText) feedback.findViewById(R.id.activity_modify_feedback_input)).setText("地图很好用");
        // The counter shows the five typed characters against a limit of 200, so it is updated as
        // the text changes.
        assertEquals("5/200", text(feedback, R.id.activity_modify_feedback_prompt));
        click(feedback, R.id.activity_modify_feedback_submit);
        // Submission is asynchronous, so the store is read only once the form has closed itself.
        waitUntil("the form closes", feedback::isFinishing);
        List<JsonObject> sent = server.store().table("feedback", "feedbackId").all();
        assertEquals(1, sent.size());
        assertEquals("地图很好用", sent.get(0).get("content").getAsString());
        assertEquals("提交成功，感谢您的意见", lastToast());
    }

    @Test
    public void feedbackNeedsWordsAndASession_renameHandsTheNameBack() {
        // No user is seeded or logged in here, so the later submission has no session.
        Activity feedback = form(2, null);
        click(feedback, R.id.activity_modify_feedback_submit);
        assertEquals("请填写您的意见", lastToast());
        // An empty form is refused on the device before any request is made, so the server records
        // nothing on the submit path.
        assertTrue(received("/app/system/submitFeedback").isEmpty());
        // Without a session the server refuses; the form stays open to try again.
        ((EditText) feedback.findViewById(R.id.activity_modify_feedback_input)).setText("建议");
        click(feedback, R.id.activity_modify_feedback_submit);
        waitUntil("the failure", () -> "提交失败，请重试".equals(lastToast()));
        assertFalse(feedback.isFinishing());

        // In rename mode the old name comes back as the input's hint, not as its text.
        Activity rename = form(1, "旧名字");
        assertEquals("旧名字", ((EditText) rename.findViewById(R.id.activity_modify_feedback_input)).getHint().toString());
        ((EditText) rename.findViewById(R.id.activity_modify_feedback_input)).setText("小蓝车");
        click(rename, R.id.activity_modify_feedback_confirm);
        // Confirming a rename sends no request and finishes at once, so no wait is needed before
        // reading the result.
        assertTrue(rename.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        assertEquals("小蓝车", shadowOf(rename).getResultIntent().getStringExtra("bikename"));
    }

    /**
     * The uploadUrl is spliced into the JSON text unescaped, so it must not contain quotes. The
     * size becomes versionSize.
     */
    private Activity upgrade(String uploadUrl, int size) {
        Bundle extras = new Bundle();
        extras.putSerializable("upgradeEntity", JsonUtils.fromJsonClass("{\"versionName\":\"2.4.0\",\"uploadUrl\":\""
                + uploadUrl + "\",\"versionSize\":" + size + "}", UpgradeEntity.class));
        return start("setting.UpgradeActivity", extras);
    }

    @Test
    public void upgradeDownloadsTheApkAndOpensItsInstaller() {
        // The bytes repeat a ramp that wraps every 256 values. Only the saved length is compared
        // against them.
        byte[] apk = new byte[4096];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        String name = server.store().putFile(apk, "application/vnd.android.package-archive", ".apk");
        Activity screen = upgrade(AppConstants.TFS_UPLOAD_URL + name, apk.length);
        // The peek leaves the intent queued; the next line then takes it.
        waitUntil("the installer", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is given a file URI, and a length of 4096 shows the whole body was
        // written.
        File saved = new File(install.getData().getPath());
        assertEquals(apk.length, saved.length());
    }

    @Test
    public void aMissingApkOpensNoInstaller() {
        // versionSize still claims 4096 bytes for a file the store does not hold.
        Activity screen = upgrade(AppConstants.TFS_UPLOAD_URL + "T9_missing.apk", 4096);
        // Half a second lets the failed download finish before the test asserts that no installer
        // was started.
        idle(500);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The download request was still sent, so the installer is missing because the file
        // failed, not because no request was made.
        assertFalse(received("/v1/tfs/T9_missing.apk").isEmpty());
    }
}
