/*
 * Shared setup and helpers for the insurance tests, built on AppTestBase's server, activity and
 * idle loop. Before each test it seeds one rider account and adds device-list and latest-location
 * routes to the server's router. It also resets process-wide stubs (InsuranceCache, PayTask,
 * WXAPIFactory) that would otherwise carry over between tests in the same JVM. Seed helpers write
 * rows into the store's tables, and UI helpers tap, type, read toasts and dialogs and answer the
 * camera. Each UI helper runs the program for a while through idle afterwards, so the next check
 * sees the result.
 */
package com.melravex.bicycle.insurance;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.AppTestBase;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.custom.dialog.LoadingDialog;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.insurance.upload.step.InsuranceCache;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Reply;
import backend.Router;
import backend.Store;
import backend.Table;

/**
 * What the insurance, claim and shop tests share: a rider with a bound device, where the rider
 * is, logging in through the login screen, the camera answering a capture, and reading dialogs
 * and toasts.
 */
public abstract class InsuranceTestBase extends AppTestBase {
    /**
     * The phone doubles as account and telephone; tests compare the forms' phone field against it.
     */
    static final String PHONE = "13800000000";
    static final String PASSWORD = "abc12345";
    static final String IMEI = "862950030001234";
    /** Where the rider is: Beijing, Tiananmen. */
    static final double LAT = 39.908823;
    static final double LNG = 116.397470;

    /**
     * Set in seedRider before each test; every table helper below reads through it.
     */
    protected Store store;
    protected int userId;

