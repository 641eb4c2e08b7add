package com.melravex.bicycle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CityCodeLookup;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.person.setting.SafetyInfoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The safety information. Nothing in this version opens SafetyInfoFragment; it is opened here
 * through MainActivity's fragment stack, over the home screen of a user with a device.
 */
public class SafetyInfoTest extends AccountTestBase {

    @Test
    public void completeTheSafetyInformation() {
        String cityCode = CityCodeLookup.getCodeByCity(RuntimeEnvironment.getApplication(), "杭州");
        JsonObject user = seedUser("13400000001", "13400000001", "secret1", "Rider");
        long birth = DateUtils.parseDate("1990-05-17", DateUtils.DATE_FORMAT).getTime();
        user.addProperty("birth", birth);
        user.addProperty("cityCode", cityCode);
        JsonObject device = bike("860000000000001", "Old bike");
        int devId = device.get("devId").getAsInt();

        SafetyInfoFragment safety = openForm("13400000001", "secret1", device);
        assertEquals("Rider", text(safety, R.id.et_safetyInfo_nickanme));
        assertEquals("1990-05-17", text(safety, R.id.tv_safetyInfo_birthday));
        assertEquals("杭州", text(safety, R.id.tv_safetyInfo_city));
        assertEquals("Giant", text(safety, R.id.tv_safetyInfo_brand));
        assertEquals("Old bike", text(safety, R.id.et_safetyInfo_bikeName));

        // The back key does not leave the form.
        back();
        idle(500);
        assertTrue(safety.isVisible());

        click(safety, R.id.tv_safetyInfo_woman);
        type(safety, R.id.et_safetyInfo_bikeName, "New bike");
        click(safety, R.id.tv_safetyInfo_complete);
        waitFor(HomeFragment.class);
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.upload_success));
        assertEquals(1, user.get("gender").getAsInt());
        assertEquals(birth, user.get("birth").getAsLong());
        assertEquals(cityCode, user.get("cityCode").getAsString());
        assertEquals("New bike", device.get("name").getAsString());
        assertEquals(devId, activity.getDeviceManager().getCurrentDevice().getDevId());
        assertEquals("New bike", activity.getDeviceManager().getCurrentDevice().getName());
    }

    /** A woman opens the form: 女 is selected, and submitting without a tap keeps her gender. */
    @Test
    public void theSavedGenderIsSelectedAndKept() {
        JsonObject user = seedUser("13400000002", "13400000002", "secret2", "Rose");
        user.addProperty("gender", 1);
        user.addProperty("birth", DateUtils.parseDate("1992-03-08", DateUtils.DATE_FORMAT).getTime());
        user.addProperty("cityCode", CityCodeLookup.getCodeByCity(RuntimeEnvironment.getApplication(), "杭州"));
        SafetyInfoFragment safety = openForm("13400000002", "secret2", bike("860000000000002", "Her bike"));
        assertTrue(safety.getView().findViewById(R.id.tv_safetyInfo_woman).isSelected());
        assertFalse(safety.getView().findViewById(R.id.tv_safetyInfo_man).isSelected());

        click(safety, R.id.tv_safetyInfo_complete);
        waitFor(HomeFragment.class);
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.upload_success));
        assertEquals(1, user.get("gender").getAsInt());
    }

    /** A Giant bike of version 4, as the server keeps it. */
    private JsonObject bike(String imei, String name) {
        JsonObject device = new JsonObject();
        device.addProperty("imei", imei);
        device.addProperty("name", name);
        device.addProperty("brand", "Giant");
        device.addProperty("version", 4);
        server.store().table("device", "devId").insert(device);
        return device;
    }

    /** Logs in with the bike as the current device and opens the form over the home screen. */
    private SafetyInfoFragment openForm(String account, String password, JsonObject device) {
        logIn(account, password);
        idle(1000);
        // The device list as the server answers it (the device job's part).
        JsonObject list = new JsonObject();
        list.addProperty("success", true);
        JsonArray devices = new JsonArray();
        devices.add(device.deepCopy());
        list.add("result", devices);
        activity.getDeviceManager().onDevicesLoaded(list.toString());

        activity.openFragment(SafetyInfoFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
        return waitFor(SafetyInfoFragment.class);
    }
}
