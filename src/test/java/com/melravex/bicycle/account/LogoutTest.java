/*
 * Logs a user in, opens the settings and taps the exit-login entry, then checks each thing the
 * logout ends. The server must get one logout request, autologin must be off and no chat user may
 * remain. The login screen must be alone on the stack with the account prefilled, and the device
 * list must be empty. Last, it advances the clock past the renewal window to show that no further
 * login request follows.
 */
package com.melravex.bicycle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.person.setting.SettingFragment;
import com.melravex.bicycle.view.register.LoginFragment;

import org.junit.Test;

/** Log out from the settings: server, chat and local session end; the login screen is left. */
public class LogoutTest extends AccountTestBase {

    @Test
    public void logOutFromTheSettings() {
        seedUser("13600000001", "13600000001", "secret1", "Rider");
        HomeFragment home = logIn("13600000001", "secret1");
        idle(1000);
        click(home, R.id.iv_home_setting);
        SettingFragment settings = waitFor(SettingFragment.class);
        click(settings, R.id.tv_setting_exitLogin);

        LoginFragment login = waitFor(LoginFragment.class);
        assertEquals(1, received("/app/user/logout").size());
        assertFalse(pref("autologin"));
        assertNull(com.hyphenate.chat.EMClient.getInstance().getCurrentUser());
        assertEquals(1, activity.getFragmentCount());
        assertEquals("13600000001", text(login, R.id.et_login_account));
        assertEquals(0, activity.getDeviceManager().getDevices().size());

        // Logged out, the session is no longer renewed.
        int logins = received("/app/user/login").size();
        // 26 minutes reaches past the 24–26 minute window in which LoginTest sees a renewal, so a
        // live timer would have added a login.
        idle(26 * 60 * 1000);
        assertEquals(logins, received("/app/user/login").size());
    }
}
