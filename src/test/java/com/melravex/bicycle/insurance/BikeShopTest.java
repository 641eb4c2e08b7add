/*
 * Checks two ways of reaching bike shops. One is the Find tab's list around the rider, ordered
 * nearest first with distances and limited by radius, plus a shop's detail page. The other is a
 * claim's shop list, paged ten at a time with a load-more footer. seedShop stores shops with a
 * nested location. The tests check the rows shown and the exact request paths received under each
 * endpoint.
 */
package com.melravex.bicycle.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.bikeshop.AroundBikeShopFragment;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.bikeshop.BikeShopDetailFragment;
import com.melravex.bicycle.view.home.FindFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.claim.ClaimStatusFragment;
import com.melravex.bicycle.view.claim.ClaimValueFragment;
import com.melravex.bicycle.view.claim.StoreListFragment;
import com.melravex.bicycle.view.insurance2.StolenVehicleFragment;

import org.junit.Test;

/**
 * Bike shops: from the Find tab, the shops around the map centre (nearest first, within 10 km,
 * ten a page) and a shop's detail.
 */
public class BikeShopTest extends InsuranceTestBase {

    /**
     * Adds a shop with its location nested under "location" and returns the storeId from insert.
     * The description is built from the name, so it can be checked on the detail page.
     */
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

    /**
     * Logs in, then opens Find and its bike-shop entry.
     */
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
        // 0.02° of latitude is about 2.22 km and 0.003° about 334 m. The third shop is 0.3° of
        // longitude away, which the test treats as about 25 km, beyond the 10 km radius.
        seedShop("王府井车行", LAT + 0.02, LNG, 1, "010-65121234");
        int near = seedShop("天安门单车店", LAT + 0.003, LNG, 0, "13911112222");
        seedShop("通州车店", LAT, LNG + 0.3, 1, "010-80001234");

        AroundBikeShopFragment shops = openAroundShops();
        ListView list = ((PullToRefreshListView) shops.getView().findViewById(R.id.pull_refresh_listview))
                .getRefreshableView();
        await("the shops around", () -> rows(list).contains("王府井车行"));
        String rows = rows(list);
        // The nearer shop must come before the farther one.
        assertTrue(rows, rows.indexOf("天安门单车店") >= 0 && rows.indexOf("天安门单车店") < rows.indexOf("王府井车行"));
        // Shown as "334米" under a kilometre and "2.22km" above it: 0.003° × about 111.2 km is
        // about 0.334 km, and 0.02° is about 2.224 km.
        assertTrue(rows, rows.contains("334米") && rows.contains("2.22km"));
        assertTrue("a shop 25 km away is not around: " + rows, !rows.contains("通州车店"));
        // The list request carries the map centre, a 10000 m radius, page 0 and a page size of 10.
        assertEquals("/app/store/queryStoresInMap/" + LAT + "/" + LNG + "/10000/0/10",
                receivedUnder("/app/store/queryStoresInMap").get(0).path);

        // Row 0 is the nearest shop, so the detail request uses its id.
        clickRow(list, 0);
        BikeShopDetailFragment detail = waitFor(BikeShopDetailFragment.class);
        awaitText(detail.getView(), R.id.tv_bikeShopDetail_name, "天安门单车店");
        assertEquals("营业时间：9:00-21:00", text(detail.getView(), R.id.tv_bikeShopDetail_time));
        assertEquals("13911112222", text(detail.getView(), R.id.tv_bikeShopDetail_call));
        assertEquals("/app/store/queryDetail/" + near, receivedUnder("/app/store/queryDetail").get(0).path);
    }

    @Test
    public void theClaimsShopListPagesThroughTheShopsNearestTheRider() {
        placeRider(LAT, LNG);
        for (int i = 1; i <= 12; i++) {
            // Shop i sits i×0.01° north, about 1.1 km per step, so shop 1 is nearest and shop 12
            // farthest.
            seedShop("车店" + i, LAT + i * 0.01, LNG, 1, "010-6512000" + (i % 10));
        }
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        int policy = seedBoughtPolicy(bike, 3000, 150);
        JsonObject claim = new JsonObject();
        claim.addProperty("plcId", policy);
        claim.addProperty("devId", bike);
        claim.addProperty("userId", userId);
        // A claim with status 3 and claimEnable 1, whose two uploads are marked done, and which
        // was reported lost 40 days ago. The claim page is expected to show it as "同意理赔".
        claim.addProperty("status", 3);
        claim.addProperty("claimEnable", 1);
        claim.addProperty("alarmReceiptUploaded", 1);
        claim.addProperty("lostLocationUploaded", 1);
        claim.addProperty("rateOfDepreciation", 0.1);
        claim.addProperty("rateOfExcess", 0.2);
        claim.addProperty("reportLostTime", System.currentTimeMillis() - 40 * 86400000L);
        claims().insert(claim);

        // The agreed claim's page sends the rider to the shops that take the payout.
        HomeFragment home = launchAndLogIn();
        // Waits for the device binding before opening the stolen-vehicle page.
        await("the bound device", () -> activity.getDeviceId() > 0);
        click(home.getView(), R.id.tv_home_stolenVehicle);
        StolenVehicleFragment page = waitFor(StolenVehicleFragment.class);
        await("the policy", () -> text(page.getView(), R.id.tv_stolenVehicle_policyId).startsWith("保单号"));
        click(page.getView(), R.id.iv_stolenVehicle_claims);
        ClaimStatusFragment status = waitFor(ClaimStatusFragment.class);
        awaitText(status.getView(), R.id.tv_claimStatus_state, "同意理赔");
        click(status.getView(), R.id.tv_claimStatus_state);
        ClaimValueFragment value = waitFor(ClaimValueFragment.class);
        click(value.getView(), R.id.tv_autidValue_storeList);

        StoreListFragment stores = waitFor(StoreListFragment.class);
        ListView list = (ListView) stores.getView().findViewById(R.id.lv_shoreList_bikeShops);
        // Eleven items: ten shops plus the load-more footer.
        await("the first page", () -> list.getAdapter().getCount() == 11);
        assertTrue(rows(list), rows(list).startsWith("车店1 "));
        // The footer is built once and clicked again later, and the end text is read from it. This
        // relies on the adapter returning the same footer view each time.
        View footer = list.getAdapter().getView(10, null, list);
        footer.findViewById(R.id.cv_footer_content).performClick();
        // The second page adds shops 11 and 12: 12 shops plus the footer makes 13.
        await("the second page", () -> list.getAdapter().getCount() == 13);
        footer.findViewById(R.id.cv_footer_content).performClick();
        await("the end", () -> texts(footer).contains("没有更多数据了"));
        // Three requests: two pages, then a third that returns nothing and makes the footer show
        // the end text.
        assertEquals(3, receivedUnder("/app/store/queryStoresNear").size());
        assertEquals("/app/store/queryStoresNear/" + LAT + "/" + LNG + "/1/10",
                receivedUnder("/app/store/queryStoresNear").get(1).path);

        // Position 11 is the twelfth shop, the farthest one.
        clickRow(list, 11);
        BikeShopDetailFragment detail = waitFor(BikeShopDetailFragment.class);
        awaitText(detail.getView(), R.id.tv_bikeShopDetail_name, "车店12");
        assertEquals("车店12：修车、配件、租车", text(detail.getView(), R.id.tv_bikeShopDetail_info));
    }
}
