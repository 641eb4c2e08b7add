/*
 * Runs the publish steps on its own thread. It turns the form's entity into JSON, stores the
 * picture list and the optional screenshot, writes the stored names into the body and posts it.
 * Publishing counts as done only when the post returns non-null. Any exception is logged and
 * counts as a failure.
 */
package unnamed;

import android.os.Handler;

import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.entity.activity.ActivityEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.newThings.BuildActActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Publishes the older activity form: the introduction's pictures and the route screenshot go to
 * the file store, then the activity, with the stored names, to the server. The handler hears
 * BuildActHandler.PUBLISHED or FAILED; an interrupted upload tells nothing.
 */
public class UploadThread extends Thread {
    private final BuildActActivity activity;

    public UploadThread(BuildActActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The handler is read once, before any network work.
        Handler handler = BuildActActivity.getHandler(activity);
        boolean published = false;
        try {
            ActivityEntity entity = activity.getActivityEntity();
            // The body is built from the entity before storing, so only the picture fields are
            // rewritten later.
            JSONObject body = new JSONObject(JsonUtils.toJson(entity));
            ArrayList<String> pictures = PictureUploader.store(entity.getHdjs().getTp());
            ArrayList<String> screenshot = new ArrayList<String>();
            // An empty screenshot field leaves the list empty, so nothing is stored and xljt is
            // sent as "".
            if (!ToastUtil.isEmpty(entity.getXljt())) {
                screenshot.add(entity.getXljt());
            }
            ArrayList<String> storedShot = PictureUploader.store(screenshot);
            // A null from either store, or an interrupt, skips the post and leaves published
            // false.
            if (pictures != null && storedShot != null && !isInterrupted()) {
                JSONObject intro = body.getJSONObject("hdjs");
                intro.put("tp", new JSONArray(pictures));
                // tpgs is the count of stored names; for example, three stored pictures give 3.
                intro.put("tpgs", pictures.size());
                body.put("xljt", storedShot.isEmpty() ? "" : storedShot.get(0));
                published = DetailRequest.post(AppConstants.SERVER_URL + "/app/activity/publishActivity.do",
                        body.toString()) != null;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // Checked again so that an interrupted thread sends no message, even after the post has
        // gone out.
        if (!isInterrupted()) {
            handler.sendEmptyMessage(published ? BuildActHandler.PUBLISHED : BuildActHandler.FAILED);
        }
    }
}
