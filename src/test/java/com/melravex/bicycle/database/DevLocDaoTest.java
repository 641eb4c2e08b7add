/*
 * Parses the "result" array of a server reply into DevLoc objects, caches them for device "42"
 * through DevLocDao, and reads them back. The insert must come before the query in the same test.
 */
package com.melravex.bicycle.database;

import static org.junit.Assert.assertEquals;

import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DevLocDaoTest {

    @Test
    public void locationsReadFromAReplyAreCachedAndReadBack() throws Exception {
        String reply = "{\"success\":true,\"errorCode\":\"\",\"message\":\"\",\"result\":["
                + "{\"lat\":31.2304,\"lng\":121.4737,\"speed\":12.5,\"direct\":90,\"time\":1700000000000},"
                + "{\"lat\":31.2310,\"lng\":121.4740,\"speed\":0,\"direct\":180,\"time\":1700000015000}]}";
        ArrayList<DevLoc> locs = JsonUtils.getJsonList(reply, "result", DevLoc.class);
        DevLocDao dao = new DevLocDao(RuntimeEnvironment.getApplication());

        // The reply's points carry no devId, so the "42" checked below can only come from this
        // argument.
        dao.insertAll(locs, "42");
        ArrayList<DevLoc> cached = dao.queryByDevId("42");

        // Index 0 is the first point and index 1 the second, so this expects rows back in the
        // order they were given, which here is also time order.
        assertEquals(2, cached.size());
        assertEquals("42", cached.get(0).getDevId());
        assertEquals(31.2304, cached.get(0).getLat(), 1e-9);
        assertEquals(121.4740, cached.get(1).getLng(), 1e-9);
        assertEquals(1700000015000L, cached.get(1).getTime());
    }
}
