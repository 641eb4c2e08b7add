package unnamed;

import android.os.Handler;

import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.entity.mark.MarkEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.view.newThings.BuildMarkActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Publishes the older landmark form: its pictures go to the file store, then the landmark, with
 * the stored names, to the server. The form's handler hears 1 (published) or 2 (failed); an
 * interrupted upload tells nothing.
 */
public class MarkPublishThread extends Thread {
    private final BuildMarkActivity activity;

    public MarkPublishThread(BuildMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Handler handler = BuildMarkActivity.getHandler(activity);
        boolean published = false;
        try {
            MarkEntity mark = BuildMarkActivity.getMarkEntity(activity);
            // The landmark becomes JSON before the upload. Its tp is then replaced by the names
            // the store returns.
            JSONObject body = new JSONObject(JsonUtils.toJson(mark));
            ArrayList<String> pictures = PictureUploader.store(mark.getTp());
            // If the store returns null, nothing is posted and the handler hears 2.
            if (pictures != null && !isInterrupted()) {
                body.put("tp", new JSONArray(pictures));
                published = DetailRequest.post(AppConstants.SERVER_URL + "/app/mark/publishMark.do", body.toString()) != null;
            }
        } catch (Exception e) {
            // Any exception (JSON, upload or post) is only logged; published stays false, so the
            // handler hears 2.
            ErrorLogger.log(e);
        }
        // An interrupted thread sends no message at all, not even 2.
        if (!isInterrupted()) {
            handler.sendEmptyMessage(published ? MarkMessageHandler.PUBLISHED : MarkMessageHandler.FAILED);
        }
    }
}
