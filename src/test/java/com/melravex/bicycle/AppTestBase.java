package com.melravex.bicycle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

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
        server.start(URI.create(AppConstants.SERVER_URL).getPort());
    }

    @After
    public void stopServer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(0);
        return activity;
    }

    /** Runs the main looper for the given time, letting worker threads post their results. */
    protected void idle(long millis) {
        long end = System.currentTimeMillis() + 3000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Results of worker threads (HTTP calls) arrive a little later.
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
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
            idle(50);
        }
    }

    /** Waits until the fragment of the given class is the shown one on top of the stack. */
    @SuppressWarnings("unchecked")
    protected <T extends BaseFragment> T waitFor(Class<T> cls) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
            if (f != null && f.isAdded() && !f.isHidden() && f.getView() != null && ((BaseFragment) f).isLoaded()) {
                return (T) f;
            }
            idle(100);
        }
        throw new AssertionError(cls.getSimpleName() + " was not shown");
    }

    /** Starts the program past the guide and waits for the login screen. */
    protected LoginFragment startAtLogin() {
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), "app_guide1", true);
        launch();
        return waitFor(LoginFragment.class);
    }

    /** From the start of the program to the home screen, logged in through the login screen. */
    protected HomeFragment logIn(String account, String password) {
        LoginFragment login = startAtLogin();
        ((EditText) login.getView().findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.getView().findViewById(R.id.et_login_password)).setText(password);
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
}
