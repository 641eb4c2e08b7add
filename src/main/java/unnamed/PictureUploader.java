package unnamed;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.util.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends the pictures of an older form to the file store before the form is published: the
 * pictures that are files on the phone go in one upload, in order; the others are names the store
 * gave before (a draft) and stay as they are. Runs on the caller's (worker) thread.
 */
class PictureUploader {

    /** The store's names of the pictures, in order; null when the upload failed. */
    static ArrayList<String> store(ArrayList<String> pictures) {
        ArrayList<String> names = new ArrayList<String>();
        // Null or no pictures gives an empty list, not null, and nothing is uploaded.
        if (pictures == null || pictures.isEmpty()) {
            return names;
        }
        ArrayList<String> files = new ArrayList<String>();
        for (String picture : pictures) {
            // The same isFile test is used when the names are put together below, so files and
            // stored names pair up in order.
            if (new File(picture).isFile()) {
                files.add(picture);
            }
        }
        ArrayList<String> stored = new ArrayList<String>();
        if (!files.isEmpty()) {
            try {
                String body = HttpUtil.upload(new TaskEntity(), AppConstants.MULTI_UPLOAD_URL,
                        files.toArray(new String[files.size()]));
                JSONObject reply = new JSONObject(body);
                JSONArray result = reply.optJSONArray("result");
                // There must be exactly one name per file. Otherwise the pairing by order would go
                // wrong, so the whole upload counts as failed.
                if (!reply.optBoolean("success") || result == null || result.length() != files.size()) {
                    return null;
                }
                for (int i = 0; i < result.length(); i++) {
                    stored.add(result.getString(i));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }
        }
        int next = 0;
        for (String picture : pictures) {
            // For example, [a.jpg (file), "x1", b.jpg (file)] uploads a.jpg and b.jpg, gets [s1,
            // s2], and returns [s1, "x1", s2].
            names.add(new File(picture).isFile() ? stored.get(next++) : picture);
        }
        return names;
    }
}
