/*
 * Account-test helpers on top of AppTestBase: seeding accounts, typing and clicking on a
 * fragment's views, and waiting for toasts. click and the waits all pump the app through idle.
 */
package com.melravex.bicycle.account;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.AppTestBase;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.register.LoginFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.melravex.bicycle.manager.AdManager;

import org.junit.Before;

import java.lang.reflect.Field;

/**
 * Steps shared by the account tests: seeding an account on the server, logging in through the
 * login screen, typing and clicking on a shown screen, and reading what the server received.
 */
public abstract class AccountTestBase extends AppTestBase {

    /**
     * AdManager keeps the Application of its first caller in a static field, which outlives a
     * test under Robolectric; each test's program gets its own, as each start of the app does.
     */
    @Before
    public void forgetAdManager() throws Exception {
        // Looked up by name; renaming the static field makes every account test fail here with
        // NoSuchFieldException.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target sets the static field, so the next caller's Application is the one kept.
        instance.set(null, null);
    }

    /** Seeds an account as registering leaves it; a null telephone leaves the field out. */
    protected JsonObject seedUser(String account, String telephone, String password, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("account", account);
        if (telephone != null) {
            user.addProperty("telephone", telephone);
        }
        user.addProperty("password", password);
        user.addProperty("nickname", nickname);
        user.addProperty("headPhoto", "");
        user.addProperty("updateTime", 0L);
        // The object itself is inserted and returned, so tests read it afterwards for fields the
        // app's requests changed on the server.
        server.store().users.insert(user);
        return user;
    }

    /** Types the account and password on the login screen and presses log in. */
    protected void typeLogin(LoginFragment login, String account, String password) {
        type(login, com.melravex.bicycle.R.id.et_login_account, account);
        type(login, com.melravex.bicycle.R.id.et_login_password, password);
        click(login, com.melravex.bicycle.R.id.tv_login_confirmLogin);
    }

    protected void type(BaseFragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    protected void click(BaseFragment fragment, int id) {
        View view = fragment.getView().findViewById(id);
        // performClick returns false when the view has no click listener, so a dead button fails
        // the test at once. idle(0) then runs what the click posted.
        assertTrue("view not clickable: " + view, view.performClick());
        idle(0);
    }

    protected String text(BaseFragment fragment, int id) {
        return ((android.widget.TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Waits (in the app's time) until a toast with the text was shown. */
    protected void waitForToast(String text) {
        long end = System.currentTimeMillis() + 10000;
        // showedToast checks every toast shown in the test so far, not only the latest, so an
        // earlier toast with the text also passes.
        while (!ShadowToast.showedToast(text)) {
            if (System.currentTimeMillis() > end) {
                // The failure message names the latest toast to show what appeared instead.
                throw new AssertionError("no toast \"" + text + "\"; latest: " + ShadowToast.getTextOfLatestToast());
            }
            idle(100);
        }
    }

    protected boolean pref(String key) {
        // Reads the app's stored boolean for the key.
        return PrefUtil.getBoolean(RuntimeEnvironment.getApplication(), key);
    }
}
