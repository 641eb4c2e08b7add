/*
 * Exercises binding a terminal from a scanned QR label without a real camera. ZXing writes a QR
 * image into the cache directory, and that path is handed to the scan screen's photo picker as the
 * user's choice. The decoded IMEI then appears in a confirm dialog on the device manager.
 * Confirming binds the terminal to the user, opens its offer page and, after going back, allows
 * renaming. The new name must reach both the terminal record and the app's current device. Native
 * graphics mode lets Robolectric decode the picked PNG into real pixels.
 */
package com.melravex.bicycle.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.person.devicemgr.DeviceManagerFragment;
import com.melravex.bicycle.view.person.devicemgr.WebPageFragment;
import com.melravex.bicycle.view.person.setting.SettingFragment;
import com.melravex.bicycle.zxing.CaptureFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The device manager: binding a terminal from a scanned QR image, renaming. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest extends BikeTestBase {

    /**
     * Runs before each test. Every media source gets a 200 ms length and no preparation delay, so
     * any sound the screens play can finish.
     */
    @Before
    public void mediaFilesPlay() {
        // Robolectric's media player plays a data source once it is told how long it lasts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * The device manager is reached the way a user reaches it, through Settings. The 500 ms idle
     * lets its device list load.
     */
    private DeviceManagerFragment openDeviceManager(HomeFragment home) {
        click(home.getView(), R.id.iv_home_setting);
        SettingFragment setting = waitFor(SettingFragment.class);
        click(setting.getView(), R.id.tv_setting_bikeManager);
        DeviceManagerFragment mgr = waitFor(DeviceManagerFragment.class);
        idle(500);
        return mgr;
    }

    @Test
    public void bindAScannedTerminalFromAPickedImageAndRenameIt() throws Exception {
        int userId = seedUser();
        // Seeding with user 0 leaves the record without a userId; the bind adds one, which the
        // test waits for.
        JsonObject terminal = seedDevice(0, "860000000000211", 4);
        // Gives the terminal an offer page and price, and the offer page opens after binding.
        terminal.addProperty("offerUrl", com.melravex.bicycle.util.AppConstants.SERVER_URL + "/offer/211.html");
        terminal.addProperty("offerPrice", 99);
        HomeFragment home = loginToHome();
        DeviceManagerFragment mgr = openDeviceManager(home);
        View v = mgr.getView();
        // This copy is for the wait lambda, because v itself is reassigned later and so cannot be
        // captured.
        View root = v;
        waitUntil(() -> !text(root, R.id.tv_deviceMar_devicePrompt).isEmpty());
        assertEquals("尚未绑定设备，去绑定一个吧", text(v, R.id.tv_deviceMar_devicePrompt));

        click(v, R.id.tv_deviceMar_scan);
        CaptureFragment capture = waitFor(CaptureFragment.class);
        // The preview surface comes up and the camera opens.
        SurfaceView preview = capture.getView().findViewById(R.id.preview_view);
        // The surface callback is called by hand, since the test host never creates the surface;
        // this step opens the camera.
        capture.surfaceCreated(preview.getHolder());
        pickQrImage(capture, "860000000000211");
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_dialog_confirm).performClick();
        waitUntil(() -> terminal.has("userId"));
        assertEquals(userId, terminal.get("userId").getAsInt());
        // After binding, the device's offer page opens.
        WebPageFragment offer = waitFor(WebPageFragment.class);
        // Going back from the offer page returns to the device manager, and the idle lets the
        // fragment change finish.
        offer.getView().findViewById(R.id.pro_back).performClick();
        idle(500);

        // The manager is looked up again rather than reusing mgr, since the instance shown after
        // going back may be a different one.
        mgr = waitFor(DeviceManagerFragment.class);
        v = mgr.getView();
        assertEquals("共1个设备，当前：设备1", text(v, R.id.tv_deviceMar_devicePrompt));
        assertEquals("860000000000211", text(v, R.id.tv_deviceMar_deviceId));
        ((EditText) v.findViewById(R.id.tv_deviceMar_deviceName)).setText("通勤车");
        click(v, R.id.tv_deviceMar_keepName);
        // Saving is asynchronous. The wait ends once the app's current device holds the new name,
        // and only then is the server record checked.
        waitUntil(() -> "通勤车".equals(activity.getDeviceManager().getCurrentDevice().getName()));
        assertEquals("通勤车", terminal.get("name").getAsString());
        assertEquals("通勤车", activity.getDeviceManager().getCurrentDevice().getName());
    }

    @Test
    public void aPickedQrImageIsReadWhileTheCameraIsNotOpen() throws Exception {
        seedUser();
        seedDevice(0, "860000000000212", 4);
        View v = openDeviceManager(loginToHome()).getView();
        click(v, R.id.tv_deviceMar_scan);
        CaptureFragment capture = waitFor(CaptureFragment.class);
        // No preview surface, so no camera: the user goes straight to the gallery, and the code
        // is returned as from a camera scan.
        pickQrImage(capture, "860000000000212");
    }

    /**
     * On the scan screen the user picks a photo of the terminal's QR label: back on the device
     * manager, the bind dialog names the terminal.
     */
    private void pickQrImage(CaptureFragment capture, String imei) throws Exception {
        // The photo button opens the picker. Closing it with a one-path list acts as the user
        // choosing that file.
        click(capture.getView(), R.id.scan_capture_photo);
        PhotoPickerFragment picker = waitFor(PhotoPickerFragment.class);
        ArrayList<String> picked = new ArrayList<>();
        // The label text is the IMEI followed by more dash-separated fields; only the IMEI is
        // checked in the dialog.
        picked.add(qrImage(imei + "-1-2-3").getAbsolutePath());
        picker.closeFragment(picker, picked, 0);
        // Other dialogs may be latest while the scan result is handled, so the wait is for one
        // that has the message view.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cv_dialog_message) != null);
        // The bind dialog is shown over the device manager, which the scan screen returns to.
        waitFor(DeviceManagerFragment.class);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.cv_dialog_message)
                .contains(imei));
    }

    private File qrImage(String content) throws Exception {
        // Asking for 300 by 300 gives a matrix of exactly that size with the quiet margin
        // included, so it maps pixel for pixel onto the image.
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set cells are pure black and the rest pure white, the clearest contrast for the
                // decoder.
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The file name is fixed, so each call overwrites the previous image.
        File f = new File(activity.getCacheDir(), "label.png");
        ImageIO.write(img, "png", f);
        return f;
    }
}
