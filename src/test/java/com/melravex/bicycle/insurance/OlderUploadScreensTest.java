/*
 * Drives the two older photo screens by opening them directly on the activity's fragment stack,
 * then checks the seeded store. A bike and a bought policy are seeded, and the policy's flags are
 * set before login. BikeImageUploadFragment then takes four photos through the picker and camera,
 * and the footer row confirms them. Two stored images are then marked rejected, and
 * ImgUploadFragment is opened with type 3. That screen refuses to confirm until both rejected rows
 * are taken again. The helpers use the test's shared activity, so they only work after
 * launchAndLogIn.
 */
package com.melravex.bicycle.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.insurance2.BikeImageUploadFragment;
import com.melravex.bicycle.view.insurance2.ImgUploadFragment;

import org.junit.Test;

import java.util.List;

import backend.Table;

/**
 * The older bike photo screens, which UploadPicFragment's helpers replaced and nothing in this
 * version opens: opened on MainActivity's fragment stack, they still upload a policy's photos
 * and take its rejected ones again.
 */
public class OlderUploadScreensTest extends InsuranceTestBase {

    /**
     * Waits for the picker and then for a recorded activity-for-result on the Robolectric shadow,
     * so takePhoto runs only once a camera request is pending.
     */
    private void pickPhotoWithCamera() throws Exception {
        waitFor(PhotoPickerFragment.class);
        await("the camera", () -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null);
        takePhoto();
    }

    private void tapFooterConfirm(ListView list) {
        // The confirm button lives in the adapter's last row (count minus one), so that row's view
        // is built from the adapter instead of looked up on screen.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.review_img_confrim).performClick();
        idle(100);
    }

    @Test
    public void theOlderScreensUploadThePhotosAndRetakeTheRejectedOnes() throws Exception {
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        int policyId = seedBoughtPolicy(bike, 3000, 150);
        // The JsonObject is the store's live row: the edits below reach the app, and the later
        // asserts read what the app wrote back into it.
        JsonObject policy = policies().get(policyId);
        policy.addProperty("financed", 0);
        policy.addProperty("bicycleImgReviewStatus", 0);
        launchAndLogIn();

        Bundle args = new Bundle();
        args.putInt("policyId", policyId);
        activity.openFragment(BikeImageUploadFragment.class.getName(), args, true, 0, 0);
        BikeImageUploadFragment upload = waitFor(BikeImageUploadFragment.class);
        ListView list = (ListView) upload.getView().findViewById(R.id.byc_img_list);
        // Four photo rows are opened one by one from their main-photo button; only the first tap
        // raises a dialog that needs confirming.
        for (int i = 0; i < 4; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.license_main_photo).performClick();
            idle(100);
            if (i == 0) {
                clickInDialog("确定");
            }
            pickPhotoWithCamera();
            waitFor(BikeImageUploadFragment.class);
        }
        tapFooterConfirm(list);
        waitFor(HomeFragment.class);
        assertTrue(toastShown("图片上传成功!"));
        // A successful upload leaves exactly four policyimg rows, and it moves the policy's review
        // status from 0 to 1.
        Table imgs = store.table("policyimg", "imgId");
        List<JsonObject> rows = imgs.all();
        assertEquals(4, rows.size());
        assertEquals(1, policy.get("bicycleImgReviewStatus").getAsInt());

        // Two are rejected and taken again.
        rows.get(1).addProperty("status", 1);
        // Rows 1 and 3 get status 1 with a reason, and the policy goes to status 2; row 1's URL is
        // kept so the test can later show it was replaced.
        rows.get(1).addProperty("rejectMsg", "照片太暗");
        rows.get(3).addProperty("status", 1);
        rows.get(3).addProperty("rejectMsg", "五通号不清晰");
        policy.addProperty("bicycleImgReviewStatus", 2);
        String before = rows.get(1).get("imgUrl").getAsString();
        args = new Bundle();
        args.putInt("policyId", policyId);
        args.putInt("type", 3);
        activity.openFragment(ImgUploadFragment.class.getName(), args, true, 0, 0);
        ImgUploadFragment again = waitFor(ImgUploadFragment.class);
        assertEquals("重新上传图片", text(again.getView(), R.id.tv_byc_img_title));
        ListView rejected = (ListView) again.getView().findViewById(R.id.byc_img_list);
        // The list fills asynchronously; three rows means the two rejected photos plus the footer
        // row that tapFooterConfirm uses.
        await("the rejected photos", () -> rejected.getAdapter() != null && rejected.getAdapter().getCount() == 3);
        String shown = rows(rejected);
        assertTrue(shown, shown.contains("驳回原因:照片太暗") && shown.contains("驳回原因:五通号不清晰"));
        // Confirming before anything is retaken must be refused with a toast.
        tapFooterConfirm(rejected);
        assertEquals("请重新拍摄被驳回图片", lastToast());
        // Each rejected row is retaken from its own button; the shooting tip appears only on the
        // first.
        for (int i = 0; i < 2; i++) {
            View row = rejected.getAdapter().getView(i, null, rejected);
            row.findViewById(R.id.upload_again_takeimg).performClick();
            if (i == 0) {
                confirmShootingTip();
            }
            pickPhotoWithCamera();
            waitFor(ImgUploadFragment.class);
        }
        tapFooterConfirm(rejected);
        waitFor(HomeFragment.class);
        // Row 1 returns to status 0 with a new URL, untouched row 0 stays at 0, and the policy
        // goes back to review status 1.
        assertEquals(0, rows.get(1).get("status").getAsInt());
        assertTrue(!before.equals(rows.get(1).get("imgUrl").getAsString()));
        assertEquals(0, rows.get(0).get("status").getAsInt());
        assertEquals(1, policy.get("bicycleImgReviewStatus").getAsInt());
    }
}
