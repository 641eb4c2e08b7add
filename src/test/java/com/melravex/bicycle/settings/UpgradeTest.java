/*
 * Checks the upgrade path end to end against the test server. offerVersion puts an APK into the
 * server's file store and adds a version row pointing at it. signatures sets the installed app's
 * signature and what the package manager reports for the downloaded file. The manual path goes
 * Home, settings, About, update, while the forced one shows on Home right after login. The tests
 * then follow the dialog and the download into the file DebugLog.getFile names, ending in either
 * the installer intent or a failure notification.
 */
package com.melravex.bicycle.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DebugLog;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.person.setting.AboutFragment;
import com.melravex.bicycle.view.person.setting.SettingFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Upgrade: the manual check of the About screen and the silent one on Home; the dialog, the
 * download of the APK the server holds, the signature check and the installer.
 */
public class UpgradeTest extends SettingsTestBase {
    /**
     * The installed app's signature; in these tests an APK with the same one reaches the installer
     * and one with another does not.
     */
    private static final Signature APP_SIGNATURE = new Signature("a1b2c3d4");

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts an APK into the server's file store and offers it as a version. */
    private String offerVersion(String versionName, int force, long forceUpgradeTime, byte[] apk) {
        String name = server.store().putFile(apk, "application/vnd.android.package-archive", ".apk");
        JsonObject version = new JsonObject();
        version.addProperty("versionName", versionName);
        version.addProperty("description", "修复了已知问题");
        version.addProperty("isForceUpgrade", force);
        version.addProperty("forceUpgradeTime", forceUpgradeTime);
        // The file store's upload base plus the stored name, so the download fetches the same
        // bytes.
        version.addProperty("uploadUrl", AppConstants.TFS_UPLOAD_URL + name);
        version.addProperty("versionSize", apk.length);
        server.store().table("version", "versionId").insert(version);
        return name;
    }

    /** The app as installed, and the downloaded APK as the package manager reads it. */
    private void signatures(String apkName, Signature apkSignature) {
        PackageManager pm = app().getPackageManager();
        // Changes the app's own package info in place so that the running app reports
        // APP_SIGNATURE.
        shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[]{APP_SIGNATURE};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app().getPackageName();
        archive.signatures = new Signature[]{apkSignature};
        // Registered under the absolute path the download is written to, so it applies only to a
        // file at that path.
        shadowOf(pm).setPackageArchiveInfo(new DebugLog(app()).getFile(apkName).getAbsolutePath(), archive);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private AboutFragment openAbout() {
        HomeFragment home = loginToHome();
        // Settles after login and after opening settings so that their requests are back before
        // the next click.
        settle();
        click(home.getView().findViewById(R.id.iv_home_setting));
        SettingFragment settings = waitFor(SettingFragment.class);
        settle();
        click(settings.getView().findViewById(R.id.tv_setting_aboutApp));
        return waitFor(AboutFragment.class);
    }

    @Test
    public void theAboutScreenFindsANewVersionDownloadsItAndOpensTheInstaller() throws Exception {
        AboutFragment about = openAbout();
        // The installed versionName is 2.3.7, so 2.4.0 counts as newer.
        assertEquals("版本:2.3.7", ((TextView) about.getView().findViewById(R.id.tv_about_appEdition)).getText().toString());
        click(about.getView().findViewById(R.id.tv_about_update));
        // No version row yet, so the check reports the app as current.
        assertEquals("当前已经是最新版本~", latestToast());

        byte[] apk = new byte[5000];
        // 5000 bytes of a 0 to 255 pattern repeated, so the download can be compared byte for
        // byte.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        String name = offerVersion("2.4.0", 0, 0, apk);
        signatures(name, APP_SIGNATURE);
        click(about.getView().findViewById(R.id.tv_about_update));
        Dialog dialog = latestDialog();
        assertEquals("版本更新 2.4.0", text(dialog, R.id.cv_dialog_title));
        assertEquals("修复了已知问题", text(dialog, R.id.cv_dialog_message));
        dialog.findViewById(R.id.cv_dialog_confirm).performClick();

        File downloaded = new DebugLog(app()).getFile(name);
        // The download runs in the background, so the test waits for the installer to be started.
        waitUntil("the installer is opened", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer's data path is the downloaded file, whose bytes must equal the offered
        // APK.
        assertEquals(downloaded.getAbsolutePath(), installer.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void aForcedUpgradeIsOfferedOnHomeAForeignApkIsNotInstalledAndAfterTheDeadlineCancelQuits() {
        // A forced upgrade with a deadline still to come, signed by someone else.
        long deadline = System.currentTimeMillis() + 86_400_000L;
        // isForceUpgrade 1, with a deadline one day ahead.
        String name = offerVersion("3.0.0", 1, deadline, new byte[]{1, 2, 3});
        // A signature other than the app's, so the downloaded file fails the check.
        signatures(name, new Signature("ffee"));
        HomeFragment home = loginToHome();
        // The forced title ends in a space as the app builds it, so the match includes it.
        waitUntil("the upgrade dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && "强制升级 ".equals(text(latestDialog(), R.id.cv_dialog_title)));
        Dialog dialog = latestDialog();
        // Before the deadline the message names it, formatted with DATE_FORMAT.
        assertEquals("修复了已知问题\n\n注意:系统更新，请在" + DateUtils.formatMillis(DateUtils.DATE_FORMAT, deadline)
                + "之前更新版本，否则APP将无法使用!", text(dialog, R.id.cv_dialog_message));
        dialog.findViewById(R.id.cv_dialog_confirm).performClick();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the failure is notified", () -> {
            // The failure appears as notification 1111 and no installer is started.
            Notification n = shadowOf(manager).getNotification(1111);
            return n != null && "下载失败".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Once the deadline has passed, cancelling the upgrade closes the app.
        server.store().table("version", "versionId").all().get(0).addProperty("forceUpgradeTime", System.currentTimeMillis() - 1000);
        click(home.getView().findViewById(R.id.iv_home_setting));
        click(waitFor(SettingFragment.class).getView().findViewById(R.id.tv_setting_aboutApp));
        click(waitFor(AboutFragment.class).getView().findViewById(R.id.tv_about_update));
        dialog = latestDialog();
        // Past the deadline the message asks for an update at once.
        assertEquals("修复了已知问题\n\n注意:系统更新，请立即更新版本，否则APP将无法使用!", text(dialog, R.id.cv_dialog_message));
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.cv_dialog_cancel).performClick();
        // Cancel now finishes the activity, closing the app.
        assertTrue(activity.isFinishing());
    }
}
