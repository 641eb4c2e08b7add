/*
 * Tests picking, taking, cropping and viewing photos through the screens that use them, starting
 * from the logged-in home screen. photos writes real JPEG files to external storage and lists them
 * in the DeviceMediaStore provider. takePhoto plays the camera app by writing a file at the output
 * path the picker asked for and answering the capture request. The tests then check what reaches
 * the new post through its image grid, what the server store received and what the media store
 * holds. The order matters: photos must run before the picker opens, because the picker reads the
 * media store as it loads.
 */
package com.melravex.bicycle.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.community3.CommunityFragment;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;
import com.melravex.bicycle.view.customView.crop.CropImage;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.image.ImageSkimFragment;
import com.melravex.bicycle.view.person.info.InfoFragment;
import com.melravex.bicycle.view.live2.CreateTextFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Picking, viewing and cropping photos, as the screens that use them open them. */
public class PhotosTest extends SettingsTestBase {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes JPEG photos on external storage and lists them in the media store, newest first. */
    private List<String> photos(String... relativePaths) throws Exception {
        // The media store is cleared and the provider registered afresh before each test's photos
        // are added, so earlier tests' images do not show up. Calling photos() with no paths
        // leaves it empty.
        DeviceMediaStore.IMAGES.clear();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        List<String> paths = new ArrayList<>();
        // The added timestamps count down from 1000, so with three paths the files get 1000, 999
        // and 998. The first path is then the newest, and the picker lists the files in the order
        // given.
        long added = 1000;
        for (String relative : relativePaths) {
            File file = new File(Environment.getExternalStorageDirectory(), relative);
            file.getParentFile().mkdirs();
            // Each photo is a 60 by 40 RGB image with one red pixel, written as a real JPEG that
            // the screens can decode.
            BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
            image.setRGB(5, 5, 0xff0000);
            ImageIO.write(image, "jpg", file);
            paths.add(file.getAbsolutePath());
            DeviceMediaStore.add(file.getAbsolutePath(), "image/jpeg", added--);
        }
        return paths;
    }

    /**
     * Reaches the picker as a user would: home, the community tab, a new post, then the first cell
     * of the post's image grid.
     */
    private PhotoPickerFragment openPickerFromANewPost() {
        HomeFragment home = loginToHome();
        click(home.getView().findViewById(R.id.tv_main_tab_community));
        click(waitFor(CommunityFragment.class).getView().findViewById(R.id.tv_community_post));
        CreateTextFragment post = waitFor(CreateTextFragment.class);
        tapItem(post.getView().findViewById(R.id.gv_createText_addImg), 0);
        PhotoPickerFragment picker = waitFor(PhotoPickerFragment.class);
        // The picker counts as loaded once the latest dialog is not a ProgressDialog, or is no
        // longer showing.
        waitUntil("the photos are loaded", () -> !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing());
        return picker;
    }

    private void tapItem(GridView grid, int position) {
        // populateItems creates the grid's child views so that getChildAt(position) has a view to
        // click. The position also serves as the item id, and idle(600) lets the click's work run.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle(600);
    }

    /**
     * Reads the given text view of each grid child that populateItems created.
     */
    private static List<String> cellTexts(GridView grid, int textId) {
        shadowOf(grid).populateItems();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private List<String> postedPaths(CreateTextFragment post) {
        GridView grid = post.getView().findViewById(R.id.gv_createText_addImg);
        List<String> out = new ArrayList<>();
        // Reads every adapter item except the last one, as the paths now in the post.
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            out.add((String) grid.getAdapter().getItem(i));
        }
        return out;
    }

