package com.melravex.bicycle.j8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.bikeshop.AroundBikeShopFragment;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.bikeshop.BikeShopDetailFragment;
import com.melravex.bicycle.view.home.FindFragment;
import com.melravex.bicycle.view.home.HomeFragment;

import org.junit.Test;

/**
 * Bike shops: from the Find tab, the shops around the map centre (nearest first, within 10 km,
 * ten a page) and a shop's detail.
 */
public class BikeShopTest extends J8TestBase {

    private int seedShop(String name, double lat, double lng, int status, String phone) {
        JsonObject s = new JsonObject();
        s.addProperty("storeName", name);
        s.addProperty("address", name + "的地址");
        s.addProperty("status", status);
        s.addProperty("telephone", phone);
        s.addProperty("workTime", "9:00-21:00");
        s.addProperty("description", name + "：修车、配件、租车");
        s.add("descImages", new JsonArray());
        JsonObject at = new JsonObject();
        at.addProperty("lat", lat);
        at.addProperty("lng", lng);
        s.add("location", at);
        return store.table("store", "storeId").insert(s);
    }

    private AroundBikeShopFragment openAroundShops() {
        HomeFragment home = launchAndLogIn();
        click(home.getView(), R.id.tv_main_tab_find);
        FindFragment find = waitFor(FindFragment.class);
        click(find.getView(), R.id.tv_find_bikeshop);
        return waitFor(AroundBikeShopFragment.class);
    }

    @Test
    public void findTabShowsTheShopsAroundAndAShopsDetail() {
        placeRider(LAT, LNG);
        seedShop("王府井车行", LAT + 0.02, LNG, 1, "010-65121234");
        int near = seedShop("天安门单车店", LAT + 0.003, LNG, 0, "13911112222");
        seedShop("通州车店", LAT, LNG + 0.3, 1, "010-80001234");

        AroundBikeShopFragment shops = openAroundShops();
        ListView list = ((PullToRefreshListView) shops.getView().findViewById(R.id.pull_refresh_listview))
                .getRefreshableView();
        await("the shops around", () -> rows(list).contains("王府井车行"));
        String rows = rows(list);
        assertTrue(rows, rows.indexOf("天安门单车店") >= 0 && rows.indexOf("天安门单车店") < rows.indexOf("王府井车行"));
        assertTrue(rows, rows.contains("334米") && rows.contains("2.22km"));
        assertTrue("a shop 25 km away is not around: " + rows, !rows.contains("通州车店"));
        assertEquals("/app/store/queryStoresInMap/" + LAT + "/" + LNG + "/10000/0/10",
                received("/app/store/queryStoresInMap").get(0).path);

        clickRow(list, 0);
        BikeShopDetailFragment detail = waitFor(BikeShopDetailFragment.class);
        awaitText(detail.getView(), R.id.tv_bikeShopDetail_name, "天安门单车店");
        assertEquals("营业时间：9:00-21:00", text(detail.getView(), R.id.tv_bikeShopDetail_time));
        assertEquals("13911112222", text(detail.getView(), R.id.tv_bikeShopDetail_call));
        assertEquals("/app/store/queryDetail/" + near, received("/app/store/queryDetail").get(0).path);
    }
}
