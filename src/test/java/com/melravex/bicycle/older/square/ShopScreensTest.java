/*
 * Seeds shops and users on the server, opens the shop screens by class name and checks what they
 * show, what they request and what the store holds afterwards. The around list is checked for its
 * order by distance and for the point it searches from. The detail screen is checked for
 * collecting, commenting and paging comments, and the new-shop form for its licence rule and its
 * stored row. The form's pickers are answered through ActivityScreensTest.answer with Intents
 * built by picked, each carrying the "type" the form expects for that field.
 */
package com.melravex.bicycle.older.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The older bike shops: those near the user, a shop's detail, and the new-shop form.
 */
public class ShopScreensTest extends OlderSquareTestBase {
    private static final String AROUND = "com.melravex.bicycle.view.square.bikeShop.AroundBikeShopActivity";
    private static final String DETAIL = "com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity";
    private static final String BUILD = "com.melravex.bicycle.view.newThings.BuildBikeShopActivity";

    @Test
    public void theNearestShopComesFirstAndOpens() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        // The far shop is seeded first, so a list kept in insertion order would fail the check;
        // the list must sort by distance instead.
        seedShop(me, "远处车店", 22.80, 114.30);
        JsonObject near = seedShop(me, "近处车店", 22.54, 113.96);
        // The known position 22.53, 113.95 lies closer to the second shop, at 22.54, 113.96.
        lastPositionAt(22.53, 113.95, "深圳");

