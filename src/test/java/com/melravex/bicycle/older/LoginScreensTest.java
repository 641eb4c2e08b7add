/*
 * Drives the login-area screens through Robolectric and checks where each one leads. nextStarted
 * reads the intent a screen launched, and the server store's rows and received paths show what
 * reached the backend. Preferences set by one screen steer the next start: the guide's "appGuide"
 * flag sends a later start straight to the login, and "autologin" sends it on to the main screen.
 * A third-party answer set in one test is cleared after each test, so the cancelled-login case
 * sees none.
 */
package com.melravex.bicycle.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.login.GuideActivity;
import com.melravex.bicycle.view.login.LogoActivity;
import com.melravex.bicycle.view.login.RegActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.PrefsHelper;

/**
 * The older start, guide and login screens: the start goes to the guide on a first run and to
 * the login after it; an account registered or logged in there (or a QQ account) becomes the
 * program's signed-in user and the main screen opens.
 */
public class LoginScreensTest extends OlderScreenTestBase {

    /**
     * Runs after every test so the answer set by aQqAccountLogsInAsANewUserOnce cannot leak into a
     * later test; aCancelledThirdPartyLoginIsTold depends on there being no answer.
     */
    @After
    public void noThirdPartyUser() {
        UMSocialService.setAnswer(null, null, null);
    }

    @Test
    public void firstRunGoesFromTheStartThroughTheGuideToTheLogin() {
        LogoActivity logo = start(LogoActivity.class);
        Intent guide = nextStarted(logo);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The start screen finishes itself once it hands over, so Back cannot return to it.
        assertTrue(logo.isFinishing());

        GuideActivity guideScreen = start(GuideActivity.class, guide);
        ViewPager pages = (ViewPager) guideScreen.findViewById(R.id.vp_guide_viewPager);
        // Index 3 is the fourth page, and the dots row is checked at the same index, so pages and
        // dots must stay in step.
        pages.setCurrentItem(3);
        idle(0);
        assertTrue(((android.view.ViewGroup) guideScreen.findViewById(R.id.ll_guide_dots)).getChildAt(3).isSelected());
        android.view.View close = null;
        // A ViewPager also keeps neighbouring pages as children, so every child is searched and
        // only a visible close button is kept; if several were visible, the last one found wins.
        for (int i = 0; i < pages.getChildCount(); i++) {
            android.view.View button = pages.getChildAt(i).findViewById(R.id.tv_guide_close);
            if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                close = button;
            }
        }
        assertNotNull(close);
        close.performClick();

