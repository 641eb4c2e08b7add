/*
 * Shows a marker's snippet as the map's info window, using one bubble TextView that is built
 * lazily. The constructor installs the adapter on the map of the given MapView.
 */
package com.melravex.bicycle.map;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.R;

/**
 * 地图信息窗管配置器
 */
public class TextInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private TextView infoTextView;
    private MapView mapView;

    public TextInfoWindowAdapter(MapView mapView) {
        this.mapView = mapView;
        mapView.getMap().setInfoWindowAdapter(this);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The view is built on first use and then reused for every marker.
        if (infoTextView == null) {
            infoTextView = createInfoView();
        }
        infoTextView.setText(marker.getSnippet());
        return infoTextView;
    }

    private TextView createInfoView() {
        infoTextView = new TextView(mapView.getContext());
        infoTextView.setBackgroundResource(R.drawable.custom_info_bubble);
        // The width is fixed at 400 pixels and the height follows the text. Bottom padding is 40,
        // against 10 on the other sides.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoTextView.setLayoutParams(layoutParams);
        infoTextView.setTextSize(14.f);
        infoTextView.setTextColor(Color.BLACK);
        infoTextView.setGravity(Gravity.CENTER);
        infoTextView.setPadding(10, 10, 10, 40);
        return infoTextView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Unused while getInfoWindow returns a view.
        return null;
    }

}
