/*
 * Base for the settings tests, bringing the app up as a signed-in user reaches it. Before each
 * test it clears the notification helper's singleton, marks storage mounted and puts one user into
 * the server's store, keeping the generated userId. Tests log in with the fixed phone and password
 * through loginToHome. They drive the UI with click, which pairs each click with settle so that
 * the request a click sends has come back before assertions run. latestToast and latestDialog read
 * what Robolectric last recorded.
 */
package com.melravex.bicycle.settings;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import com.google.gson.JsonObject;
import com.melravex.bicycle.AppTestBase;
import com.melravex.bicycle.view.custom.dialog.LoadingDialog;
import com.melravex.bicycle.view.home.HomeFragment;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The program as a signed-in user reaches it: a user in the server's store, the login screen
 * filled in and sent, then the home screen.
 */
public abstract class SettingsTestBase extends AppTestBase {
    protected static final String PHONE = "13800000009";
    protected static final String PASSWORD = "secret9";
    /**
     * Id the store gave the seeded user; server rows and preference keys such as sound_<userId>
     * are looked up by it.
     */
    protected int userId;

    /** The account the tests log in with, in the server's store; the phone's storage mounted. */
    @Before
    public void seedUser() throws Exception {
        // Each test is a new start of the program: the notification settings' singleton too.
        java.lang.reflect.Field helper = com.melravex.bicycle.model.push.NotificationHelper.class.getDeclaredField("instance");
        // Sets the static instance field to null, so nothing an earlier test in the same JVM left
        // there is kept.
        helper.setAccessible(true);
        helper.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JsonObject user = new JsonObject();
        user.addProperty("account", PHONE);
        user.addProperty("telephone", PHONE);
        user.addProperty("password", PASSWORD);
        // The settings screen's nickname field is expected to show this value.
        user.addProperty("nickname", "骑手九");
        user.addProperty("headPhoto", "");
        user.addProperty("updateTime", 0L);
        userId = server.store().users.insert(user);
    }

    /** Starts the program and logs in through the login screen. */
    protected HomeFragment loginToHome() {
        return logIn(PHONE, PASSWORD);
    }

    /** Clicks, then lets the request a click sends come back (see settle). */
    protected void click(View view) {
        view.performClick();
        settle();
    }

    /** Runs the app until no loading dialog is showing, i.e. the requests sent with one came back. */
    protected void settle() {
        // The short idle comes first so that a click's request can start and show its dialog;
        // waiting at once could find no dialog yet and return too early.
        idle(100);
        waitUntil("the loading dialog closes", () -> {
            Dialog d = latestDialog();
            // Done when the latest dialog isn't a showing LoadingDialog; no dialog at all, or
            // another kind on top, also counts.
            return !(d instanceof LoadingDialog && d.isShowing());
        });
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
