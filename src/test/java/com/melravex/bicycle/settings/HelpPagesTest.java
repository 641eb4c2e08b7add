/*
 * Opens the common-problems page from three places (settings, help and feedback, the mine tab) and
 * the user agreement from sign-up. Every route ends in the same protocol fragment. assertPage
 * checks the fragment's title and the URL its WebView last loaded. It then fetches that URL itself
 * and expects an HTML page that contains the given text, which confirms the server serves the page
 * the screen points at.
 */
package com.melravex.bicycle.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.person.setting.HelpFeedbackFragment;
import com.melravex.bicycle.view.person.setting.SettingFragment;
import com.melravex.bicycle.view.register.LoginFragment;
import com.melravex.bicycle.view.register.ProtocolFragment;
import com.melravex.bicycle.view.register.RegisterFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Help and protocol pages: the screens that open them show the server's page in a WebView. */
public class HelpPagesTest extends SettingsTestBase {
    /**
     * The same guide URL is expected from every route in the first test.
     */
    private static final String PROBLEM_GUIDE = AppConstants.SERVER_URL + "/app/page/problemGuide.html";

    /** Checks the shown page screen: its title and the page it loads, which the server serves. */
    private ProtocolFragment assertPage(String title, String url, String pageText) throws Exception {
        // The WebView does not render here, so the loaded URL comes from its shadow and the page
        // itself is fetched directly below.
        ProtocolFragment page = waitFor(ProtocolFragment.class);
        assertEquals(title, ((TextView) page.getView().findViewById(R.id.tv_pro_title)).getText().toString());
        WebView web = page.getView().findViewById(R.id.pro_web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        // The body is decoded as UTF-8 before the text is searched; try-with-resources closes the
        // stream.
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(pageText));
        }
        return page;
    }

    @Test
    public void settingsHelpAndTheMineTabOpenTheCommonProblems() throws Exception {
        HomeFragment home = loginToHome();
        settle();
        click(home.getView().findViewById(R.id.iv_home_setting));
        SettingFragment settings = waitFor(SettingFragment.class);
        settle();
        click(settings.getView().findViewById(R.id.tv_my_problem));
        ProtocolFragment page = assertPage("常见问题", PROBLEM_GUIDE, "常见问题");
        // The page's back button returns to settings, from which the help route is taken next.
        click(page.getView().findViewById(R.id.pro_back));
        settings = waitFor(SettingFragment.class);

        click(settings.getView().findViewById(R.id.tv_help_and_feedback));
        click(waitFor(HelpFeedbackFragment.class).getView().findViewById(R.id.tv_my_problem));
        page = assertPage("常见问题", PROBLEM_GUIDE, "常见问题");
        click(page.getView().findViewById(R.id.pro_back));
        // Two backs, from help and then from settings, return to home so the mine tab can be
        // opened.
        click(waitFor(HelpFeedbackFragment.class).getView().findViewById(R.id.setting_back));
        click(waitFor(SettingFragment.class).getView().findViewById(R.id.setting_back));

        click(waitFor(HomeFragment.class).getView().findViewById(R.id.tv_main_tab_mine));
        click(waitFor(MineFragment.class).getView().findViewById(R.id.tv_my_problem));
        assertPage("常见问题", PROBLEM_GUIDE, "常见问题");
    }

    @Test
    public void signingUpShowsTheUserAgreement() throws Exception {
        // Marking the first guide as seen makes launch() reach the login screen that the next wait
        // expects.
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), "app_guide1", true);
        launch();
        click(waitFor(LoginFragment.class).getView().findViewById(R.id.tv_login_signUp));
        click(waitFor(RegisterFragment.class).getView().findViewById(R.id.reg_protocol));
        // The sign-up route uses a different title, page and text than the guide.
        assertPage("《用户协议》", AppConstants.SERVER_URL + "/app/page/appInstruction.html", "软件使用协议");
    }
}
