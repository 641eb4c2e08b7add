/*
 * Drives RadarSearchManager through one listener. Search options are turned into a request text,
 * and JSON replies with a code are turned into listener calls carrying a result and an error.
 */
package com.baidu.mapapi.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class RadarSearchManagerTest {

    /**
     * Each callback appends to both lists, so index n of each list holds the arguments of the nth
     * call.
     */
    private final List<RadarNearbyResult> results = new ArrayList<RadarNearbyResult>();
    private final List<RadarSearchError> errors = new ArrayList<RadarSearchError>();

    @After
    public void tearDown() {
        // Destroys the manager obtained from getInstance once the test ends.
        RadarSearchManager.getInstance().destroy();
    }

    @Test
    public void optionsBecomeTheRequestAndResultsReachTheListener() {
        RadarSearchManager manager = RadarSearchManager.getInstance();
        // Appears as userid in the expected request.
        manager.setUserId("rider-1");
        manager.addListener(new RadarSearchListener() {
            public void onGetNearbyInfoResult(RadarNearbyResult result, RadarSearchError error) {
                results.add(result);
                errors.add(error);
            }
            public void onUploadInfoError(RadarSearchError error) {
            }
            public void onClearUploadInfoError(RadarSearchError error) {
            }
        });

        // No center and nothing uploaded yet: no search.
        assertFalse(manager.nearbySearch(new RadarNearbySearchOption()));
        // A reversed time range: no search.
        assertFalse(manager.nearbySearch(new RadarNearbySearchOption().setCenter(new LatLng(39.9, 116.4))
                .setTimeRange(new Date(2000000L), new Date(1000000L))));

        assertTrue(manager.nearbySearch(new RadarNearbySearchOption().setCenter(new LatLng(39.9, 116.4))
                .setRadius(500).setPageIndex(1).setPageCapacity(20)
                .setSortType(RadarNearbySearchSortType.distance_from_far_to_near)
                .setTimeRange(new Date(1000000L), new Date(2000000L))));
        // The expected request shows the mapping. The center is written latitude then longitude,
        // the far-to-near distance sort becomes sortby=0&order=1, and dates of 1000000 and 2000000
        // milliseconds become 1000 and 2000 seconds.
        assertEquals("nearby userid=rider-1&center=39.9,116.4&radius=500&page_index=1&page_size=20"
                + "&sortby=0&order=1&time=1000,2000", com.baidu.platform.comapi.d.b_2.a().lastRequest);

        // The result: 25 in all at 20 a page is 2 pages; locy is latitude, time is in seconds.
        manager.a("{\"total\":25,\"count\":1,\"contents\":[{\"uid\":\"u7\",\"locx\":116.41,\"locy\":39.91,"
                + "\"distance\":120,\"mb\":\"m\",\"os\":\"android\",\"comments\":\"hi\",\"time\":1500000000}]}", 0);
        assertEquals(RadarSearchError.RADAR_NO_ERROR, errors.get(0));
        RadarNearbyResult result = results.get(0);
        assertEquals(25, result.total);
        assertEquals(2, result.pageCount);
        // The page index stays the 1 given in the search.
        assertEquals(1, result.pageIndex);
        RadarNearbyInfo info = result.results.get(0);
        assertEquals("u7", info.uid);
        assertEquals(39.91, info.location.latitude, 0);
        assertEquals(116.41, info.location.longitude, 0);
        assertEquals(120, info.distance);
        // 1500000000 seconds times 1000.
        assertEquals(1500000000000L, info.time.getTime());

        // An empty list is "no result"; an error code gives no result object.
        manager.a("{\"total\":0,\"count\":0}", 0);
        assertEquals(RadarSearchError.RADAR_NO_RESULT, errors.get(1));
        manager.a(null, 8);
        assertEquals(RadarSearchError.RADAR_NETWORK_TIMEOUT, errors.get(2));
        // The third callback, after code 8, passes a null result alongside its timeout error.
        assertNull(results.get(2));
    }
}