        Intent login = nextStarted(guideScreen);
        assertEquals(RegActivity.class.getName(), login.getComponent().getClassName());
        // On this path the login is opened with isLoadAnim true. The guide also leaves "appGuide"
        // set, which is what lets the next start skip the guide.
        assertTrue(login.getBooleanExtra("isLoadAnim", false));
        assertTrue(PrefsHelper.getBoolean(app(), "appGuide"));
    }

    @Test
    public void afterTheGuideTheStartGoesToTheLoginOrToTheMainScreenOfAUserWhoStaysLoggedIn() {
        // With "appGuide" already set the start goes to the login; only after "autologin" is also
        // set does it go to MainActivity.
        PrefsHelper.putBoolean(app(), "appGuide", true);
        LogoActivity logo = start(LogoActivity.class);
        assertEquals(RegActivity.class.getName(), nextStarted(logo).getComponent().getClassName());

        PrefUtil.putBoolean(app(), "autologin", true);
        logo = start(LogoActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(logo).getComponent().getClassName());
    }

    @Test
    public void aRegisteredAccountIsLoggedInAsTheProgramsUser() {
        RegActivity screen = start(RegActivity.class);
        type(screen, R.id.et_regAndLogin_nickname, "老骑");
        type(screen, R.id.et_regAndLogin_account, "rider@example.com");
        type(screen, R.id.et_regAndLogin_pwd, "secret1");
        // Publishing in register mode must send both registerByEmail and login, as checked below;
        // the user row is then looked up by account to compare its userId with the signed-in id.
        screen.findViewById(R.id.tv_regAndLogin_publish).performClick();

        Intent main = nextStarted(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        JsonObject user = server.store().userByAccount("rider@example.com");
        assertEquals("老骑", user.get("nickname").getAsString());
        // The expected id is read from the store, so the check holds whatever id the server
        // assigns.
        assertEquals(user.get("userId").getAsInt(), AccountManager.getInstance().getAccountId());
        assertEquals("rider@example.com", ApplicationData.instance.getAccount());
        assertEquals("老骑", ApplicationData.instance.getNickname());
        assertEquals("老骑", ApplicationData.instance.getUserInfo().getNc());
        assertTrue(PrefUtil.getBoolean(app(), "autologin"));
        assertTrue(receivedPaths().contains("/app/user/registerByEmail"));
        assertTrue(receivedPaths().contains("/app/user/login"));
    }

    @Test
    public void theLoginChecksTheAccountAndShowsTheServersRefusal() {
        seedUser("known@example.com", "secret1", "骑友");
        RegActivity screen = start(RegActivity.class);
        // The screen opens in register mode; this tap switches it to login mode, and the later tap
        // on the same view switches it back.
        screen.findViewById(R.id.tv_regAndLogin_switchPrompt).performClick();

        type(screen, R.id.et_regAndLogin_account, "not-an-email");
        type(screen, R.id.et_regAndLogin_pwd, "secret1");
        screen.findViewById(R.id.tv_regAndLogin_publish).performClick();
        // A malformed account is refused on the device: the toast appears at once and no login
        // request is sent.
        assertEquals("请输入有效的账号", ShadowToast.getTextOfLatestToast());
        assertFalse(receivedPaths().contains("/app/user/login"));

        type(screen, R.id.et_regAndLogin_account, "known@example.com");
        type(screen, R.id.et_regAndLogin_pwd, "wrong12");
        screen.findViewById(R.id.tv_regAndLogin_publish).performClick();
        // A wrong password does reach the server, so the refusal arrives asynchronously and is
        // polled for.
        waitUntil("the refusal", () -> "账号密码错误".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.tv_regAndLogin_switchPrompt).performClick();
        type(screen, R.id.et_regAndLogin_nickname, "又一个");
        type(screen, R.id.et_regAndLogin_account, "known@example.com");
        type(screen, R.id.et_regAndLogin_pwd, "secret1");
        screen.findViewById(R.id.tv_regAndLogin_publish).performClick();
        // The server refuses to register an account that is already in the store, and the screen
        // stays open.
        waitUntil("the refusal", () -> "此账号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aQqAccountLogsInAsANewUserOnce() {
        // The first login with this third-party id must create exactly one user row that has
        // thirdUid; the second login below must reuse that row.
        UMSocialService.setAnswer("qq-openid-0123456789abcdef0123", "QQ骑友", "http://qq.example/head.png");
        RegActivity screen = start(RegActivity.class);
        screen.findViewById(R.id.reg_login_qq).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        JsonObject user = server.store().users.first(u -> u.has("thirdUid"));
        // thirdType "1" and the "thirdLogin" preference 1 mark the account as coming from this
        // button, and the picture URL is kept under "thirdImage".
        assertEquals("1", user.get("thirdType").getAsString());
        assertEquals("QQ骑友", user.get("nickname").getAsString());
        assertEquals(user.get("account").getAsString(), ApplicationData.instance.getAccount());
        assertEquals(1, PrefsHelper.getInt(app(), "thirdLogin"));
        assertEquals("http://qq.example/head.png", PrefsHelper.getString(app(), "thirdImage"));

        RegActivity again = start(RegActivity.class);
        again.findViewById(R.id.reg_login_qq).performClick();
        // Waiting for the started screen means the row count is read only after the second login
        // has finished.
        nextStarted(again);
        assertEquals(1, server.store().users.where(u -> u.has("thirdUid")).size());
    }

    @Test
    public void aCancelledThirdPartyLoginIsTold() {
        RegActivity screen = start(RegActivity.class);
        // With no answer set, the authorization counts as cancelled: a toast is shown and no
        // thirdLogin request is sent.
        screen.findViewById(R.id.reg_login_wb).performClick();
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(receivedPaths().contains("/app/user/thirdLogin"));
    }

    /**
     * Replaces the field's whole text, so a second call on the same screen overwrites the earlier
     * entry.
     */
    private static void type(RegActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }
}
