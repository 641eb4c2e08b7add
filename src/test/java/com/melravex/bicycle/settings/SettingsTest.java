/*
 * Drives the settings screen as a logged-in user and checks both the screen and the server's
 * store. Each test logs in through the base class and opens SettingFragment, either from Home's
 * gear or through the Mine tab. It then waits in awaitSync until the settings' sync timestamp is
 * stored, since the shared loading dialog can close early. Clicks go through click, which settles
 * pending requests, so later checks on the preference table, PrefUtil flags, dialogs and toasts
 * see the state after the server replied. The last test reaches the cache cleaner's thread by
 * reflection and holds the locks it takes to force one narrow interleaving.
 */
package com.melravex.bicycle.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.person.dialog.LoopWorker;
import com.melravex.bicycle.view.person.setting.SettingFragment;
import com.melravex.bicycle.view.register.LoginFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.nio.file.Files;

import backend.Table;

/** Settings (SettingFragment from Home's gear and the Mine tab): alarm push, its sound, cache. */
public class SettingsTest extends SettingsTestBase {

    /**
     * Login, gear click, then the sync wait: without awaitSync the switches could still show their
     * defaults when a test reads them.
     */
    private SettingFragment openFromHome() {
        HomeFragment home = loginToHome();
        click(home.getView().findViewById(R.id.iv_home_setting));
        SettingFragment settings = waitFor(SettingFragment.class);
        awaitSync();
        return settings;
    }

    /**
     * One loading dialog serves every request: a reply to Home's requests can close it before the
     * settings' sync is back, so the tests wait for the sync itself.
     */
    private void awaitSync() {
        // The sync stores a positive value under setting_<userId>, so zero means no sync reply has
        // been handled yet; settle then lets any request still showing the loading dialog finish.
        waitUntil("the settings are synced", () -> PrefUtil.getLong(RuntimeEnvironment.getApplication(), "setting_" + userId) > 0);
        settle();
    }

    private JsonObject preferenceRow() {
        // Returns the first row of the preference table (keyed by prefId) whose userId is the
        // logged-in user's; callers read it only after seedPreference or the app's own update has
        // written one.
        return server.store().table("preference", "prefId").first(r -> r.get("userId").getAsInt() == userId);
    }

