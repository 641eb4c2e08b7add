package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.version.UpgradeEntity;
import com.melravex.bicycle.view.personal.setting.UpgradeActivity;

/**
 * The upgrade screen's messages: it hears the download of the new version (Downloader, what 50)
 * from the moment it is made, and tells the download which version the screen was opened for.
 */
public class UpgradeHandler extends Handler {
    private final UpgradeActivity activity;

    public UpgradeHandler(UpgradeActivity activity) {
        this.activity = activity;
        // Registered in the constructor, so the screen hears the download under way as soon as it
        // exists.
        Downloader.getInstance().setHandler(this);
    }

    /** The version the screen was opened for. */
    UpgradeEntity getUpgrade() {
        return UpgradeActivity.getUpgradeEntity(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        UpgradeActivity.handleMessage(activity, msg);
    }
}