    @Before
    public void seedRider() throws Exception {
        store = server.store();
        JsonObject user = new JsonObject();
        user.addProperty("account", PHONE);
        user.addProperty("telephone", PHONE);
        user.addProperty("password", PASSWORD);
        user.addProperty("nickname", "骑手");
        user.addProperty("headPhoto", "");
        // The insert returns the row id, which later becomes the userId of every seeded device,
        // policy and claim.
        userId = store.users.insert(user);
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), "app_guide1", true);
        // The phone has its storage card in, where the photos go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Routes are added before any test launches the app, so the first device-list request is
        // already answered.
        serveOtherAreas();
        // Left over from another test in this JVM: the insurance flow's cache, the pay answers and the requests sent to WeChat.
        InsuranceCache.getInstance().clear();
        InsuranceCache.getInstance().setQrCode(null);
        PayTask.setAnswer("6001");
        WXAPIFactory.setAnswer(false, -2);
        WXAPIFactory.sentRequests().clear();
    }

    @After
    public void resetPayAnswers() {
        PayTask.setAnswer("6001");
        WXAPIFactory.setAnswer(false, -2);
        WXAPIFactory.sentRequests().clear();
    }

    /**
     * The device list (device area) and a device's latest point (trace area) that the claim and
     * insurance screens read, answered from the shared "device" and "loc" rows. Routes the areas
     * register themselves were registered first and win.
     */
    private void serveOtherAreas() throws Exception {
        // Reads the server's private router field by name; renaming that field makes every test
        // fail here with NoSuchFieldException.
        Field field = server.getClass().getDeclaredField("router");
        field.setAccessible(true);
        Router router = (Router) field.get(server);
        router.on("/app/dev/mgr/list", req -> {
            // requireUser supplies the logged-in user; only that user's devices are listed, and
            // rows without userId are skipped rather than read.
            int id = req.requireUser().get("userId").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject d : devices().where(d -> d.has("userId") && d.get("userId").getAsInt() == id)) {
                // deepCopy gives the reply its own copy, so the reply never shares objects with
                // the store's row.
                list.add(d.deepCopy());
            }
            return Reply.ok(list);
        });
        router.on("/app/dev/track/locs/latest/{devId}", req -> {
            JsonObject latest = null;
            for (JsonObject l : locs().where(l -> l.get("devId").getAsString().equals(req.param("devId")))) {
                // Using >= means that among points with the same time the one met last wins; with
                // no points the reply carries null.
                if (latest == null || l.get("time").getAsLong() >= latest.get("time").getAsLong()) {
                    latest = l;
                }
            }
            return Reply.ok(latest);
        });
    }

    protected Table devices() {
        return store.table("device", "devId");
    }

    protected Table locs() {
        return store.table("loc", "locId");
    }

    protected Table policies() {
        return store.table("policy", "policyId");
    }

    protected Table claims() {
        return store.table("claim", "claimId");
    }

    protected JsonObject config() {
        // Reads config row 1; the offer test adds and changes properties on the object returned.
        return store.table("policyconfig", "configId").get(1);
    }

    /** A device bound to the rider. */
    protected int seedDevice(String imei, String name, String brand) {
        JsonObject d = new JsonObject();
        d.addProperty("imei", imei);
        d.addProperty("name", name);
        d.addProperty("brand", brand);
        d.addProperty("version", 4);
        d.addProperty("userId", userId);
        return devices().insert(d);
    }

    /** The device's located point, reported the given time ago. */
    protected void seedLoc(int devId, double lat, double lng, long agoMillis) {
        JsonObject l = new JsonObject();
        l.addProperty("devId", devId);
        l.addProperty("lat", lat);
        l.addProperty("lng", lng);
        l.addProperty("speed", 0);
        l.addProperty("direct", 0);
        l.addProperty("time", System.currentTimeMillis() - agoMillis);
        locs().insert(l);
    }

    /** A bought policy of the device, in effect since yesterday, valued at value, premium premium. */
    protected int seedBoughtPolicy(int devId, double value, double premium) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("deviceId", devId);
        JsonObject d = devices().get(devId);
        p.add("deviceImei", d.get("imei"));
        p.add("deviceName", d.get("name"));
        p.addProperty("type", 0);
        p.addProperty("username", "张三");
        p.addProperty("gender", 0);
        p.addProperty("telephone", PHONE);
        p.addProperty("idCode", "110101199001011234");
        p.addProperty("idForeImg", store.putFile(new byte[]{1}, "image/jpeg", ".jpg"));
        p.addProperty("idBackImg", store.putFile(new byte[]{2}, "image/jpeg", ".jpg"));
        p.addProperty("address", "北京市东城区东长安街1号院");
        p.add("bicycleBrand", d.get("brand"));
        p.addProperty("bicycleModel", "RX-3");
        p.addProperty("bicycleFrame", "WT123456");
        p.addProperty("bicycleType", 0);
        p.addProperty("bicyclePrice", 3000);
        p.addProperty("holderInfoReviewStatus", 1);
        p.addProperty("bicycleImgReviewStatus", 1);
        p.addProperty("evaStatus", 1);
        p.addProperty("finalEvaStatus", 1);
        p.addProperty("finalEvaValue", value);
        p.addProperty("financedValue", premium);
        p.addProperty("financed", 1);
        long now = System.currentTimeMillis();
        // Paid two days ago, in effect since one day ago and ending 364 days from now, so the
        // policy is current when the test runs.
        p.addProperty("payTime", now - 2 * 86400000L);
        p.addProperty("startTime", now - 86400000L);
        p.addProperty("endTime", now + 364 * 86400000L);
        int id = policies().insert(p);
        // The number is the row id padded to six digits after a fixed prefix, so id 7 ends in
        // 000007; it is added after insert because the id is known only then.
        p.addProperty("policyNO", "XH2024" + String.format("%06d", id));
        return id;
    }

    /** Where the phone says the rider is, with an address as the location service gives one. */
    protected void placeRider(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission and an enabled GPS provider are both needed before the simulated fix
        // counts as a current location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp is set from the clock now, so the fix is dated to the moment
        // it is simulated.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The address parts ride in the fix's extras, the Bundle the app reads them from.
        Bundle address = new Bundle();
        address.putString("address", "北京市东城区东长安街");
        address.putString("province", "北京市");
        address.putString("city", "北京市");
        address.putString("district", "东城区");
        address.putString("street", "东长安街");
        fix.setExtras(address);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Starts the program and logs in through the login screen; the home screen shows. */
    protected HomeFragment launchAndLogIn() {
        HomeFragment home = logIn(PHONE, PASSWORD);
        // Lets the home screen finish its first loading before the test taps anything.
        idle(300);
        return home;
    }

    /** Runs the program until the condition holds; fails after ten seconds. */
    protected void await(String what, BooleanSupplier condition) {
        // The limit is wall-clock time, while each idle(50) lets 50 ms of program time pass, so
        // timers due later still fire.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(50);
        }
    }

    /** As await, but the program's clock stands still: only what is due now runs. */
    protected void awaitNow(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idle(0) runs only tasks already due, so a condition waiting on a timer never holds
            // and times out after ten wall-clock seconds.
            idle(0);
        }
    }

    /** Runs the program until the view shows the text. */
    protected void awaitText(View root, int id, String expected) {
        // The expected text also names the wait in the timeout message.
        await(expected, () -> expected.equals(text(root, id)));
    }

    protected void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected void click(View root, int id) {
        View view = root.findViewById(id);
        // performClick returns false when no click listener is set, so this fails on a view that
        // does nothing.
        assertNotNull("no view " + id, view);
        assertTrue(view.performClick());
        idle(100);
    }

    /** Taps the list's row at position as the user would. */
    protected void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // performItemClick sends the tap to the list's item listener with the row's position and
        // id, as a real tap would.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle(100);
    }

    /** The texts of every row of the list, whether on screen or not, one row a line. */
    protected String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Null rows are skipped; newlines inside a row become spaces, so each row makes one
            // line.
            if (row != null) {
                all.append(texts(row).replace('\n', ' ')).append('\n');
            }
        }
        return all.toString();
    }

    protected String text(View root, int id) {
        // Fails with a ClassCastException when the id belongs to a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a toast with the text was shown since the test began. */
    protected boolean toastShown(String text) {
        // Counts every toast since the test began or since the last ShadowToast.reset, not only
        // the latest one.
        return ShadowToast.showedToast(text);
    }

    /** The latest dialog still showing, loading circles aside; null when none is. */
    protected Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards, skipping dismissed ones and
        // LoadingDialog, so a loading circle shown over a dialog does not hide it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && !(dialog instanceof LoadingDialog)) {
                return dialog;
            }
        }
        return null;
    }

    /** Every text the showing dialog shows, joined. */
    protected String dialogText() {
        Dialog dialog = dialog();
        assertNotNull("no dialog is showing", dialog);
        StringBuilder all = new StringBuilder();
        // Only visible views are read, as collectTexts skips hidden subtrees.
        collectTexts(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    /** The first photo retaken shows the shooting tip once; its confirm opens the picker. */
    protected void confirmShootingTip() {
        assertTrue(dialogText(), dialogText().contains("拍照提示"));
        clickInDialog("确定");
    }

    /** Taps the view of the showing dialog that shows the text. */
    protected void clickInDialog(String label) {
        Dialog dialog = dialog();
        assertNotNull("no dialog is showing", dialog);
        View view = findText(dialog.getWindow().getDecorView(), label);
        // The failure message lists the dialog's texts, so a wrong label shows what was there.
        assertNotNull("no " + label + " in the dialog: " + dialogText(), view);
        view.performClick();
        idle(100);
    }

    protected View findText(View root, String label) {
        // Visibility is checked only on the matching view itself, and the text is trimmed, so a
        // label padded with spaces still matches.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && label.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every visible text of the view, joined. */
    protected String texts(View root) {
        StringBuilder all = new StringBuilder();
        collectTexts(root, all);
        return all.toString();
    }

    private static void collectTexts(View v, StringBuilder all) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            all.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), all);
            }
        }
    }

    /**
     * The camera answers the capture the app asked for: a photo is written where the app said and
     * RESULT_OK comes back.
     */
    protected void takePhoto() throws IOException {
        ShadowActivity shadow = shadowOf(activity);
        // Fails when the app started no activity for a result; callers wait for one first.
        Intent capture = shadow.peekNextStartedActivityForResult().intent;
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        // Removes the request from the queue, so the next peek sees only later requests.
        shadow.getNextStartedActivityForResult();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app gets the photo from the file behind EXTRA_OUTPUT, so the result below carries no
        // data intent.
        writeJpeg(new File(output.getPath()));
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        idle(300);
    }

    static void writeJpeg(File file) throws IOException {
        // The app's target directory may not exist yet, so it is created first.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The requests the server received on paths starting with the prefix, in order. */
    protected List<Store.Received> receivedUnder(String prefix) {
        List<Store.Received> found = new ArrayList<>();
        for (Store.Received r : store.received()) {
            // Matching by prefix means "/app/policy/alipay" also matches
            // "/app/policy/alipay/notify".
            if (r.path.startsWith(prefix)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The fragment of the class, if it is on the host's stack. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T find(Class<T> cls) {
        // Fragments are looked up by the tag they were added under, which must be the class's full
        // name; null when that fragment is not on the stack.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }
}
