/*
 * Wires the full-screen map's overlay buttons. Each button gets a ControlClickListener holding a
 * fixed index, and onClick sends that index to zoom steps, traffic and route-mode toggles, the
 * map-layer and navigation popups, or the listener's back action. Toggle state lives in each
 * view's selected flag, which the popups clear again through onDismissed. Route-mode,
 * navigation-type and back choices go to the ControlListener, and each call checks it for null, so
 * those clicks do nothing before setListener.
 */
package com.melravex.bicycle.view.map.trace.bigTrace;

import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.melravex.bicycle.R;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.util.CrashReporter;

public class BigTraceControls {

    // 按钮
    private View zoomInButton;
    private TextView lineSwitchView;
    private View trafficButton;
    private View shadeButton;
    private View  zoomOutButton;
    private View zoomMinButton;
    private View naviButton;

    private MapView mapView;
    private ShadePopup shadePopup;
    private NaviTypePopup naviPopup;

    private ControlListener listener;

    /**
     * Views are bound before click listeners are set, since setClickListeners uses every bound
     * view; the layout must contain all seven ids.
     */
    public BigTraceControls(MapView mapView, View operationLayout) {
        this.mapView = mapView;
        bindViews(operationLayout);
        setClickListeners();
    }

    private void bindViews(View layout) {
        zoomInButton = layout.findViewById(R.id.iv_bigTrace_btnZoom);
        trafficButton = layout.findViewById(R.id.iv_bigTrace_btnTraffic);
        shadeButton = layout.findViewById(R.id.iv_bigTrace_btnShade);
        zoomMinButton = layout.findViewById(R.id.iv_bigTrace_btnZoommin);
        zoomOutButton = layout.findViewById(R.id.iv_bigTrace_btnZoomout);
        lineSwitchView = (TextView) layout.findViewById(R.id.tv_bigTrace_lineSwitch);
        naviButton = layout.findViewById(R.id.iv_bigTrace_naviType);
    }

    private void setClickListeners() {
        zoomInButton.setOnClickListener(new ControlClickListener(0));
        lineSwitchView.setOnClickListener(new ControlClickListener(1));
        trafficButton.setOnClickListener(new ControlClickListener(2));
        shadeButton.setOnClickListener(new ControlClickListener(3));
        zoomMinButton.setOnClickListener(new ControlClickListener(4));
        zoomOutButton.setOnClickListener(new ControlClickListener(5));
        naviButton.setOnClickListener(new ControlClickListener(6));
    }

    /**
     * A GONE button is also removed from layout and cannot be clicked, so its action becomes
     * unreachable.
     */
    public void setNaviVisible(boolean visible) {
        naviButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setZoomVisible(boolean visible) {
        zoomInButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLineSwitchVisible(boolean visible) {
        lineSwitchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The selected flag holds the mode: unselected means the whole route, labelled 全貌, and
     * selected means following the vehicle, labelled 车辆. Starting unselected, the first click
     * selects it and reports false.
     */
    private void toggleLineSwitch() {
        if (lineSwitchView.isSelected()) {
            lineSwitchView.setSelected(false);
            lineSwitchView.setText("全貌");
            if (listener != null)
                listener.onRouteModeChanged(true);
        } else {
            lineSwitchView.setText("车辆");
            lineSwitchView.setSelected(true);
            if (listener != null)
                listener.onRouteModeChanged(false);
        }

    }

    /**
     * The button's selected flag mirrors whether the traffic layer is on.
     */
    private void toggleTraffic() {
        if (trafficButton.isSelected()) {
            mapView.getMap().setTrafficEnabled(false);
            trafficButton.setSelected(false);
        } else {
            mapView.getMap().setTrafficEnabled(true);
            trafficButton.setSelected(true);
        }
    }

    /**
     * Constructing ShadePopup shows it at once; marking the button selected makes the next click
     * hide it, and onDismissed clears the flag however the popup closes.
     */
    private void showShade() {
        shadePopup = new ShadePopup(shadeButton) {

            @Override
            void onMapTypeSelected(int typeIndex) {
                // Index 0 is the normal map and 1 is satellite; any other value is ignored.
                switch (typeIndex) {
                    case 0:
                        mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
                        break;
                    case 1:
                        mapView.getMap().setMapType(AMap.MAP_TYPE_SATELLITE);
                        break;
                }
            }

            @Override
            void onDismissed() {
                shadeButton.setSelected(false);
            }
        };
        shadeButton.setSelected(true);
    }

    private void hideShade() {
        // PopupWindow.dismiss fires the dismiss listener, which also deselects the button; the
        // field is cleared so a new popup is built on the next open.
        if (shadePopup != null && shadePopup.isShowing())
            shadePopup.dismiss();
        shadePopup = null;
    }

    private void showNaviType() {
        naviPopup = new NaviTypePopup(naviButton) {

            @Override
            void onTypeSelected(int type) {
                // Type choices are only forwarded to the listener; this class does nothing else
                // with them.
                if (listener != null)
                    listener.onNaviTypeSelected(type);
            }

            @Override
            void onDismissed() {
                naviButton.setSelected(false);
            }
        };
        naviButton.setSelected(true);
    }

    private void hideNaviType() {
        if (naviPopup != null && naviPopup.isShowing())
            naviPopup.dismiss();
        naviPopup = null;
    }

    public void setListener(ControlListener listener) {
        this.listener = listener;
    }

    /**
     * Index meanings follow setClickListeners: 0 zoom button, 1 line switch, 2 traffic, 3 shade, 4
     * zoom-min, 5 zoom-out, 6 navi.
     */
    private class ControlClickListener implements View.OnClickListener {

        private int buttonId;

        private ControlClickListener(int id) {
            buttonId = id;
        }

        @Override
        public void onClick(View v) {
            // Any exception from an action is reported instead of crashing the click.
            try {
                switch (buttonId) {
                    case 0:
                        if(listener!=null)
                            listener.onBackClicked();
                        break;
                    case 1:
                        toggleLineSwitch();
                        break;
                    case 2:
                        toggleTraffic();
                        break;
                    case 3:
                        // The selected flag decides whether this click opens or closes the popup.
                        if (shadeButton.isSelected()) {
                            hideShade();
                        } else
                            showShade();
                        break;
                    case 4:
                        MapUtils.zoomOut(mapView.getMap());
                        break;
                    case 5:
                        MapUtils.zoomIn(mapView.getMap());
                        break;
                    case 6:
                        if (naviButton.isSelected()) {
                            hideNaviType();
                        } else
                            showNaviType();
                        break;
                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }

        }
    }

    /**
     * 控件监听
     */
    public interface ControlListener {

        void onRouteModeChanged(boolean isTrace);

        void onBackClicked();

        /**
         * 导航类型变更
         */
        void onNaviTypeSelected(int naviType);
    }
}
