/*
 * Applies the landmark form's location fixes and publish results to the form. It reads and writes
 * the form's state through static accessors of BuildMarkActivity. A fix only fills a position that
 * is still empty, so once a position is set, later fixes leave it alone. Both publish outcomes end
 * the upload state before telling the user.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.melravex.bicycle.entity.mark.MarkEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.newThings.BuildMarkActivity;

/**
 * The older landmark form's results, on the main thread: 0 a location fix (obj, an AMapLocation)
 * that fills the landmark's position while it has none; 1 the landmark was published (the form
 * closes with RESULT_OK); 2 publishing failed.
 */
public class MarkMessageHandler extends Handler {
    static final int LOCATION = 0;
    static final int PUBLISHED = 1;
    static final int FAILED = 2;

    private final BuildMarkActivity activity;

    public MarkMessageHandler(BuildMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages still queued after finish() are dropped, so a late fix or publish result never
        // touches a closing form.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case LOCATION:
                AMapLocation location = (AMapLocation) msg.obj;
                MarkEntity mark = BuildMarkActivity.getMarkEntity(activity);
                // The position is filled while getWz() is empty and the fix has an address. A fix
                // without an address is skipped and a later one can still fill it.
                if (mark != null && ToastUtil.isEmpty(mark.getWz()) && !ToastUtil.isEmpty(location.getAddress())) {
                    mark.setWz(location.getAddress());
                    mark.setJd(location.getLongitude());
                    mark.setWd(location.getLatitude());
                    mark.setCs(location.getCity());
                    BuildMarkActivity.getPositionView(activity).setText(location.getAddress());
                }
                break;
            case PUBLISHED:
                // The dialog and upload flag are cleared first, then the toast shows and the form
                // closes.
                endUpload();
                ToastUtil.show(activity, "发布成功");
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            case FAILED:
                // The form stays open after a failure, with its upload state cleared so the user
                // can try again.
                endUpload();
                ToastUtil.show(activity, "发布失败，请重试");
                break;
        }
    }

    /**
     * Shared by both publish outcomes: hides the loading dialog only if it exists and is showing,
     * and always clears the form's uploading flag.
     */
    private void endUpload() {
        LoadingDialog2 progress = BuildMarkActivity.getProgressDialog(activity);
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        BuildMarkActivity.setUploading(activity, false);
    }
}
