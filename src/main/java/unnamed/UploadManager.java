package unnamed;

import java.util.ArrayList;

/**
 * The older version's picture uploads, for the whole app, as the upload screen reads them: the
 * queued pictures and the screen's listener. Nothing in this version queues an upload.
 */
public class UploadManager {
    private static UploadManager instance;

    /**
     * One list for the app's whole life. getItems hands out this list itself, so readers see later
     * changes.
     */
    private final ArrayList<UploadItem> items = new ArrayList<UploadItem>();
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
}
