/*
 * Base class for bike tests. It builds users, devices and location reports as JSON records in the
 * backend server's store, logs in through the login screen, and offers small view, click and wait
 * helpers. Tests keep the returned device object to set more fields on it, as BleUnlockTest does
 * with its Bluetooth id and key.
 */
package com.melravex.bicycle.bike;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.AppTestBase;
import com.melravex.bicycle.view.home.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import backend.Store;
import backend.Table;

/** Seeds the server's store with a user and devices, and signs in through the login screen. */
public abstract class BikeTestBase extends AppTestBase {
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "secret12";

    protected Store store() {
        return server.store();
    }

    /**
     * Each call names the device table with devId as its key column.
     */
    protected Table devices() {
        return store().table("device", "devId");
    }

    /**
     * Always the same PHONE and PASSWORD; returns the userId the store assigns, which seedDevice
     * takes to bind a device.
     */
    protected int seedUser() {
        JsonObject user = new JsonObject();
        user.addProperty("account", PHONE);
        user.addProperty("telephone", PHONE);
        user.addProperty("password", PASSWORD);
        user.addProperty("nickname", "骑手");
        user.addProperty("headPhoto", "");
        user.addProperty("updateTime", System.currentTimeMillis());
        return store().users.insert(user);
    }

    /** A terminal; bound to the user when userId > 0. */
    protected JsonObject seedDevice(int userId, String imei, int version) {
        JsonObject d = new JsonObject();
        d.addProperty("imei", imei);
        // The name is the character "车" followed by the IMEI's last two digits, so an IMEI ending
        // in 61 gives a name ending in "61".
        d.addProperty("name", "车" + imei.substring(imei.length() - 2));
        d.addProperty("brand", "");
        d.addProperty("version", version);
        d.addProperty("lightStatus", 0);
        d.addProperty("ctrlModel", 0);
        d.addProperty("autoStatus", 0);
        d.addProperty("power", 80);
        d.addProperty("defense", 1);
        // With 0 or less no userId is set, and the device stays unbound.
        if (userId > 0) {
            d.addProperty("userId", userId);
        }
        devices().insert(d);
        return d;
    }

    /** A reported location of the terminal. */
    protected void seedLoc(int devId, double lat, double lng, float speed, long time) {
        JsonObject l = new JsonObject();
        // The location's devId is stored as a string.
        l.addProperty("devId", String.valueOf(devId));
        l.addProperty("lat", lat);
        l.addProperty("lng", lng);
        l.addProperty("speed", speed);
        l.addProperty("direct", 0);
        l.addProperty("time", time);
        store().table("loc", "locId").insert(l);
    }

    /** Starts the program (guide already seen) and logs in as the user does. */
    protected HomeFragment loginToHome() {
        HomeFragment home = logIn(PHONE, PASSWORD);
        // The idle lets Home load after the login.
        idle(500);
        return home;
    }

    /** Runs the program until the condition holds (at most 8 s). */
    protected void waitUntil(java.util.function.BooleanSupplier condition) {
        // Stops at 8 s of wall time without failing, so callers assert on their own afterwards.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
        }
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        // Each click runs the app for 300 ms, so the screen change or request it starts can
        // happen.
        idle(300);
    }

    /** The paths received so far that start with the prefix. */
    protected List<String> receivedUnder(String prefix) {
        // Keeps the order in which the server received the requests.
        List<String> paths = new ArrayList<>();
        for (Store.Received r : store().received()) {
            if (r.path.startsWith(prefix)) {
                paths.add(r.path);
            }
        }
        return paths;
    }
}
