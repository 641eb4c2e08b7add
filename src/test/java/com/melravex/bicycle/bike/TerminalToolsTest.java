/*
 * Tests the device's QR code page and its tilt calibration, both reached through Home, Settings
 * and the device manager. openDeviceManager walks that path and waits until the device list has
 * loaded; calibrate goes on into the calibration screen and taps through its steps. The QR test
 * checks the device info request, the IMEI shown and that saving writes a non-empty file whose
 * path the toast gives. The calibration tests count sendCmd and checkCoord requests while the
 * looper clock is moved on. Native graphics mode has Robolectric draw real bitmaps.
 */
package com.melravex.bicycle.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.person.devicemgr.DeviceManagerFragment;
import com.melravex.bicycle.view.person.devicemgr.SlopeAdjustFragment;
import com.melravex.bicycle.view.person.qrcode.QrCodeFragment;
import com.melravex.bicycle.view.person.setting.SettingFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 4 and 5: the device's QR code page and the tilt calibration. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalToolsTest extends BikeTestBase {

    private DeviceManagerFragment openDeviceManager() {
        HomeFragment home = loginToHome();
        click(home.getView(), R.id.iv_home_setting);
        click(waitFor(SettingFragment.class).getView(), R.id.tv_setting_bikeManager);
        DeviceManagerFragment mgr = waitFor(DeviceManagerFragment.class);
        // The prompt starts with "共" only once the device count has been filled in.
        waitUntil(() -> text(mgr.getView(), R.id.tv_deviceMar_devicePrompt).startsWith("共"));
        return mgr;
    }

    @Test
    public void theDevicesQrCodeIsShownAndSavedAsAnImage() {
        int userId = seedUser();
        JsonObject dev = seedDevice(userId, "860000000000311", 4);
        // External storage is marked as mounted before the page saves to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(openDeviceManager().getView(), R.id.tvQRCode);
        QrCodeFragment qr = waitFor(QrCodeFragment.class);
        View v = qr.getView();
        // The save button shows once the page has its data.
        waitUntil(() -> v.findViewById(R.id.savePhoto).getVisibility() == View.VISIBLE);
        assertTrue(receivedUnder("/app/dev/").contains("/app/dev/queryDeviceInfo/" + dev.get("devId").getAsInt()));
        assertTrue(text(v, R.id.devImei).contains("860000000000311"));
        click(v, R.id.savePhoto);
        // String.valueOf turns a missing toast into "null", so the failure message names it
        // instead of throwing.
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(toast, toast.startsWith("二维码图片已保存到："));
        // The saved path is the toast text after its fixed prefix.
        File saved = new File(toast.substring("二维码图片已保存到：".length()));
        assertTrue(saved.length() > 0);
    }

    private SlopeAdjustFragment calibrate(JsonObject dev) {
        click(openDeviceManager().getView(), R.id.rl_deviceMar_slopeAbjust);
        SlopeAdjustFragment slope = waitFor(SlopeAdjustFragment.class);
        // Version 4 terminals: step 1, then step 3, then the command.
        click(slope.getView(), R.id.tv_slopeAbjust_confirm);
        click(slope.getView(), R.id.tv_slopeAbjust_confirm);
        click(slope.getView(), R.id.tv_slopeAbjust_confirm);
        return slope;
    }

    @Test
    public void calibrationWaitsForThePositionAndSucceeds() {
        int userId = seedUser();
        JsonObject dev = seedDevice(userId, "860000000000312", 4);
        SlopeAdjustFragment slope = calibrate(dev);
        waitUntil(() -> receivedUnder("/app/dev/sendCmd").size() == 1);
        // Exactly one command is sent, and its body carries code 8.
        assertTrue(store().received().stream().anyMatch(r -> r.path.equals("/app/dev/sendCmd") && r.body.contains("\"code\":8")));
        // No position yet (3): checked again after 3 s; the position arrives meanwhile.
        seedLoc(dev.get("devId").getAsInt(), 31.2, 121.4, 0, System.currentTimeMillis());
        // 3.2 s covers the 3 s recheck with a margin.
        idle(3200);
        waitUntil(() -> text(slope.getView(), R.id.tv_slopeAbjust_step).equals(activity.getString(R.string.abjust_success)));
        assertEquals(1, receivedUnder("/app/dev/checkCoord/").size());
        assertEquals(activity.getString(R.string.abjust_success), text(slope.getView(), R.id.tv_slopeAbjust_step));
    }

    @Test
    public void anOfflineTerminalIsAskedAgainUpToFiveTimes() {
        int userId = seedUser();
        JsonObject dev = seedDevice(userId, "860000000000313", 4);
        // Set after seeding, so the terminal is reported offline.
        dev.addProperty("online", false);
        calibrate(dev);
        // Seven steps of 2.1 s move the clock 14.7 s, time for every resend.
        for (int i = 0; i < 7; i++) {
            idle(2100);
        }
        waitUntil(() -> receivedUnder("/app/dev/sendCmd").size() >= 6);
        // One more step shows no seventh command follows.
        idle(2100);
        // The first command and five resends after 021018.
        assertEquals(6, receivedUnder("/app/dev/sendCmd").size());
    }
}
