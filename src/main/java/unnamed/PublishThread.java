package unnamed;

import com.melravex.bicycle.entity.record.NewFeelEntity;
import com.melravex.bicycle.view.newThings.BuildLogActivity;

/**
 * Publishes the older feel form: its pictures, if any, are made smaller first (if that fails the
 * form hears 3), then the feel is saved, which tells the form 1 or 3.
 */
public class PublishThread extends Thread {
    private final BuildLogActivity activity;

    public PublishThread(BuildLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        NewFeelEntity feel = BuildLogActivity.getEntity(activity);
        // Pictures are made smaller only when the feel has any. A false result stops the publish
        // before anything is saved.
        if (feel.getTp() != null && !feel.getTp().isEmpty() && !BuildLogActivity.compressImagesOf(activity)) {
            BuildLogActivity.getHandler(activity).sendEmptyMessage(LogMessageHandler.FAILED);
            return;
        }
        // Runs on this thread; saveRecordOf sends its own result.
        BuildLogActivity.saveRecordOf(activity);
    }
}
