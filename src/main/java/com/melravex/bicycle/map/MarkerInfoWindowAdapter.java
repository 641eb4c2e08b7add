/*
 * Routes marker clicks, info-window clicks and finished reverse-geocode lookups on an AMap to one
 * onMarkerAction callback. Every info window is drawn with a single inflated layout. The
 * constructor registers the adapter as the map's marker-click, info-window-click and info-window
 * listener. getInfoWindow fills the shared view from the marker's title and snippet.
 * reverseGeocode asks for an address and, when one arrives, writes it into the marker title before
 * reporting action 3.
 */
package com.melravex.bicycle.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.ToastUtil;

public abstract class MarkerInfoWindowAdapter implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener {
    private Context context;
    private View infoView;
    private AMap map;
    private GeocodeSearch geocodeSearch;

    public MarkerInfoWindowAdapter(Context context, AMap map) {
        this.context = context;
        this.map = map;
        bindMapListeners();
    }

    private void bindMapListeners() {
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setInfoWindowAdapter(this);
        // Inflated once with no parent and reused for every marker, so each fill overwrites the
        // previous marker's text.
        infoView = LayoutInflater.from(context).inflate(R.layout.custom_track__info_window, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        fillInfoWindow(marker, infoView);
        // The same view may still be attached to the container from the last window. Clearing that
        // container lets the view be returned again, since Android refuses to add a view that
        // already has a parent.
        ViewGroup parent = (ViewGroup) infoView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        return infoView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not consulted while getInfoWindow returns a view, because the map then uses the whole
        // custom window.
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        onMarkerAction(1, marker);
        // Returning false keeps the map's default click handling, such as opening the info window.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        onMarkerAction(2, marker);
    }

    public void fillInfoWindow(Marker marker, View view) {
        TextView text1 = (TextView) view.findViewById(R.id.track_marker_text1);
        TextView text2 = (TextView) view.findViewById(R.id.track_marker_text2);
        TextView text3 = (TextView) view.findViewById(R.id.track_marker_text3);
        View line1 = view.findViewById(R.id.track_marker_line1);
        View line2 = view.findViewById(R.id.track_marker_line2);
        String title = marker.getTitle();
        String content = marker.getSnippet();// 这里设置为null状态  将不显示
        if (!ToastUtil.isEmpty(title)) {
            text1.setVisibility(View.VISIBLE);
            text1.setText(title);
        } else {
            text1.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        // line1 ends up following only the snippet: a title without a snippet hides it, and a
        // snippet shows it even when the title row is hidden.
        if (!ToastUtil.isEmpty(content)) {
            text2.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            text2.setText(content);
        } else {
            text2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        // The third text row and its divider are hidden on every fill.
        text3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
    }

    /**
     * action: 1 点击marker, 2 点击信息窗, 3 逆地理编码完成并已更新标题
     */
    public abstract void onMarkerAction(int action, Marker marker);

    /**
     * 根据经纬度更新marker的标题
     */
    public void reverseGeocode(LatLng latLng, Marker marker) {
        // Each call gets its own search object, so when requests overlap, each result goes to
        // the marker it was asked for.
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(new RegeocodeListener(marker));
        // Searches within radius 100 of the point, using the AMap coordinate type.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(toLatLonPoint(latLng), 100, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    private LatLonPoint toLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    private class RegeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {
        private Marker marker;

        public RegeocodeListener(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Only rCode 0 with a non-null formatted address updates the title and reports action
            // 3. Any other outcome leaves the marker as it was and reports nothing.
            if (rCode == 0) {
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    String addressName = result.getRegeocodeAddress().getFormatAddress();
                    marker.setTitle(addressName);
                    onMarkerAction(3, marker);
                }
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
        }

    }

}
