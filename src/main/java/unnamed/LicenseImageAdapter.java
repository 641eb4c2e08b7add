package unnamed;

import android.content.Context;

import com.melravex.bicycle.view.newThings.BuildBikeShopActivity;

import java.util.ArrayList;

/**
 * The licence pictures of a new bike shop: three, then the add cell while there are fewer.
 */
public class LicenseImageAdapter extends PhotoAdapter {

    public LicenseImageAdapter(Context context, BuildBikeShopActivity activity, ArrayList<String> pictures) {
        // The activity isn't kept. 3 is the licence limit, matching the picker's count in
        // LicenseItemClickListener.
        super(context, pictures, 3);
    }
}