        Activity around = open(intentFor(AROUND));
        ListView rows = list(around.findViewById(R.id.tv_around_bikeshop_listview));
        waitUntil("the shops", () -> items(rows) == 2);
        assertTrue(ActivityScreensTest.hasText(rows.getChildAt(0), "近处车店"));
        tapItem(rows, 0);
        Intent opened = nextStarted(around);
        assertEquals(DETAIL, opened.getComponent().getClassName());
        // Tapping the first row opens the detail screen with the shop's storeId passed as "id".
        assertEquals(near.get("storeId").getAsInt(), opened.getIntExtra("id", -1));
    }

    /** Without a known position the phone's fix is the point the shops are found around. */
    @Test
    public void withoutAPositionTheFixIsUsed() throws Exception {
        JsonObject me = signedIn("rider@example.com", "骑友");
        seedShop(me, "近处车店", 22.54, 113.96);
        // Only a phone fix is set here, with no known position from lastPositionAt.
        locatedAt(22.53, 113.95, "深圳", "深圳市南山区");

        Activity around = open(intentFor(AROUND));
        ListView rows = list(around.findViewById(R.id.tv_around_bikeshop_listview));
        waitUntil("the shops", () -> items(rows) == 1);
        // The fix's 22.53 and 113.95 appear in the query path in that order, followed by 0 and 10.
        assertTrue(receivedPaths().contains("/app/store/queryAroundStores/22.53/113.95/0/10"));
    }

    @Test
    public void aShopIsCollectedAndCommented() throws Exception {
        JsonObject owner = seedUser("owner@example.com", "secret2", "老板");
        JsonObject shop = seedShop(owner, "好车店", 22.54, 113.96);
        signedIn("rider@example.com", "骑友");

        Activity detail = open(intentFor(DETAIL).putExtra("id", shop.get("storeId").getAsInt()));
        waitUntil("the shop", () -> "好车店".equals(text(detail, R.id.tv_bikeShopDetail_shopName)));
        // The hours and the picture count come from what seedShop stored for the shop.
        assertEquals("9:00-21:00", text(detail, R.id.tv_bikeShopDetail_shopHours));
        assertEquals("1张", text(detail, R.id.tv_bikeShopDetail_picNum));

        detail.findViewById(R.id.rl_bikeShopDetail_collection).performClick();
        waitUntil("the collect", () -> detail.findViewById(R.id.tv_bikeShopDetail_collection).isSelected());
        // The stored collect row has lx 9 for a shop.
        assertEquals(9, server.store().table("collect", "collectId").all().get(0).get("lx").getAsInt());

        detail.findViewById(R.id.rl_bikeShopDetail_comment).performClick();
        // Opening the comments tab with no comments shows the no-more text.
        assertEquals("无更多评论", text(detail, R.id.tv_bikeShopDetail_loadMore));
        detail.findViewById(R.id.rl_bikeShopDetail_writecomment).performClick();
        Dialog input = shownDialog();
        ActivityScreensTest.find(input.getWindow().getDecorView(), EditText.class).setText("服务好");
        ((unnamed.LoadingDialog) input).getSendButton().performClick();
        GridView grid = (GridView) detail.findViewById(R.id.gv_bikeShopDetail_imgs);
        // The same grid that holds pictures is counted here for comments, and it gains one after
        // the server answers.
        waitUntil("the comment", () -> grid.getAdapter().getCount() == 1);
        assertEquals("1条", text(detail, R.id.tv_bikeShopDetail_commentNum));
        assertEquals("服务好", shop.getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
    }

    /** Twelve comments: the first ten show with more to load, then the last two and no more. */
    @Test
    public void commentsBeyondOnePageAreLoadedOnRequest() throws Exception {
        JsonObject owner = seedUser("owner@example.com", "secret2", "老板");
        JsonObject shop = seedShop(owner, "好车店", 22.54, 113.96);
        for (int i = 1; i <= 12; i++) {
            seedComment(shop, owner, "评论" + i);
        }
        signedIn("rider@example.com", "骑友");

        Activity detail = open(intentFor(DETAIL).putExtra("id", shop.get("storeId").getAsInt()));
        waitUntil("the shop", () -> "12条".equals(text(detail, R.id.tv_bikeShopDetail_commentNum)));
        detail.findViewById(R.id.rl_bikeShopDetail_comment).performClick();
        GridView grid = (GridView) detail.findViewById(R.id.gv_bikeShopDetail_imgs);
        // The first page shows 10 of the 12 comments, and the load-more row is visible with its
        // load text.
        waitUntil("the first page", () -> grid.getAdapter().getCount() == 10);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_bikeShopDetail_loadMore).getVisibility());
        assertEquals("加载更多评论", text(detail, R.id.tv_bikeShopDetail_loadMore));

        detail.findViewById(R.id.rl_bikeShopDetail_loadMore).performClick();
        // The second request brings the other 2, making 12. With nothing left, the load-more row
        // is hidden.
        waitUntil("the rest", () -> grid.getAdapter().getCount() == 12);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_bikeShopDetail_loadMore).getVisibility());
    }

    /** Three licence pictures are needed; then the shop is published with its pictures stored. */
    @Test
    public void theFormNeedsThreeLicencesThenPublishes() throws Exception {
        signedIn("owner@example.com", "老板");
        Activity form = open(intentFor(BUILD));
        ((EditText) form.findViewById(R.id.tv_buildBikeShop_shopName)).setText("新车店");
        ((EditText) form.findViewById(R.id.tv_buildBikeShop_phone)).setText("0755-12345678");
        // Type 3 answers the introduction field and type 4 the position field, as the form's
        // pickers would.
        ActivityScreensTest.answer(form, R.id.ll_buildBikeShop_introduce, new Intent().putExtra("type", 3).putExtra("content", "卖车修车"));
        ActivityScreensTest.answer(form, R.id.ll_buildBikeShop_position, new Intent().putExtra("type", 4)
                .putExtra("address", "福田区").putExtra("wd", 22.54).putExtra("jd", 114.05));
        // Type 7 answers the shop pictures and type 8 the licences, with two licences given here.
        ActivityScreensTest.answer(form, R.id.ll_buildBikeShop_uploadImg, picked(7, "shop1.jpg"));
        ActivityScreensTest.answer(form, R.id.ll_buildBikeShop_uploadBuLicense, picked(8, "l1.jpg", "l2.jpg"));
        assertEquals("1张", text(form, R.id.tv_buildBikeShop_uploadImg));
        form.findViewById(R.id.tv_buildBikeShop_accomplish).performClick();
        // With only two licences, finishing shows the uploadInfo toast instead of publishing.
        assertEquals(app().getString(R.string.uploadInfo), ShadowToast.getTextOfLatestToast());

        // A second licence answer adds to the first, so 2 + 1 = 3 licences are held, enough to
        // publish.
        ActivityScreensTest.answer(form, R.id.ll_buildBikeShop_uploadBuLicense, picked(8, "l3.jpg"));
        form.findViewById(R.id.tv_buildBikeShop_accomplish).performClick();
        waitUntil("the publish", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject row = server.store().table("store", "storeId").all().get(0);
        assertEquals("新车店", row.get("storeName").getAsString());
        // No hours were set on the form, so workTime is stored as this default text.
        assertEquals("不限", row.get("workTime").getAsString());
        assertEquals(0, row.get("status").getAsInt());
        // All three licence paths are stored, and the first shop picture exists as a stored file.
        assertEquals(3, row.getAsJsonArray("dzxx").size());
        assertNotNull(server.store().file(row.getAsJsonArray("descImages").get(0).getAsString()));
    }

    /** The picker's answer: the pictures picked, under the form's type. */
    private static Intent picked(int type, String... names) throws Exception {
        // Each name becomes a real JPEG through PickerScreensTest.picture, so every path handed to
        // the form exists.
        ArrayList<String> pictures = new ArrayList<>();
        for (String name : names) {
            pictures.add(PickerScreensTest.picture(name).getAbsolutePath());
        }
        Bundle extras = new Bundle();
        extras.putStringArrayList("pic_list", pictures);
        // pic_list goes into the extras as a Bundle, as the photo picker sends it, and type tells
        // the form which field the pictures fill.
        return new Intent().putExtra("type", type).putExtras(extras);
    }
}
