/*
 * Drives the app's push handling under Robolectric: each test logs in to the home screen, then
 * hands JPush broadcasts (notification received, custom message, registration id, notification
 * opened) straight to the app through JPushInterface.deliver and checks what follows. Posted
 * notifications are read back by id from the shadowed NotificationManager. A tap is simulated by
 * replaying a notification's saved PendingIntent intent into the running activity controller. The
 * fake server's store is read to check the registered push key and seeded with an unread comment,
 * and each check comes after an idle pause taken once the broadcast is delivered.
 */
package com.melravex.bicycle.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.home.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

/** Push: JPush's broadcasts reach the app's receivers, notifications, the warning dialog. */
public class PushTest extends SettingsTestBase {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the extras a received-notification broadcast carries; a null extra leaves the JSON
     * key out entirely, as the comment notification needs, and the id is the one notification(id)
     * later looks up.
     */
    private void notify(int id, String alert, String extra) {
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_ALERT, alert);
        extras.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        if (extra != null) {
            extras.putString(JPushInterface.EXTRA_EXTRA, extra);
        }
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras);
        idle(200);
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Yields null when nothing was posted under that id, which the rich-push check depends on.
        return shadowOf(manager).getNotification(id);
    }

    /** Taps the notification: its PendingIntent's intent reaches the running MainActivity. */
    private void tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Fails here if the notification targets another activity, rather than replaying a wrong
        // intent into MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller.newIntent(intent);
        idle(200);
    }

    private static String message(Dialog dialog) {
        // Assumes the dialog's layout holds cv_dialog_message as a TextView; the cast fails
        // otherwise.
        return ((TextView) dialog.findViewById(R.id.cv_dialog_message)).getText().toString();
    }

    private Uri warningSound() {
        // Built from the package name and the raw resource's integer id, the same form the app's
        // alarm notification is expected to set as its sound.
        return Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.warning);
    }

    @Test
    public void anAlarmIsLoggedAndNotifiedWithItsSoundAndTappingItShowsTheWarning() throws Exception {
        HomeFragment home = loginToHome();
        // The app registered its JPush id with the server after logging in.
        waitUntil("the push key is registered", () -> server.store().users.get(userId).has("pushKey"));
        // The stored key must equal the id JPush reports for this install, not merely exist.
        assertEquals(JPushInterface.getRegistrationID(app()), server.store().users.get(userId).get("pushKey").getAsString());

        // The extra JSON's type "alarm" is what should select the warning sound, the
        // message-centre prompt and the warning dialog, unlike the comment notification below,
        // which sends no extra.
        notify(12, "您的车辆发生异常移动", "{\"type\":\"alarm\"}");
        Notification n = notification(12);
        assertNotNull(n);
        assertEquals("云骑", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的车辆发生异常移动", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(warningSound(), n.sound);
        // The message centre's prompt on the tab bar.
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.iv_main_myCenter_prompt).getVisibility());

        // The file sits in the ImageLoader save directory and is decoded as gb2312; it must hold
        // the alert text directly followed by isPush=true.
        File log = new File(ImageLoader.getSavePath() + "melravexWaring.txt");
        waitUntil("the warning is logged", log::exists);
        assertTrue(new String(Files.readAllBytes(log.toPath()), Charset.forName("gb2312"))
                .contains("您的车辆发生异常移动isPush=true"));

        tap(n);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("通知", ((TextView) dialog.findViewById(R.id.cv_dialog_title)).getText().toString());
        assertEquals("您的车辆发生异常移动", message(dialog));
    }

    @Test
    public void eachKindOfNotificationGetsItsSoundAndEffect() {
        HomeFragment home = loginToHome();
        // The home's own count of unread messages, asked before the comment, comes back first.
        waitUntil("the home's message count", () -> !received("/app/social/queryMessageCount").isEmpty());
        idle(1000);
        // A comment (the server holds it unread): the community tab's prompt; tapping it only
        // opens the app.
        JsonObject comment = new JsonObject();
        comment.addProperty("toUserId", userId);
        comment.addProperty("read", false);
        // Seeded before the push, so the prompt awaited next reflects an unread row for this user
        // in the store.
        server.store().table("socialmsg", "msgId").insert(comment);
        notify(21, "骑友评论了你的动态", null);
        waitUntil("the community prompt shows", () -> home.getView().findViewById(R.id.iv_main_community_prompt).getVisibility() == View.VISIBLE);
        // The comment's tap intent lacks the isFromWaring flag (read with default false), so
        // opening it shows no warning.
        assertFalse(shadowOf(notification(21).contentIntent).getSavedIntent().getBooleanExtra("isFromWaring", false));

        // The account turned the alarm sound off: an alarm comes with the default sound.
        PrefUtil.putBoolean(app(), "sound_" + userId, false);
        notify(22, "您的车辆发生异常移动", "{\"type\":\"alarm\"}");
        assertFalse(warningSound().equals(notification(22).sound));
        // Only the DEFAULT_SOUND bit is tested, so defaults such as DEFAULT_ALL, which includes
        // that bit, also pass.
        assertTrue((notification(22).defaults & Notification.DEFAULT_SOUND) != 0);

        // Auto-defense after an alarm: the home screen shows the bike armed; tapping shows it.
        notify(23, "您的车辆已自动设防", "{\"type\":\"autoDefense\"}");
        // Read right after notify's idle, with no further wait, so the lock label must already
        // have changed.
        assertEquals(app().getString(R.string.lock),
                ((TextView) home.getView().findViewById(R.id.tv_home_lock)).getText().toString());
        tap(notification(23));
        assertEquals("您的车辆已自动设防", message(latestDialog()));

        // Rich pushes are left to JPush.
        Bundle rich = new Bundle();
        rich.putString(JPushInterface.EXTRA_ALERT, "活动");
        rich.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 24);
        // The rich-push HTML path is what marks this push as rich; nothing may be posted under id
        // 24.
        rich.putString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH, "/sdcard/rich.html");
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_RECEIVED, rich);
        idle(200);
        assertNull(notification(24));
    }

    @Test
    public void customMessagesAndTheRegistrationIdReachTheApp() {
        loginToHome();
        Bundle message = new Bundle();
        message.putString(JPushInterface.EXTRA_MSG_ID, "m1");
        message.putString(JPushInterface.EXTRA_MESSAGE,
                "{\"custom_content\":{\"type\":5,\"message\":\"照片模糊\"}}");
        JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, message);
        idle(200);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("理赔证据被驳回，原因：照片模糊", message(dialog));

        Bundle registration = new Bundle();
        registration.putString(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42");
        // The id comes only from the broadcast and must be stored under the preference key
        // "Regist".
        JPushInterface.deliver(app(), JPushInterface.ACTION_REGISTRATION_ID, registration);
        idle(200);
        assertEquals("reg-42", PrefUtil.getString(app(), "Regist"));
    }

    @Test
    public void openingAJPushNotificationStartsTheApp() {
        loginToHome();
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_ALERT, "您的车辆发生异常移动");
        // No notification id is needed here; the opened broadcast alone must start MainActivity.
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_OPENED, extras);
        idle(200);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Masking checks that both CLEAR_TOP and NEW_TASK are set while ignoring any other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        // The alert text is forwarded under the same JPush extra key it arrived with.
        assertEquals("您的车辆发生异常移动", started.getStringExtra(JPushInterface.EXTRA_ALERT));
    }
}
