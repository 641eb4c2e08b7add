/*
 * Works on the personal information screen, reached through openInfo, which logs in as the first
 * seeded user and goes Home, Mine, then the info row. Edits are typed and saved, then checked on
 * the Mine screen and in the server's user record, which is the object seedUser returned.
 * pickFirstCity picks the city through SelectCityFragment, and the saved cityCode is compared with
 * CityCodeLookup's code for that name. The QR test reads the dialog's bitmap pixels and decodes
 * them with ZXing. Native graphics mode is needed for that, so that drawing produces real pixels.
 */
package com.melravex.bicycle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CityCodeLookup;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.person.info.InfoFragment;
import com.melravex.bicycle.view.person.setting.SelectCityFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Edit the profile from the Mine tab, and show my QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AccountTestBase {

    @Test
    public void editTheProfileWithACity() {
        JsonObject user = seedUser("13500000001", "13500000001", "secret1", "Rider");
        InfoFragment info = openInfo();
        // The view ids are used as they stand in the resources, spelling included.
        assertEquals("Rider", text(info, R.id.et_info_nickanme));

        type(info, R.id.et_info_nickanme, "Fast Rider");
        type(info, R.id.et_info_stature, "175");
        type(info, R.id.et_info_weight, "68");
        click(info, R.id.rl_info_region);
        String city = pickFirstCity(waitFor(SelectCityFragment.class));
        // Picking a city returns to the info screen, so the fragment is fetched again; the idle
        // lets the chosen name reach the region row.
        info = waitFor(InfoFragment.class);
        idle(500);
        assertEquals(city, text(info, R.id.tv_info_region));

        click(info, R.id.tv_info_keep);
        MineFragment mine = waitFor(MineFragment.class);
        idle(500);
        assertEquals("Fast Rider", text(mine, R.id.tv_my_nickname));
        // The server record holds stature and weight as numbers and the city as its code, not its
        // name.
        assertEquals("Fast Rider", user.get("nickname").getAsString());
        assertEquals(175, user.get("stature").getAsInt());
        assertEquals(68, user.get("weight").getAsInt());
        assertEquals(CityCodeLookup.getCodeByCity(RuntimeEnvironment.getApplication(), city),
                user.get("cityCode").getAsString());
    }

    @Test
    public void savingNeedsANicknameAndACity() {
        seedUser("13500000002", "13500000002", "secret2", "Rider");
        InfoFragment info = openInfo();
        // The nickname is checked before the city: with it empty the first toast appears, and with
        // it filled but no city chosen the second one. Neither sends updateUser.
        type(info, R.id.et_info_nickanme, "");
        click(info, R.id.tv_info_keep);
        waitForToast("请填写昵称");
        type(info, R.id.et_info_nickanme, "Other");
        click(info, R.id.tv_info_keep);
        waitForToast("请选择城市");
        assertEquals(0, received("/app/user/updateUser").size());
        assertTrue(info.isVisible());
    }

    @Test
    public void myQrCodeCarriesMyId() throws Exception {
        JsonObject user = seedUser("13500000003", "13500000003", "secret3", "Rider");
        InfoFragment info = openInfo();
        click(info, R.id.rl_info_QRCode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Rider", ((android.widget.TextView) dialog.findViewById(R.id.qrcode_dialog_nickname)).getText().toString());
        // getPixels fills ARGB ints row by row with a stride of the width; RGBLuminanceSource
        // turns them into luminance, HybridBinarizer thresholds them, and QRCodeReader throws if
        // it finds no code, failing the test.
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrcode_dialog_image)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The code's text is the user id as a string and nothing more.
        assertEquals(user.get("userId").getAsString(), content);
    }

    /** Logs in, then Mine tab, then the personal information row. */
    private InfoFragment openInfo() {
        // Takes the first user in the store, so each test seeds only its own user before calling
        // this.
        JsonObject user = server.store().users.all().get(0);
        HomeFragment home = logIn(user.get("account").getAsString(), user.get("password").getAsString());
        click(home, R.id.tv_main_tab_mine);
        click(waitFor(MineFragment.class), R.id.rl_my_info);
        InfoFragment info = waitFor(InfoFragment.class);
        // The idle gives the form time to fill in from the profile before the caller reads it.
        idle(500);
        return info;
    }

    /** Opens the first province and picks its first city; returns the city's name. */
    private String pickFirstCity(SelectCityFragment select) {
        // Each list row is a province; clicking its header expands a grid of that province's
        // cities.
        ListView list = (ListView) select.getView().findViewById(R.id.select_city_listview);
        idle(100);
        View row = list.getChildAt(0);
        assertTrue(row.findViewById(R.id.ll_select_city_adapter).performClick());
        idle(100);
        // The row is read again after the click and the idle, so the grid comes from the row as
        // now laid out.
        row = list.getChildAt(0);
        android.widget.GridView grid = (android.widget.GridView) row.findViewById(R.id.select_city_adapter_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Each grid item is a map whose "city" entry is the name; it is read before the click,
        // which leaves this screen.
        java.util.Map<?, ?> first = (java.util.Map<?, ?>) grid.getAdapter().getItem(0);
        // Position 0 with id 0 selects the first city, which sends the picker back to the info
        // screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return first.get("city").toString();
    }
}
