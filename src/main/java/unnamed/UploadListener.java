package unnamed;

import com.melravex.bicycle.model.upload.UploadStateActivity;

/**
 * The older upload screen's listener on the uploads; nothing in this version changes one.
 */
public class UploadListener {
    private final UploadStateActivity activity;

    /**
     * Only keeps the screen; it changes no upload.
     */
    public UploadListener(UploadStateActivity activity) {
        this.activity = activity;
    }
}
