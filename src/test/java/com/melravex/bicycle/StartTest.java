package com.melravex.bicycle;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melravex.bicycle.model.BicycleApplication;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.register.GuideFragment;
import com.melravex.bicycle.view.register.LoginFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The program starts from the manifest: the splash goes on to the guide on a first run, and to
 * the login screen once the guide was seen.
 */
public class StartTest extends AppTestBase {
    @Test
    public void firstRunShowsTheGuide() {
        // The Application comes from the manifest, so launch goes through the app's own setup.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BicycleApplication);
        launch();
        waitFor(GuideFragment.class);
    }

    @Test
    public void afterTheGuideTheSplashGoesToLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // This marks the guide as seen before launch, so the splash goes on to login instead of
        // the guide.
        PrefUtil.putBoolean(context, "app_guide1", true);
        launch();
        waitFor(LoginFragment.class);
    }
}
