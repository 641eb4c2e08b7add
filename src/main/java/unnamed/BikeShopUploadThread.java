package unnamed;

import android.os.Handler;

import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.entity.bikeShop.NewBikeShopEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.view.newThings.BuildBikeShopActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Publishes the older new-shop form: the shop's pictures and licence pictures go to the file
 * store, then the shop, with the stored names, to the server. The form's handler hears 1
 * (published) or 2 (failed); an interrupted upload tells nothing.
 */
public class BikeShopUploadThread extends Thread {
    private final BuildBikeShopActivity activity;

    public BikeShopUploadThread(BuildBikeShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Handler handler = BuildBikeShopActivity.getHandler(activity);
        boolean published = false;
        try {
            NewBikeShopEntity shop = BuildBikeShopActivity.getShop(activity);
            // The body starts as the whole shop. tp and dzxx are then replaced with the names the
            // file store returned.
            JSONObject body = new JSONObject(JsonUtils.toJson(shop));
            ArrayList<String> pictures = PictureUploader.store(shop.getTp());
            ArrayList<String> licences = PictureUploader.store(shop.getDzxx());
            // A null list means that picture upload failed. Nothing is posted, published stays
            // false, and the handler hears 2.
            if (pictures != null && licences != null && !isInterrupted()) {
                body.put("tp", new JSONArray(pictures));
                body.put("dzxx", new JSONArray(licences));
                // Any non-null reply counts as published; the reply's content is not read.
                published = DetailRequest.post(AppConstants.SERVER_URL + "/app/store/publishStore.do", body.toString()) != null;
            }
        } catch (Exception e) {
            // Exceptions, malformed JSON among them, are only logged and end as a failure.
            ErrorLogger.log(e);
        }
        // Checked again after the network calls, so a thread interrupted meanwhile sends neither 1
        // nor 2.
        if (!isInterrupted()) {
            handler.sendEmptyMessage(published ? 1 : 2);
        }
    }
}
