/*
 * Posts an image-text from the community tab with two photos chosen from a fake album. The phone's
 * place is set first. Photos.install makes three real image files that the picker lists. After
 * publishing, the new post must show in the feed. The server's stored post is then checked for two
 * uploaded images, the address and the latitude.
 */
package com.melravex.bicycle.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.community3.CommunityFragment;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.live2.CreateTextFragment;

import org.junit.Test;

import java.util.List;

/** Posting an image-text with photos from the community tab. */
public class PostImageTextTest extends CommunityTestBase {

    @Test
    public void aPostWithTwoPhotosIsUploadedAndShowsInTheFeed() throws Exception {
        seedUser("13800000001", "骑手甲");
        // The three album photos must exist before the picker opens. The phone's place feeds the
        // address and latitude checked at the end.
        Photos.install(3);
        placePhone(30.25, 120.16, "浙江省", "杭州市", "西湖区", "北山街");
        HomeFragment home = loginAs("13800000001");
        click(home, R.id.tv_main_tab_community);
        CommunityFragment feed = waitFor(CommunityFragment.class);
        click(feed, R.id.tv_community_post);
        CreateTextFragment create = waitFor(CreateTextFragment.class);
        ((EditText) create.getView().findViewById(R.id.et_createText_introduce)).setText("湖边的晚霞");

        // The last cell of the photo grid adds photos
        GridView grid = (GridView) create.getView().findViewById(R.id.gv_createText_addImg);
        // The index is count-1, the last cell.
        clickItem(grid, grid.getAdapter().getCount() - 1);
        PhotoPickerFragment picker = waitFor(PhotoPickerFragment.class);
        GridView groups = (GridView) picker.getView().findViewById(R.id.lv_photo_groups);
        waitUntil("the albums", () -> groups.getAdapter().getCount() > 1);
        clickItem(groups, 1); // 所有图片
        // Gives the picker time to load the chosen album before its photo grid is polled.
        idle(600);
        GridView photos = (GridView) picker.getView().findViewById(R.id.gv_photo_imgs);
        waitUntil("the photos", () -> photos.getAdapter().getCount() == 3);
        // Picks the first and third photos. tv_photo_total_number then confirms the choice.
        clickItem(photos, 0);
        clickItem(photos, 2);
        click(picker, R.id.tv_photo_total_number);
        waitFor(CreateTextFragment.class);
        idle(400);
        // Three cells: the two chosen photos plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        click(create, R.id.tv_createText_publish);
        CommunityFragment back = waitFor(CommunityFragment.class);
        ListView list = ((PullToRefreshListView) back.getView().findViewById(R.id.lv_community_list)).getRefreshableView();
        waitUntil("the new post in the feed", () -> rowWith(list, R.id.community_item_content, "湖边的晚霞") != null);

        // Exactly one post is stored, with two image names. file() finds the uploaded data for the
        // first of them.
        List<JsonObject> posts = server.store().table("imagetext", "imgTxtId").all();
        assertEquals(1, posts.size());
        JsonObject post = posts.get(0);
        assertEquals(2, post.getAsJsonArray("descImages").size());
        String stored = post.getAsJsonArray("descImages").get(0).getAsString();
        assertNotNull(server.store().file(stored));
        // The address and latitude come from the place set with placePhone.
        assertTrue(post.get("address").getAsString().contains("杭州"));
        assertEquals(30.25, post.get("lat").getAsDouble(), 1e-9);
    }
}
