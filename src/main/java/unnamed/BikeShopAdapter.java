/*
 * Builds shop rows from a list of shop entities and redraws when setData swaps the list or setType
 * changes the kind of list. Each row gets the shop's name and one star character per unit of its
 * rating. It also gets a straight-line distance from the position stored in ApplicationData, which
 * is hidden for type 1 or when no positive position is stored. The certification mark is hidden on
 * every row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.bikeShop.AroundBikeShopEntity;
import com.melravex.bicycle.model.ApplicationData;

import java.util.ArrayList;

/**
 * The rows of a bike shop list (item_bikeshop_list): the shop's name and its stars, and in the
 * nearby list (type 0) how far it is from the user's last known position. Type 1 is the list of
 * the user's own shops, without distances. The item id is the shop's id.
 */
public class BikeShopAdapter extends BaseAdapter {
    /**
     * Any other type value, including the default 0, shows distances.
     */
    private static final int TYPE_MINE = 1;

    private final Context context;
    private ArrayList<AroundBikeShopEntity> shops;
    private int type;

    public BikeShopAdapter(Context context, ArrayList<AroundBikeShopEntity> shops) {
        this.context = context;
        this.shops = shops;
    }

    public void setData(ArrayList<AroundBikeShopEntity> shops) {
        this.shops = shops;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shops == null ? 0 : shops.size();
    }

    @Override
    public AroundBikeShopEntity getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike getCount, this method and getItem expect a non-null list.
        return shops.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_bikeshop_list, parent, false);
        AroundBikeShopEntity shop = shops.get(position);
        ((TextView) view.findViewById(R.id.tv_aroundBikeShop_shopName)).setText(shop.getMc());
        view.findViewById(R.id.iv_is_certificated).setVisibility(View.GONE);
        StringBuilder stars = new StringBuilder();
        // Appends one ★ per unit of getXs: 3 gives "★★★", and 0 or less gives empty text.
        for (int i = 0; i < shop.getXs(); i++) {
            stars.append('\u2605');
        }
        ((TextView) view.findViewById(R.id.tv_aroundBikeShop_position)).setText(stars);
        TextView distanceView = (TextView) view.findViewById(R.id.tv_aroundBikeShop_distance);
        double latitude = ApplicationData.instance.getLatitude();
        double longitude = ApplicationData.instance.getLongitude();
        // Only a positive stored latitude and longitude count as a known position; otherwise the
        // distance view is hidden.
        if (type != TYPE_MINE && latitude > 0 && longitude > 0) {
            // The shop's getWd and getJd go into LatLng as latitude and longitude, in that order.
            float meters = AMapUtils.calculateLineDistance(new LatLng(latitude, longitude),
                    new LatLng(shop.getWd(), shop.getJd()));
            // Converts meters to kilometres with one decimal, so 3400 m shows as "3.4km".
            distanceView.setText(String.format("%.1fkm", meters / 1000f));
            distanceView.setVisibility(View.VISIBLE);
        } else {
            distanceView.setVisibility(View.GONE);
        }
        return view;
    }
}