    @Test
    public void photosPickedFromAFolderGoIntoTheNewPost() throws Exception {
        List<String> paths = photos("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/Bikes/c.jpg");
        PhotoPickerFragment picker = openPickerFromANewPost();
        GridView folders = picker.getView().findViewById(R.id.lv_photo_groups);
        List<String> names = cellTexts(folders, R.id.tv_item_photo_folder_text);
        // Entry 0 of the folder list is the camera (see the later test), so the all-photos entry
        // with its count of 3 is at index 1.
        assertEquals("所有图片|3张", names.get(1));
        assertTrue(names.containsAll(Arrays.asList("Camera|2张", "Bikes|1张")));

        tapItem(folders, names.indexOf("Camera|2张"));
        assertEquals(View.GONE, picker.getView().findViewById(R.id.rl_photo_list_layout).getVisibility());
        GridView grid = picker.getView().findViewById(R.id.gv_photo_imgs);
        // Only the two Camera files show, in the order photos() gave them: newest first, so a.jpg,
        // then b.jpg.
        assertEquals(Arrays.asList(paths.get(0), paths.get(1)),
                Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));
        // The folder shown, tapped again in the list, still shows only its photos.
        click(picker.getView().findViewById(R.id.tv_photo_total_group));
        tapItem(folders, names.indexOf("Camera|2张"));
        assertEquals(2, grid.getAdapter().getCount());
        // Photo 1 is tapped before photo 0. The post receives the paths in that tap order, which
        // is the reverse of the grid order.
        tapItem(grid, 1);
        tapItem(grid, 0);
        TextView confirm = picker.getView().findViewById(R.id.tv_photo_total_number);
        assertEquals("确定(2)", confirm.getText().toString());
        click(confirm);
        CreateTextFragment post = waitFor(CreateTextFragment.class);
        idle(400);
        assertEquals(Arrays.asList(paths.get(1), paths.get(0)), postedPaths(post));
    }

    /** The camera app: writes its shot where the picker asked and answers OK. */
    private String takePhoto() throws Exception {
        // Reads the capture request the screen started and writes a 30 by 30 JPEG at its
        // EXTRA_OUTPUT path. The answer carries an empty intent, so the shot can reach the post
        // only through the file at that path.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        android.net.Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(output.getPath());
        shot.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        idle(600);
        return shot.getAbsolutePath();
    }

    @Test
    public void morePhotosThanAllowedAreRefusedAndTheCameraAddsItsShot() throws Exception {
        List<String> paths = photos("DCIM/Camera/1.jpg", "DCIM/Camera/2.jpg", "DCIM/Camera/3.jpg",
                "DCIM/Camera/4.jpg", "DCIM/Camera/5.jpg", "DCIM/Camera/6.jpg");
        PhotoPickerFragment picker = openPickerFromANewPost();
        GridView folders = picker.getView().findViewById(R.id.lv_photo_groups);
        tapItem(folders, 1);
        GridView grid = picker.getView().findViewById(R.id.gv_photo_imgs);
        // The first five photos fill the limit of 5. The sixth tap opens the limit dialog, and the
        // confirm label stays at 5.
        for (int i = 0; i < 5; i++) {
            tapItem(grid, i);
        }
        tapItem(grid, 5);
        Dialog limit = latestDialog();
        assertEquals("只能选择5张图片", ((TextView) limit.findViewById(R.id.dialog_content)).getText().toString());
        limit.findViewById(R.id.dialog_check).performClick();
        TextView confirm = picker.getView().findViewById(R.id.tv_photo_total_number);
        assertEquals("确定(5)", confirm.getText().toString());

        // Back to the folders; the first entry is the camera.
        click(picker.getView().findViewById(R.id.tv_photo_total_group));
        // Entry 0 of the folder list starts the camera. Its shot is added after the five picked
        // photos, making 6 paths in the post.
        tapItem(folders, 0);
        String shot = takePhoto();
        CreateTextFragment post = waitFor(CreateTextFragment.class);
        idle(400);
        List<String> posted = postedPaths(post);
        assertEquals(6, posted.size());
        assertEquals(paths.subList(0, 5), posted.subList(0, 5));
        assertEquals(shot, posted.get(5));
    }

    @Test
    public void withoutPhotosThePickerOpensTheCamera() throws Exception {
        photos();
        // With an empty media store, opening the picker shows the no-photos toast and starts the
        // camera directly. takePhoto then finds the capture request without another tap.
        openPickerFromANewPost();
        idle(600);
        assertEquals("没有图片，拍一张吧！", latestToast());
        String shot = takePhoto();
        CreateTextFragment post = waitFor(CreateTextFragment.class);
        idle(400);
        assertEquals(Arrays.asList(shot), postedPaths(post));
    }

    @Test
    public void aPickedHeadPhotoIsCroppedAndUploaded() throws Exception {
        photos("DCIM/Camera/me.jpg");
        HomeFragment home = loginToHome();
        click(home.getView().findViewById(R.id.tv_main_tab_mine));
        click(waitFor(MineFragment.class).getView().findViewById(R.id.rl_my_info));
        InfoFragment info = waitFor(InfoFragment.class);
        click(info.getView().findViewById(R.id.rl_info_headPhoto));
        PhotoPickerFragment picker = waitFor(PhotoPickerFragment.class);
        waitUntil("the photos are loaded", () -> !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing());
        // Folder 1 is the all-photos entry. For a head photo the first tap on a photo picks it and
        // goes back to InfoFragment, with no confirm step.
        tapItem(picker.getView().findViewById(R.id.lv_photo_groups), 1);
        // One photo is asked for: the first tap picks it.
        tapItem(picker.getView().findViewById(R.id.gv_photo_imgs), 0);
        waitFor(InfoFragment.class);
        idle(400);

        // The pick starts CropImage for a result. The test builds that activity from the same
        // intent, confirms the crop, and passes its result back to the main activity.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), request.intent.getComponent().getClassName());
        CropImage crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
        // The confirm button is pressed only once the crop window exists.
        waitUntil("the crop window is set", () -> crop.cropWindow != null);
        crop.findViewById(R.id.crop_image_confirm).performClick();
        waitUntil("the crop is saved", crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The profile then points at the stored file: a square cut of the photo.
        String prefix = "/app/user/updateHeadPhoto/";
        waitUntil("the cropped photo is uploaded", () -> server.store().received().stream().anyMatch(r -> r.path.startsWith(prefix)));
        // The uploaded file's name is the part of the first matching request path after the
        // updateHeadPhoto prefix.
        String name = server.store().received().stream().filter(r -> r.path.startsWith(prefix)).findFirst().get().path.substring(prefix.length());
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.store().file(name).bytes));
        assertEquals(stored.getWidth(), stored.getHeight());
        // The source photo is 60 by 40, so a square cut of it is at most 40 on a side. The check
        // asks for a square strictly under 40 wide.
        assertTrue(stored.getWidth() > 0 && stored.getWidth() < 40);
    }

    @Test
    public void theViewerPagesThroughPhotosAndSavesTheShownOne() throws Exception {
        List<String> paths = photos("DCIM/Camera/bike.jpg");
        // The same bytes are also stored on the server, so the viewer gets one local file path and
        // one stored name.
        String stored = server.store().putFile(Files.readAllBytes(new File(paths.get(0)).toPath()), "image/jpeg", ".jpg");
        loginToHome();
        // As the screens that show photos open it: the photos (a local file, a stored one) and
        // the one tapped.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pathList", new ArrayList<>(Arrays.asList(paths.get(0), stored)));
        // Position 1 opens the second photo, so the index reads "2" and the total reads "/2".
        // Moving the pager to item 0 makes the index read "1".
        bundle.putInt("position", 1);
        activity.openFragment(ImageSkimFragment.class.getName(), bundle, true, 0, 0);
        ImageSkimFragment skim = waitFor(ImageSkimFragment.class);
        TextView index = skim.getView().findViewById(R.id.skim_current_image);
        assertEquals("2", index.getText().toString());
        assertEquals("/2", ((TextView) skim.getView().findViewById(R.id.skim_total_images)).getText().toString());
        ViewPager pager = skim.getView().findViewById(R.id.skim_imgs_viewpager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle(300);
        assertEquals("1", index.getText().toString());

        // A long press on the photo offers to save it.
        View photo = pager.getChildAt(0);
        // Picks the ImageView child whose left edge equals the pager's scroll position, which is
        // the page currently shown. If none matches, the first child is used.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ImageView && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                photo = pager.getChildAt(i);
            }
        }
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. Waiting 1000 ms without an ACTION_UP is what makes the press a
        // long press.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1000);
        Dialog dialog = latestDialog();
        assertEquals("是否保存该图片到手机中？", ((TextView) dialog.findViewById(R.id.cv_dialog_message)).getText().toString());
        int before = DeviceMediaStore.IMAGES.size();
        dialog.findViewById(R.id.cv_dialog_confirm).performClick();
        idle(300);
        assertEquals("成功保存到../yunqi/qd_saves目录中", latestToast());
        // Saving adds one media store entry at index before. Its first field is the saved path,
        // and the file there must not be empty.
        assertEquals(before + 1, DeviceMediaStore.IMAGES.size());
        String saved = (String) DeviceMediaStore.IMAGES.get(before)[0];
        assertTrue(new File(saved).length() > 0);
    }
}