    /**
     * Writes the server's row before login so that the sync reads it; in these tests 1 shows as a
     * selected switch and 0 as an unselected one.
     */
    private void seedPreference(int devRmd, int devRmdSound) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("devRmd", devRmd);
        row.addProperty("devRmdSound", devRmdSound);
        server.store().table("preference", "prefId").insert(row);
    }

    @Test
    public void theSwitchesShowTheServersPreferencesAndTheSoundIsTurnedOn() {
        Context context = RuntimeEnvironment.getApplication();
        // The account's preferences on the server: alarms on, sound off.
        seedPreference(1, 0);
        SettingFragment settings = openFromHome();
        View alarm = settings.getView().findViewById(R.id.rb_setting_terPush);
        View sound = settings.getView().findViewById(R.id.rb_setting_haveSound);
        // Seeded 1 for alarms and 0 for sound, so only the alarm switch is selected.
        assertTrue(alarm.isSelected());
        assertFalse(sound.isSelected());
        assertEquals("骑手九", ((TextView) settings.getView().findViewById(R.id.tv_setting_nickname)).getText().toString());

        // The click sends an update: afterwards the row holds devRmdSound 1, devRmd is still 1,
        // and the local sound_<userId> flag follows.
        click(sound);
        assertTrue(sound.isSelected());
        assertEquals(1, preferenceRow().get("devRmdSound").getAsInt());
        assertEquals(1, preferenceRow().get("devRmd").getAsInt());
        assertTrue(PrefUtil.getBoolean(context, "sound_" + userId));
    }

    @Test
    public void alarmsGoOffAfterConfirmingUnlessTheUserIsInsured() {
        // Nothing is seeded here, yet alarms start selected, so on is what the sync leaves by
        // default.
        SettingFragment settings = openFromHome();
        View alarm = settings.getView().findViewById(R.id.rb_setting_terPush);
        assertTrue(alarm.isSelected());

        // Insured: a bought policy blocks turning alarms off.
        Table policies = server.store().table("policy", "policyId");
        JsonObject policy = new JsonObject();
        policy.addProperty("userId", userId);
        policy.addProperty("financed", 1);
        // 86400000 ms is one day, so the policy is still running.
        policy.addProperty("endTime", System.currentTimeMillis() + 86400000L);
        policies.insert(policy);
        click(alarm);
        Dialog dialog = latestDialog();
        assertEquals("您已购买丢车保障服务,为了车辆安全,不允许关闭告警!", dialogMessage(dialog));
        // Confirming the refusal changes nothing: the switch stays on and no updatePreference
        // request reaches the server.
        dialog.findViewById(R.id.cv_dialog_confirm).performClick();
        settle();
        assertTrue(alarm.isSelected());
        assertTrue(received("/app/user/updatePreference").isEmpty());

        // An expired policy does not: the user confirms and the server keeps alarms off.
        policy.addProperty("endTime", System.currentTimeMillis() - 1000L);
        // With the policy expired, the click asks for confirmation instead of refusing.
        click(alarm);
        dialog = latestDialog();
        assertEquals("您需要关闭告警提醒吗？", dialogMessage(dialog));
        dialog.findViewById(R.id.cv_dialog_confirm).performClick();
        settle();
        assertFalse(alarm.isSelected());
        assertEquals(0, preferenceRow().get("devRmd").getAsInt());
        // Turning alarms off also clears the local JPushIsOpen_<userId> flag.
        assertFalse(PrefUtil.getBoolean(RuntimeEnvironment.getApplication(), "JPushIsOpen_" + userId));

        // Turning them on again needs no question.
        click(alarm);
        // One click turns alarms back on with no dialog, and the row goes back to 1.
        assertTrue(alarm.isSelected());
        assertEquals(1, preferenceRow().get("devRmd").getAsInt());
    }

    @Test
    public void theMineTabOpensTheSameAccountsSettingsTheCacheIsClearedAndLogOutIsReached() throws Exception {
        // Reaches settings through the Mine tab rather than the gear, to show it opens for the
        // same logged-in account.
        HomeFragment home = loginToHome();
        click(home.getView().findViewById(R.id.tv_main_tab_mine));
        MineFragment mine = waitFor(MineFragment.class);
        click(mine.getView().findViewById(R.id.tv_my_setting));
        SettingFragment settings = waitFor(SettingFragment.class);
        awaitSync();
        click(settings.getView().findViewById(R.id.rb_setting_haveSound));
        // Sound starts on by default, so one click turns it off; the test waits for the local flag
        // instead of asserting it at once.
        waitUntil("the sound is off", () -> !PrefUtil.getBoolean(RuntimeEnvironment.getApplication(), "sound_" + userId));
        assertEquals(0, preferenceRow().get("devRmdSound").getAsInt());

        // A three-byte file in the app directory, which clearing the cache must delete.
        File cached = new File(AppConstants.getAppDir(), "cached.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        click(settings.getView().findViewById(R.id.tv_setting_clearCache));
        // The clear runs on the cleaner's own thread, so the test waits for its success toast
        // before checking the file.
        waitUntil("the cache is cleared", () -> "清理缓存成功!".equals(latestToast()));
        assertFalse(cached.exists());

        // The log-out button reaches the log-out.
        settings.getView().findViewById(R.id.tv_setting_exitLogin).performClick();
        waitFor(LoginFragment.class);
        // Exactly one logout request reaches the server.
        assertEquals(1, received("/app/user/logout").size());
    }

    /**
     * The cache cleaner's thread looks for a clear, then waits to be woken: a clear that comes in
     * between wakes it all the same. The test holds the thread there by holding the locks it takes.
     */
    @Test
    public void aClearThatComesBeforeTheCleanerWaitsIsNotLost() throws Exception {
        SettingFragment settings = openFromHome();
        View clear = settings.getView().findViewById(R.id.tv_setting_clearCache);
        click(clear);
        waitUntil("the cache is cleared", () -> "清理缓存成功!".equals(latestToast()));
        // Reads the fragment's private cacheCleaner and its workerThread; the first clear has
        // already started that thread.
        LoopWorker cleaner = (LoopWorker) field(SettingFragment.class, "cacheCleaner").get(settings);
        Thread thread = (Thread) field(LoopWorker.class, "workerThread").get(cleaner);
        // WAITING means the first clear is done and the cleaner is parked until it is woken.
        waitUntil("the cleaner waits", () -> thread.getState() == Thread.State.WAITING);
        MessageQueue queue = Looper.getMainLooper().getQueue();
        File cached = new File(AppConstants.getAppDir(), "cached.jpg");
        // Holding the main looper queue's monitor makes the cleaner block when it posts the second
        // clear's end, pinning it after the work and before it looks for another clear.
        synchronized (queue) {
            // The second clear runs until it posts its end to the main thread's queue.
            clear.performClick();
            // Polls until the thread is BLOCKED on the queue, i.e. the second clear has reached
            // its post.
            while (!blockedOn(thread, queue)) {
                Thread.sleep(5);
            }
            // The thread's own monitor is taken before the queue is let go, so once the post
            // completes the cleaner blocks again on entering its wait: the gap between its check
            // and its wait.
            synchronized (thread) {
                // It posts, finds no clear and stops before it waits.
                while (!blockedOn(thread, thread)) {
                    // queue.wait releases the queue's monitor so the cleaner's post can finish,
                    // while this thread keeps the thread's monitor; the 5 ms timeout repeats the
                    // check.
                    queue.wait(5);
                }
                // The new file and the third clear arrive while the cleaner sits between its check
                // and its wait.
                cached.getParentFile().mkdirs();
                Files.write(cached.toPath(), new byte[]{1});
                clear.performClick();
            }
        }
        // Passes only if the third clear still wakes the cleaner; a lost wake-up would leave the
        // file in place.
        waitUntil("the third clear", () -> !cached.exists());
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones;
        // setAccessible opens private ones.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static boolean blockedOn(Thread thread, Object lock) {
        ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId());
        // True only while the thread is BLOCKED entering the monitor of this very object, matched
        // by identity hash code; the state check comes first, so the lock info is read only for a
        // blocked thread.
        return info.getThreadState() == Thread.State.BLOCKED && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(lock);
    }

    static String dialogMessage(Dialog dialog) {
        // Fails the test when no dialog was shown; otherwise returns the text of the dialog's
        // cv_dialog_message view.
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.cv_dialog_message)).getText().toString();
    }
}
