/*
 * Checks that the older code's singletons are the program's own objects. It also checks that the
 * older BicycleService answers notification-cancel broadcasts with one unlock request for the
 * terminal id saved in preferences.
 */
package com.melravex.bicycle.older;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.model.BicycleApplication;
import com.melravex.bicycle.model.service.BLEService;
import com.melravex.bicycle.service.BicycleService;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.PrefsHelper;

/**
 * The older version's application state and services within the program: the application is
 * the older screens' ApplicationData, their BLE service is the program's, and the older
 * BicycleService unlocks the terminal whose alarm notification the user cancels.
 */
public class OldServicesTest extends OlderScreenTestBase {

    @Test
    public void theOlderScreensShareTheProgramsApplicationAndBleService() {
        assertTrue(app() instanceof BicycleApplication);
        // ApplicationData.instance must be the very same application object.
        assertSame(app(), ApplicationData.instance);
        BLEService ble = Robolectric.buildService(BLEService.class).create().get();
        // Creating the service is enough for it to be the one that ApplicationData hands out.
        assertSame(ble, ApplicationData.instance.getBleService());
    }

    @Test
    public void cancellingATerminalAlarmUnlocksTheTerminalOnly() {
        // The terminal id is read from "notiTerID", so the expected request path ends in /12/0.
        PrefsHelper.put(app(), "notiTerID", "12");
        Robolectric.buildService(BicycleService.class).create();

        // Two cancels with different notiType values are sent, and the checks below allow exactly
        // one updateDefenseStatus request, so only one of the two types may unlock. The pause
        // between them lets the first broadcast be handled on its own.
        app().sendBroadcast(new Intent("com.bicycle.action_noti_cancel").putExtra("notiCode", 3).putExtra("notiType", 500));
        idle(100);
        app().sendBroadcast(new Intent("com.bicycle.action_noti_cancel").putExtra("notiCode", 4).putExtra("notiType", 501));
        waitUntil("the unlock", () -> receivedPaths().contains("/app/dev/updateDefenseStatus/12/0"));
        assertFalse(receivedPaths().stream().anyMatch(path -> path.startsWith("/app/dev/updateDefenseStatus/") && !path.endsWith("/12/0")));
        assertTrue(receivedPaths().stream().filter(path -> path.equals("/app/dev/updateDefenseStatus/12/0")).count() == 1);
    }
}
