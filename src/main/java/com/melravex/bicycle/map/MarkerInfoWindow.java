/*
 * Owns one info-window view for a map and routes marker and info-window clicks to a subclass. The
 * constructor inflates that view once and makes this object the map's marker-click listener,
 * info-window-click listener and info-window adapter. Every marker therefore shows the same view,
 * refilled by fillInfoWindow. A marker click records the marker, and later clicks on the window's
 * title row or action button report that marker with an action code. requestAddress starts a
 * reverse geocode whose answer is written into a caller's TextView.
 */
package com.melravex.bicycle.map;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public abstract class MarkerInfoWindow implements View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
        AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener {
    private Context context;
    private AMap map;
    /**
     * Shared by every marker; getInfoWindow returns it for each one, so its content is whatever
     * fillInfoWindow last set.
     */
    private View infoWindowView;
    public String address;
    private GeocodeSearch geocodeSearch;
    private TextView addressView;
    /**
     * Set only by onMarkerClick, so it stays null until a marker has been clicked; onClick reports
     * this marker.
     */
    private Marker selectedMarker;

    public MarkerInfoWindow(Context context, AMap map) {
        this.map = map;
        this.context = context;
        infoWindowView = LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);
        bindMapListeners();
    }

    private void bindMapListeners() {
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setInfoWindowAdapter(this);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        onMarkerSelected(marker);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedMarker = marker;
        onMarkerSelected(marker);
        // Returning false leaves the map's default marker-click handling in place after the
        // subclass hook runs.
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The reused view may still sit in the container from the previous marker. A view can have
        // only one parent, so that container is emptied before the view is returned.
        ViewGroup groupParent = (ViewGroup) infoWindowView.getParent();
        if (groupParent != null) {
            groupParent.removeAllViews();
        }
        return infoWindowView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Unused while getInfoWindow returns a view, since the map asks for contents only when the
        // full window is null.
        return null;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    public void fillInfoWindow(String title, int markerIcon, String actionTitle) {
        ImageView badge = (ImageView) infoWindowView.findViewById(R.id.badge);
        TextView action = (TextView) infoWindowView.findViewById(R.id.infowindow_conform);
        LinearLayout layoutTitle = (LinearLayout) infoWindowView.findViewById(R.id.ll_infowindow_title);
        LinearLayout layoutAction = (LinearLayout) infoWindowView.findViewById(R.id.ll_infowindow_conform);

        // An icon id of 0 hides the badge, and an empty or null action title hides the whole
        // action row.
        if (markerIcon == 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setImageResource(markerIcon);
        }

        // 判断是否有操作
        action.setOnClickListener(this);
        layoutTitle.setOnClickListener(this);
        if (!ToastUtil.isEmpty(actionTitle)) {
            layoutAction.setVisibility(View.VISIBLE);
            action.setText(actionTitle);
        } else {
            layoutAction.setVisibility(View.GONE);
        }

        TextView tv = (TextView) infoWindowView.findViewById(R.id.title);
        if (title != null && title.length() > 0) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleText.length(), 0);
            tv.setTextSize(15.f);
            tv.setText(titleText);
            tv.setVisibility(View.VISIBLE);
        } else {
            // Hidden here; a later non-empty title shows it again.
            tv.setVisibility(View.GONE);
        }
    }

    public abstract void onMarkerSelected(Marker marker);

    public abstract void onActionClicked(Marker marker, int action);

    /**
     * Builds a new GeocodeSearch on each call. The result goes to the TextView from the latest
     * call, so overlapping requests all write there.
     */
    public void requestAddress(final LatLng latLng, TextView address) {
        this.addressView = address;
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery query = new RegeocodeQuery(toLatLonPoint(latLng), 100, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 0 with a complete result updates the public address field and the view; other
        // outcomes leave both unchanged.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                address = result.getRegeocodeAddress().getFormatAddress();
                addressView.setText(address);
            }
        }
    }

    public LatLonPoint toLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    @Override
    public void onClick(View view) {
        // The action button reports action 1 and the title row action 0, both with the marker last
        // clicked.
        switch (view.getId()) {
            case R.id.infowindow_conform:
                // conform
                onActionClicked(selectedMarker, 1);
                break;

            case R.id.ll_infowindow_title:
                onActionClicked(selectedMarker, 0);
                break;
        }
    }
}
