package unnamed;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.util.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The older version's picture uploads, for the whole app: each picture queued is sent to the
 * file store (the multipart upload), one after the other on a worker thread; its item keeps how
 * far it is and the stored name. The listener hears each item that changes.
 */
public class UploadManager {
    private static UploadManager instance;

    private final ArrayList<UploadItem> items = new ArrayList<UploadItem>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile UploadListener listener;

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /** The pictures queued so far, in order (the list itself; changed on the main thread only). */
    public ArrayList<UploadItem> getItems() {
        return items;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /** Queues the picture file for upload. */
    public UploadItem upload(String path) {
        final UploadItem item = new UploadItem(path);
        items.add(item);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                send(item);
            }
        });
        return item;
    }

    private void send(UploadItem item) {
        change(item, UploadItem.SENDING);
        try {
            String body = HttpUtil.upload(new TaskEntity(), AppConstants.MULTI_UPLOAD_URL, new String[] {item.getPath()});
            JSONObject reply = new JSONObject(body);
            JSONArray names = reply.optJSONArray("result");
            if (reply.optBoolean("success") && names != null && names.length() == 1) {
                item.setName(names.getString(0));
                change(item, UploadItem.SENT);
                return;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        change(item, UploadItem.FAILED);
    }

    private void change(UploadItem item, int state) {
        item.setState(state);
        UploadListener current = listener;
        if (current != null) {
            current.onStateChanged(item);
        }
    }
}
