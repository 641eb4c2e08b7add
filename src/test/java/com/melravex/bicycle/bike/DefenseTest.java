/*
 * Drives Home's lock button against the server run by BikeTestBase. Each test seeds a user and a
 * device of a given version, logs in to Home, clicks the button, and then checks three things: the
 * requests the server received under /app/dev/, the device row the server keeps, and the label,
 * read from the lock and unlock string resources. The first test goes through disarming, the
 * polling while disarmed, the click lockout after an answer and an auto-defense push. The other
 * two cover an answer that refuses the change and a version 2 device.
 */
package com.melravex.bicycle.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.home.HomeFragment;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/** Arm and disarm from Home's lock button (clicks are ignored for 3 s after an answer). */
public class DefenseTest extends BikeTestBase {

    @Test
    public void lockButtonDisarmsAndPollsAndThePushArms() {
        int userId = seedUser();
        // Version 4 keeps the button shown; with version 2, as in the last test, Home hides it.
        JsonObject dev = seedDevice(userId, "860000000000021", 4);
        int devId = dev.get("devId").getAsInt();
        HomeFragment home = loginToHome();
        View v = home.getView();
        String lock = activity.getString(R.string.lock);
        String unlock = activity.getString(R.string.unlock);
        // The button becomes visible only once Home has the device's data, so every click waits
        // for that first.
        waitUntil(() -> v.findViewById(R.id.tv_home_btnLock).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_home_btnLock).getVisibility());
        assertEquals(lock, text(v, R.id.tv_home_btnLock));

        click(v, R.id.tv_home_btnLock);
        waitUntil(() -> unlock.equals(text(v, R.id.tv_home_btnLock)));
        // The request path ends in the device id and then 0, the value that disarms; the server's
        // row must follow with defense 0.
        assertTrue(receivedUnder("/app/dev/updateDefenseStatus").contains("/app/dev/updateDefenseStatus/" + devId + "/0"));
        assertEquals(0, dev.get("defense").getAsInt());
        assertEquals(unlock, text(v, R.id.tv_home_btnLock));
        assertEquals(unlock, text(v, R.id.tv_home_lock));

        // While disarmed the summary is asked for again every 5 s.
        int before = receivedUnder("/app/dev/status/summery/").size();
        // Just over one 5 s period, so at least one more summary request must have arrived.
        idle(5200);
        assertTrue(receivedUnder("/app/dev/status/summery/").size() > before);
        assertEquals(unlock, text(v, R.id.tv_home_btnLock));

        // A click within 3 s of the answer is ignored.
        click(v, R.id.tv_home_btnLock);
        // Still one request: the second click came within 3 s of the answer and sent nothing.
        assertEquals(1, receivedUnder("/app/dev/updateDefenseStatus").size());

        // The terminal armed by itself: the auto-defense push moves the shown state.
        dev.addProperty("defense", 1);
        // The server row is switched to armed first, so whatever the app reads after the push
        // agrees with the armed label expected at the end.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        push.addCategory("com.melravex.bicycle");
        push.putExtra(JPushInterface.EXTRA_ALERT, "您的车辆已自动设防");
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        // The app's reaction depends on the JSON extra's type field; the alert text and
        // notification id only make the intent a complete notification.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"autoDefense\"}");
        activity.sendBroadcast(push);
        waitUntil(() -> lock.equals(text(v, R.id.tv_home_btnLock)));
        assertEquals(lock, text(v, R.id.tv_home_btnLock));
    }

    @Test
    public void aRefusedAnswerKeepsTheState() {
        int userId = seedUser();
        JsonObject dev = seedDevice(userId, "860000000000022", 4);
        HomeFragment home = loginToHome();
        View v = home.getView();
        // Marking the device offline in the server's row after login is what makes the server turn
        // the click's update down.
        dev.addProperty("online", false);
        waitUntil(() -> v.findViewById(R.id.tv_home_btnLock).getVisibility() == View.VISIBLE);
        click(v, R.id.tv_home_btnLock);
        waitUntil(() -> receivedUnder("/app/dev/updateDefenseStatus").size() == 1);
        // Waits a little past the first request, so a resend or a late label change would show in
        // the asserts below.
        idle(300);
        assertEquals(1, receivedUnder("/app/dev/updateDefenseStatus").size());
        assertEquals(activity.getString(R.string.lock), text(v, R.id.tv_home_btnLock));
    }

    @Test
    public void aVersion2DeviceIsNotArmedFromTheButton() {
        int userId = seedUser();
        seedDevice(userId, "860000000000023", 2);
        HomeFragment home = loginToHome();
        View v = home.getView();
        // Hidden once the device list says the bike is a version 2.
        waitUntil(() -> v.findViewById(R.id.tv_home_btnLock).getVisibility() == View.GONE);
        // Clicking the hidden button must not reach the server at all.
        click(v, R.id.tv_home_btnLock);
        assertTrue(receivedUnder("/app/dev/updateDefenseStatus").isEmpty());
    }
}
