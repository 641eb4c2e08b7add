/*
 * Follows the start of the app through SplashFragment. With no guide preference stored, the guide
 * pages come first. Otherwise an ad from the server is shown over the splash and either skipped or
 * left to count down, leading to login or, with autologin, straight home. seedAd puts a small PNG
 * and an ad row in the server store; awaitStoredAd and awaitAd wait for AdManager to fetch it and
 * for the splash to show it.
 */
package com.melravex.bicycle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.custom.CustomAdView;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.register.GuideFragment;
import com.melravex.bicycle.view.register.LoginFragment;
import com.melravex.bicycle.view.register.SplashFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Launch: the splash, the guide on a first run, the start-up ad, then login or home. */
public class LaunchTest extends AccountTestBase {

    @Test
    public void firstRunGuidePagesLeadToLogin() {
        launch();
        // The guide is shown because no preference was stored, and showing it stores app_guide1 at
        // once.
        GuideFragment guide = waitFor(GuideFragment.class);
        assertTrue(pref("app_guide1"));
        ViewPager pager = (ViewPager) guide.getView().findViewById(R.id.vp_guide_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The indicator highlights the page shown: the first at start, then the last.
        ViewGroup dots = (ViewGroup) guide.getView().findViewById(R.id.ll_guide_dots);
        assertTrue("the first page's dot is not highlighted", dots.getChildAt(0).isSelected());
        assertFalse(dots.getChildAt(2).isSelected());
        // false skips the smooth scroll, so page 2 is current at once; idle(0) runs what the page
        // change posted.
        pager.setCurrentItem(2, false);
        idle(0);
        assertFalse(dots.getChildAt(0).isSelected());
        assertTrue("the last page's dot is not highlighted", dots.getChildAt(2).isSelected());
        // The last page carries the enter button.
        View enter = null;
        // Checks the pager's attached pages: a RelativeLayout with exactly one child is taken as
        // the last page, and that child as the enter button. If several matched, the last one
        // found would be kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof RelativeLayout && ((RelativeLayout) page).getChildCount() == 1) {
                enter = ((RelativeLayout) page).getChildAt(0);
            }
        }
        assertTrue(enter instanceof ImageView);
        assertTrue(enter.performClick());
        waitFor(LoginFragment.class);
    }

    @Test
    public void theAdIsShownAndSkippedToLogin() throws Exception {
        String picture = seedAd();
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), "app_guide1", true);
        launch();
        SplashFragment splash = waitFor(SplashFragment.class);
        // The logo spins while the splash waits.
        assertTrue(splash.getView().findViewById(R.id.iv_logo_circle).getAnimation() instanceof RotateAnimation);
        awaitStoredAd(picture);
        CustomAdView ad = awaitAd();
        // Skipping goes straight to login without waiting for the count.
        assertTrue(ad.findViewById(R.id.cv_ad_skip).performClick());
        waitFor(LoginFragment.class);
        // The ad was asked for once.
        assertEquals(1, received("/app/system/queryAd").size());
    }

    /**
     * A second start with autologin set skips the login screen: the ad counts down by itself into
     * the home screen, and the app logs in again with the stored account.
     */
    @Test
    public void restartWithAutoLoginGoesHomeAfterTheAdAndRenewsTheSession() throws Exception {
        seedUser("13800000002", "13800000002", "secret2", "Second");
        logIn("13800000002", "secret2");
        // The ad is seeded after the first login, so only the restart fetches it.
        String picture = seedAd();
        idle(1000);
        // The first run is torn down and controller nulled, so stopServer does not destroy it
        // again and launch builds a fresh activity.
        controller.pause().stop().destroy();
        controller = null;

        // Counts the logins made before the restart; the restart's own login is the request at
        // this index.
        int loginsBefore = received("/app/user/login").size();
        launch();
        awaitStoredAd(picture);
        CustomAdView ad = awaitAd();
        // The skip button counts down seconds: 3 at first, 2 after one second of app time.
        assertEquals(getString(R.string.cv_skip) + " 3", textOf(ad));
        idle(1000);
        assertEquals(getString(R.string.cv_skip) + " 2", textOf(ad));
        // Two more seconds run the count out, and the splash moves on by itself.
        idle(2000);
        waitFor(HomeFragment.class);
        // No login fragment was ever added, so the login screen was skipped.
        assertNoFragment(LoginFragment.class);
        idle(1000);
        assertTrue(received("/app/user/login").size() > loginsBefore);
        // get(loginsBefore) is the first login after the restart, since received lists the oldest
        // first; its body carries the stored account.
        assertTrue(received("/app/user/login").get(loginsBefore).body.contains("\"account\":\"13800000002\""));
    }

    private String seedAd() throws Exception {
        // An 8x8 PNG is enough for an ad image. The store names the file, and the ad row points to
        // it by that name.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String name = server.store().putFile(png.toByteArray(), "image/png", ".png");
        JsonObject ad = new JsonObject();
        ad.addProperty("image", name);
        server.store().table("ad", "adId").insert(ad);
        return name;
    }

    /** AdManager asks on its own thread; waits (real time) until the picture name is stored. */
    private void awaitStoredAd(String picture) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 5000;
        // Sleeps in real time without running the main looper, since the name is written by
        // AdManager's thread, not by main-looper tasks.
        while (!picture.equals(PrefUtil.getString(app, "SP_KEY_AD_IMAGE_TFS")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(picture, PrefUtil.getString(app, "SP_KEY_AD_IMAGE_TFS"));
    }

    private CustomAdView awaitAd() {
        SplashFragment splash = (SplashFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SplashFragment.class.getName());
        assertNotNull(splash);
        CustomAdView ad = (CustomAdView) splash.getView().findViewById(R.id.ad_view);
        long end = System.currentTimeMillis() + 10000;
        // Waits until the skip button is visible; by then the splash's logo must be INVISIBLE.
        while (ad.findViewById(R.id.cv_ad_skip).getVisibility() != View.VISIBLE) {
            assertTrue("the ad was not shown", System.currentTimeMillis() < end);
            idle(100);
        }
        assertEquals(View.INVISIBLE, splash.getView().findViewById(R.id.rl_logo).getVisibility());
        return ad;
    }

    private String textOf(ViewGroup ad) {
        return ((android.widget.TextView) ad.findViewById(R.id.cv_ad_skip)).getText().toString();
    }

    private String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void assertNoFragment(Class<?> cls) {
        // A null result from the tag lookup means the fragment was never added or was removed.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }
}
