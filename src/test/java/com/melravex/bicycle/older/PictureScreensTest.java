/*
 * Exercises the picture picker, the picture viewer, the QR scanner's pick-a-picture path and the
 * upload-queue screen. Native graphics are used so real JPEG and PNG files can be written and
 * decoded. Pictures are written to disk and handed to Photos.list before the picker opens. Picked
 * paths travel back in the pic_list extra, which the scanner also reads from its result. Picker
 * and scanner are checked through the result code and the intent each screen finishes with.
 */
package com.melravex.bicycle.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.community.Photos;
import com.melravex.bicycle.model.upload.UploadStateActivity;
import com.melravex.bicycle.view.SkimImagesActivity;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;
import com.melravex.bicycle.zxing.activity.CaptureActivity;
import com.melravex.bicycle.zxing.encode.QrCodeEncoder;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * The older picture screens: the picker lists the phone's pictures by folder and hands back the
 * picked ones; the viewer pages through pictures; the QR scanner reads a picked picture; the
 * upload screen shows the uploads' queue.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureScreensTest extends OlderScreenTestBase {
    /**
     * Writes an 8×8 JPEG into the folder, creating the folder if it is missing, and returns the
     * absolute path that the picker hands back.
     */
    private String picture(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void thePickerHandsBackThePickedPicturesOfAFolder() throws Exception {
        File root = Files.createTempDirectory("o10pics").toFile();
        List<String> pictures = Arrays.asList(picture(new File(root, "Camera"), "a.jpg"), picture(new File(root, "Camera"), "b.jpg"),
                picture(new File(root, "Weixin"), "c.jpg"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The media-mounted state is set first, and then the three paths are given to Photos.list.
        Photos.list(pictures);

        Intent intent = new Intent(app(), PhotoActivity.class);
        intent.putExtra("type", 5);
        // surplus_count 1 caps the selection at one picture, and type 5 must come back unchanged
        // in the result.
        intent.putExtra("surplus_count", 1);
        PhotoActivity picker = start(PhotoActivity.class, intent);
        GridView grid = (GridView) picker.findViewById(R.id.gv_photo_imgs);
        GridView folders = (GridView) picker.findViewById(R.id.lv_photo_groups);
        waitUntil("the pictures", () -> grid.getAdapter().getCount() == 3);
        // Grid entry 0 lists all three pictures, so the folder at index n of getFolders sits at
        // grid position n + 1.
        assertEquals(3, folders.getAdapter().getCount());

        // For example, if getFolders lists Weixin first, weixin is 1 and Camera is at 3 - 1 = 2;
        // otherwise weixin is 2 and Camera is at 1.
        int weixin = "Weixin".equals(PhotoActivity.getFolders(picker).get(0).getFolderName()) ? 1 : 2;
        folders.performItemClick(null, weixin, weixin);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // Picking c.jpg in Weixin makes the button read 确定(1).
        assertEquals("确定(1)", ((TextView) picker.findViewById(R.id.tv_photo_total_number)).getText().toString());

        folders.performItemClick(null, 3 - weixin, 3 - weixin);
        // A second pick in Camera would exceed the cap of one and is refused with a toast, so the
        // selection still holds only c.jpg, which the result must return.
        grid.performItemClick(null, 0, 0);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.tv_photo_total_number).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList(pictures.get(2)), result.getExtras().getStringArrayList("pic_list"));
        assertEquals(5, result.getIntExtra("type", -1));
    }

    @Test
    public void theViewerCountsThePicturesAsTheyAreTurned() {
        Intent intent = new Intent(app(), SkimImagesActivity.class);
        // position is zero-based but the counter is one-based: position 1 shows "2" of "/3", and
        // turning to page 2 shows "3".
        intent.putExtra("position", 1);
        intent.putStringArrayListExtra("pathList", new ArrayList<>(Arrays.asList("T1_a.jpg", "T2_b.jpg", "T3_c.jpg")));
        SkimImagesActivity viewer = start(SkimImagesActivity.class, intent);
        assertEquals("2", ((TextView) viewer.findViewById(R.id.skim_current_image)).getText().toString());
        assertEquals("/3", ((TextView) viewer.findViewById(R.id.skim_total_images)).getText().toString());

        ((ViewPager) viewer.findViewById(R.id.skim_imgs_viewpager)).setCurrentItem(2);
        idle(0);
        assertEquals("3", ((TextView) viewer.findViewById(R.id.skim_current_image)).getText().toString());
    }

    @Test
    public void theScannerReadsTheCodeOfAPickedPicture() throws Exception {
        File code = new File(Files.createTempDirectory("o10qr").toFile(), "code.png");
        try (FileOutputStream out = new FileOutputStream(code)) {
            // The code is rendered at 300 pixels and saved as a PNG, so the scanner decodes a real
            // file.
            QrCodeEncoder.createQrCode("T8613-BLE01-KEY99-2016", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptureActivity scanner = start(CaptureActivity.class);
        scanner.findViewById(R.id.scan_capture_photo).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity.class.getName(), pick.getComponent().getClassName());
        // The scanner asks the picker for a single picture.
        assertEquals(1, pick.getIntExtra("surplus_count", -1));

        Intent picked = new Intent();
        picked.putStringArrayListExtra("pic_list", new ArrayList<>(Arrays.asList(code.getAbsolutePath())));
        // The picker's answer is delivered as if it had returned. The scanner finishes only after
        // reading the picture, so the test waits for that before expecting the encoded text in
        // scanRet.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, picked);
        waitUntil("the scan's end", scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("T8613-BLE01-KEY99-2016", shadowOf(scanner).getResultIntent().getStringExtra("scanRet"));
    }

    @Test
    public void theUploadScreenShowsTheEmptyQueueAndGoesBack() {
        // Nothing in this version queues an upload.
        UploadStateActivity screen = start(UploadStateActivity.class);
        GridView grid = (GridView) screen.findViewById(R.id.gv_upload_activity_uploadState);
        // The queue is empty, so the grid's adapter has no items, and the back row finishes the
        // screen.
        assertEquals(0, grid.getAdapter().getCount());
        screen.findViewById(R.id.ll_upload_activity_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
