/*
 * Base for the app's Robolectric tests. Each test gets a fresh backend server on the port the
 * app's server URL names, launches MainActivity, and drives it by advancing the paused main looper
 * while real worker threads finish HTTP calls. idle is the single pump every waiting helper goes
 * through; waitUntil and waitFor poll a condition with it against a 10 s real-time limit. The
 * remaining helpers read what the server received and check what the screen shows.
 */
package com.melravex.bicycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.register.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/**
 * Starts the backend stand-in on the port of AppConstants.SERVER_URL and the program as Android
 * does: the Application from the manifest, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        // Only the port is taken from the URL, so app requests built from SERVER_URL reach this
        // server.
        server.start(URI.create(AppConstants.SERVER_URL).getPort());
    }

    @After
    public void stopServer() {
        // The activity is taken down first, while the server still answers. A test that destroys
        // it itself sets controller to null to avoid a second teardown.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected MainActivity launch() {
        // setup() runs create, start and resume and makes the activity visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(0);
        return activity;
    }

    /** Runs the main looper for the given time, letting worker threads post their results. */
    protected void idle(long millis) {
        // The 3 s cap counts from entry, so it includes the time idleFor takes.
        long end = System.currentTimeMillis() + 3000;
        // Advances the app's clock by millis, running every main-looper task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Results of worker threads (HTTP calls) arrive a little later.
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early instead of failing.
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end && !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the program until the condition holds; fails after 10 s. */
    protected void waitUntil(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            // Each round advances the app's clock by 50 ms, so timers in the app move on while the
            // test waits.
            idle(50);
        }
    }

    /** Waits until the fragment of the given class is the shown one on top of the stack. */
    @SuppressWarnings("unchecked")
    protected <T extends BaseFragment> T waitFor(Class<T> cls) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Fragments are looked up with their class name as tag, so this only finds fragments
            // added under that tag.
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
            // A fragment counts as shown only when it is added, not hidden, has a view, and its
            // isLoaded reports true.
            if (f != null && f.isAdded() && !f.isHidden() && f.getView() != null && ((BaseFragment) f).isLoaded()) {
                return (T) f;
            }
            idle(100);
        }
        throw new AssertionError(cls.getSimpleName() + " was not shown");
    }

    /** Starts the program past the guide and waits for the login screen. */
    protected LoginFragment startAtLogin() {
        // Setting this preference skips the first-run guide; LaunchTest shows the guide stores it
        // itself.
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), "app_guide1", true);
        launch();
        return waitFor(LoginFragment.class);
    }

    /** From the start of the program to the home screen, logged in through the login screen. */
    protected HomeFragment logIn(String account, String password) {
        LoginFragment login = startAtLogin();
        ((EditText) login.getView().findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.getView().findViewById(R.id.et_login_password)).setText(password);
        // The click is followed straight by waitFor, whose polling runs the login request and its
        // reply.
        login.getView().findViewById(R.id.tv_login_confirmLogin).performClick();
        return waitFor(HomeFragment.class);
    }

    /** Presses the back key. */
    protected void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Requests received on the path (as routed: without .do), oldest first. */
    protected List<Store.Received> received(String path) {
        List<Store.Received> found = new ArrayList<>();
        for (Store.Received r : server.store().received()) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The rows' items the list holds (its adapter's, without header and footer rows). */
    protected static int items(ListView list) {
        // A list without an adapter counts as 0. The adapter's count includes header and footer
        // rows, which are taken off.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Asserts each word stands whole on screen under root: a shown text view holds it with room for it on one line inside its padding. */
    protected static void assertShown(View root, String... words) {
        for (String word : words) {
            TextView view = textView(root, word);
            Rect shown = new Rect();
            // getGlobalVisibleRect is false when no part of the view is on screen, so a missing or
            // hidden view fails here.
            assertTrue(word + " is not shown", view != null && view.getGlobalVisibleRect(shown));
            // Example: a word measuring 120 px with side paddings of 8 and 8 needs 136 px of
            // visible width. It also needs one line height plus top and bottom padding.
            float width = view.getPaint().measureText(word) + view.getCompoundPaddingLeft() + view.getCompoundPaddingRight();
            int height = view.getLineHeight() + view.getCompoundPaddingTop() + view.getCompoundPaddingBottom();
            assertTrue(word + " needs " + width + "x" + height + " and has " + shown, shown.width() >= width && shown.height() >= height);
        }
    }

    private static TextView textView(View view, String word) {
        // Non-VISIBLE views, whether INVISIBLE or GONE, end the search along with their whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && word.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Searches depth first in child order; the first exact text match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Asserts the map keeps most of its screen and its centre, where points are placed, lies under none of the views laid over it but the marks. */
    protected static void assertCentreClear(View map, View... marks) {
        Rect area = new Rect();
        // The map must be on screen and visibly taller than half the root view.
        assertTrue(map.getGlobalVisibleRect(area) && area.height() > map.getRootView().getHeight() / 2);
        ViewGroup frame = (ViewGroup) map.getParent();
        // Only the map's siblings in its parent are checked; views elsewhere in the tree are not.
        for (int i = 0; i < frame.getChildCount(); i++) {
            View over = frame.getChildAt(i);
            Rect covered = new Rect();
            if (over != map && !Arrays.asList(marks).contains(over) && over.getGlobalVisibleRect(covered)) {
                assertFalse(covered + " covers the map's centre", covered.contains(area.centerX(), area.centerY()));
            }
        }
    }

    /** The phone's fix (location permission granted), with the city and address its service gives. */
    protected static void locatedAt(double lat, double lng, String city, String address) {
        Context context = RuntimeEnvironment.getApplication();
        // Both location permissions are granted first so the app may read the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The location gets the current time so it reads as fresh.
        fix.setTime(System.currentTimeMillis());
        // City and address ride in the location's extras bundle under the keys "city" and
        // "address".
        Bundle extras = new Bundle();
        extras.putString("address", address);
        extras.putString("city", city);
        fix.setExtras(extras);
        // The shadow LocationManager keeps this as the last location and passes it to registered
        // listeners.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }
}
