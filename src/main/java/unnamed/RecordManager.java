package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.entity.record.NewFeelEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The older feel publishing, for the whole app: pictures are made smaller before they are sent
 * (at most MAX_SIDE pixels a side, JPEG), and a feel is saved as one of the user's records on the
 * server, its pictures first going to the file store. Both run on the caller's (worker) thread.
 */
public class RecordManager {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;
    private static RecordManager instance;

    /**
     * Synchronized so two threads calling at once cannot make two instances.
     */
    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /** The pictures made smaller, as new files in the app's cache, in order; null if one failed. */
    public ArrayList<String> compressImages(ArrayList<String> pictures) {
        Context context = ApplicationData.instance;
        ArrayList<String> done = new ArrayList<String>();
        long stamp = System.currentTimeMillis();
        for (int i = 0; i < pictures.size(); i++) {
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // This first decode reads only the picture's size, not its pixels.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pictures.get(i), bounds);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // The sample size doubles until the longer side divided by it is at most 1280. A
                // 4000x3000 picture gives 4000, then 2000, then 1000, so 4, and it decodes at
                // about 1000x750.
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(pictures.get(i), options);
                if (bitmap == null) {
                    // One failed picture fails the whole call. Files already written for earlier
                    // pictures stay in the cache.
                    return null;
                }
                // All files of one call share one time stamp and differ by index, e.g.
                // feel_<stamp>_0.jpg, feel_<stamp>_1.jpg.
                File file = new File(context.getCacheDir(), "feel_" + stamp + "_" + i + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
                } finally {
                    // The stream is closed and the bitmap recycled even when compress throws.
                    out.close();
                    bitmap.recycle();
                }
                done.add(file.getAbsolutePath());
            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }
        }
        return done;
    }

    /** Saves the feel on the server; the new record's id, or -1 when it could not be saved. */
    public int saveFeel(NewFeelEntity feel) {
        try {
            // The pictures are stored first. If that fails, nothing is posted, and the stored
            // paths replace tp in the body sent.
            ArrayList<String> pictures = PictureUploader.store(feel.getTp());
            if (pictures == null) {
                return -1;
            }
            JSONObject body = new JSONObject(JsonUtils.toJson(feel));
            body.put("tp", new JSONArray(pictures));
            String reply = DetailRequest.post(AppConstants.SERVER_URL + "/app/social/publishFeel.do", body.toString());
            // The reply's "result" is the new record's id. No reply or no such field gives -1.
            return reply == null ? -1 : new JSONObject(reply).optInt("result", -1);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return -1;
        }
    }
}
