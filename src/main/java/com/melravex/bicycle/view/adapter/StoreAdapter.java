/*
 * Fills store list rows from FindBikeShopListBean items: name, address, a distance in metres or
 * kilometres, the first picture and a certification badge. Rows are reused through a view holder
 * stored as the view's tag. setSelectedPosition highlights one row and redraws the list. Passing
 * true for alwaysShowCertified shows the badge on every row, whatever each store's status.
 */
package com.melravex.bicycle.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.bikeShop.FindBikeShopListBean;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.BaseListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StoreAdapter extends BaseListAdapter<FindBikeShopListBean> {

    /**单选时选中位置，默认负值或大值不影响*/
    private int selectedPosition = -1;

    /**
     * When true, the badge is shown on every row instead of depending on each store's status.
     */
    private boolean alwaysShowCertified = false;

    public StoreAdapter(Context context, ArrayList<FindBikeShopListBean> list) {
        super(context, list);
    }

    public StoreAdapter(Context context, ArrayList<FindBikeShopListBean> list, boolean alwaysShowCertified) {
        super(context, list);
        this.alwaysShowCertified = alwaysShowCertified;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws all rows so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    @Override
    protected View getViewAt(int position, View convertView, ViewGroup parent) {
        BikeShopViewHolder holder = null;
        View view = null;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag is reused, which skips the findViewById calls.
        if (convertView == null) {
            holder = new BikeShopViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_bikeshop_list, parent, false);
            holder.itemLayout = view.findViewById(R.id.ll_bike_shop_item);
            holder.pictureView = (ImageView) view.findViewById(R.id.iv_aroundBikeShop_pic);
            /**商铺名称*/
            holder.shopNameView = (TextView) view.findViewById(R.id.tv_aroundBikeShop_shopName);
            /**距离*/
            holder.distanceView = (TextView) view.findViewById(R.id.tv_aroundBikeShop_distance);
            /**商铺地址*/
            holder.positionView = (TextView) view.findViewById(R.id.tv_aroundBikeShop_position);
            /**认证*/
            holder.certifiedIcon = (ImageView) view.findViewById(R.id.iv_is_certificated);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BikeShopViewHolder) convertView.getTag();
        }
        // Any exception while filling the row is caught, and the row is still returned with
        // whatever was set before the failure.
        try {

            // Both branches set a background because a recycled row keeps the highlight of the row
            // it showed before.
            if (selectedPosition == position) {
                holder.itemLayout.setBackgroundResource(R.drawable.bike_shop_item_bg_sel);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.bike_shop_item_bg);
            }

            FindBikeShopListBean findBikeShopListBean = getItem(position);
            holder.shopNameView.setText(findBikeShopListBean.storeName);
            holder.positionView.setText(findBikeShopListBean.address);

            DecimalFormat df = new DecimalFormat("#.00");
            DecimalFormat dformat = new DecimalFormat("#");
            double distancef = findBikeShopListBean.distance;
            //距离转单位
            if(distancef > 1000) {
                distancef = distancef/1000;
                holder.distanceView.setText(df.format(distancef) + "km");
            }else{
                holder.distanceView.setText(dformat.format(findBikeShopListBean.distance) + "米");
            }
            if (!TextUtils.isEmpty(findBikeShopListBean.imgUrls)) {
                // imgUrls holds several paths separated by semicolons, and only the first is shown
                // as the row picture.
                String[] urlsStr = findBikeShopListBean.imgUrls.split(";");
                ImageLoader.loadImage(context, AppConstants.TFS_UPLOAD_URL + urlsStr[0], holder.pictureView);
            } else {
                ImageLoader.loadResource(context, R.drawable.default_pic, holder.pictureView);
            }
            /**如果是认证*/
            if(alwaysShowCertified) {
                holder.certifiedIcon.setVisibility(View.VISIBLE);
            }
            else {
                // Stores whose status is not 1 get INVISIBLE, so the badge still takes up its
                // space and the layout stays the same.
                holder.certifiedIcon.setVisibility(findBikeShopListBean.status == 1 ? View.VISIBLE : View.INVISIBLE);
            }
        } catch (Exception e) {
        }

        return view;
    }

    @Override
    protected long getItemIdAt(int position) {
        // The id is just the position, so ids change when items are inserted or removed.
        return position;
    }

    private class BikeShopViewHolder {
        private ImageView pictureView;

        private TextView shopNameView;
        private TextView distanceView;
        private TextView positionView;
        private ImageView certifiedIcon;
        private View itemLayout;
    }
}
