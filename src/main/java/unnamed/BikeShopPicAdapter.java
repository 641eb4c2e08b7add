package unnamed;

import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;

import java.util.ArrayList;

/**
 * The pictures of the older bike shop detail, in the detail's grid while its picture tab is open.
 */
public class BikeShopPicAdapter extends PhotoAdapter {

    public BikeShopPicAdapter(BikeShopDetailsActivity activity, ArrayList<String> pictures) {
        // Only passes its arguments on to PhotoAdapter; all behaviour comes from there.
        super(activity, pictures, 0);
    }
}
