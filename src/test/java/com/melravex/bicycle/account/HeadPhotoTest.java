/*
 * Covers the head photo flow from the info screen. pickAndCrop walks the picker, builds the crop
 * screen from the intent the app asked to start, confirms it, and feeds its result back to
 * MainActivity, which uploads the file and updates the account. The test then compares the
 * server's stored file with the cropped bytes and counts the upload and update requests, twice in
 * one visit.
 */
package com.melravex.bicycle.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.community.Photos;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.view.customView.crop.CropImage;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.person.info.InfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The head photo: picked from the phone's pictures, cropped on the crop screen, uploaded to the
 * file store and set as the account's head photo.
 */
public class HeadPhotoTest extends AccountTestBase {

    @Test
    public void changeTheHeadPhoto() throws Exception {
        JsonObject user = seedUser("13500000004", "13500000004", "secret4", "Rider");
        // External storage is set as mounted so the app sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "j4_ride.jpg");
        // A plain 400x300 JPEG in the cache dir serves as the phone's only picture, and
        // Photos.list receives its path.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Photos.list(java.util.Collections.singletonList(picture.getAbsolutePath()));

        click(logIn("13500000004", "secret4"), R.id.tv_main_tab_mine);
        click(waitFor(MineFragment.class), R.id.rl_my_info);
        InfoFragment info = waitFor(InfoFragment.class);
        byte[] croppedBytes = pickAndCrop(info);

        long end = System.currentTimeMillis() + 10000;
        // Polls until the server has set a head photo name on the account object, failing after 10
        // s of real time.
        while (user.get("headPhoto").getAsString().isEmpty()) {
            assertTrue("the head photo was not set", System.currentTimeMillis() < end);
            idle(100);
        }
        String name = user.get("headPhoto").getAsString();
        // The bytes the server stored under that name must equal the cropped file, so the crop,
        // not the original picture, was uploaded.
        assertArrayEquals(croppedBytes, server.store().file(name).bytes);
        // One upload and one update carrying the name in its path.
        assertEquals(1, received("/v1/tfs/upload").size());
        assertEquals(1, received("/app/user/updateHeadPhoto/" + name).size());
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.upload_success));
        // The app's own account info has taken the new name too.
        assertEquals(name, AccountManager.getInstance().getUserInfo().getHeadPhoto());

        // A second photo in the same visit is uploaded too and becomes the head photo.
        byte[] secondBytes = pickAndCrop(info);
        end = System.currentTimeMillis() + 10000;
        // Waits for the name to change from the first one.
        while (user.get("headPhoto").getAsString().equals(name)) {
            assertTrue("the second head photo was not set", System.currentTimeMillis() < end);
            idle(100);
        }
        // Two uploads in all, and the file now named must equal the second crop.
        assertEquals(2, received("/v1/tfs/upload").size());
        assertArrayEquals(secondBytes, server.store().file(user.get("headPhoto").getAsString()).bytes);
    }

    /** Taps the head photo row, picks the phone's picture and confirms the crop; returns the cropped bytes. */
    private byte[] pickAndCrop(InfoFragment info) throws Exception {
        click(info, R.id.rl_info_headPhoto);
        PhotoPickerFragment picker = waitFor(PhotoPickerFragment.class);
        // Half a second of app time lets the picker load its groups.
        idle(500);
        GridView groups = (GridView) picker.getView().findViewById(R.id.lv_photo_groups);
        assertEquals(3, groups.getAdapter().getCount()); // camera, all pictures, the folder
        // Position 1 is the all-pictures group, per the count's note.
        groups.performItemClick(null, 1, 1);
        idle(1000);
        GridView photos = (GridView) picker.getView().findViewById(R.id.gv_photo_imgs);
        // The grid holds only the one picture the test wrote.
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        // Picking returns to the info screen, which asks to start the crop screen for a result.
        waitFor(InfoFragment.class);
        idle(1000);

        // Robolectric records activities started for a result instead of starting them, so the
        // test builds the crop screen from that intent.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the crop screen was not started", crop);
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        ActivityController<CropImage> cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup();
        CropImage cropImage = cropScreen.get();
        long end = System.currentTimeMillis() + 10000;
        // The crop window appears once the picture is loaded, so confirming earlier would have
        // nothing to crop.
        while (cropImage.cropWindow == null) {
            assertTrue("no crop window", System.currentTimeMillis() < end);
            idle(100);
        }
        assertTrue(cropImage.findViewById(R.id.crop_image_confirm).performClick());
        end = System.currentTimeMillis() + 10000;
        // Finishing marks the crop as saved and its result as set.
        while (!cropImage.isFinishing()) {
            assertTrue("the crop was not saved", System.currentTimeMillis() < end);
            idle(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
        Intent cropped = shadowOf(cropImage).getResultIntent();
        // The cropped file's path comes back under "data-src"; its bytes are read before the
        // result is handed on.
        byte[] croppedBytes = Files.readAllBytes(new File(cropped.getStringExtra("data-src")).toPath());
        // Delivers the crop's result to MainActivity as if the crop screen had returned, which
        // starts the upload.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        // The crop screen is torn down here, since AppTestBase only tears down MainActivity.
        cropScreen.pause().stop().destroy();
        return croppedBytes;
    }
}
