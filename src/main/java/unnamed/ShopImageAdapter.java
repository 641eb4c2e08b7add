package unnamed;

import android.content.Context;

import com.melravex.bicycle.view.newThings.BuildBikeShopActivity;

import java.util.ArrayList;

/**
 * The pictures of a new bike shop: at most six, then the add cell.
 */
public class ShopImageAdapter extends PhotoAdapter {

    public ShopImageAdapter(Context context, BuildBikeShopActivity activity, ArrayList<String> pictures) {
        // Six pictures at most, the same number the picker's surplus count starts from.
        super(context, pictures, 6);
    }
}
