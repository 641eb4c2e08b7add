// Stand-in for the AMap navigation SDK's navigation view: a plain FrameLayout holding its options and listener; draws no map.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
    private final AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing in this stub, whereas the SDK's view sets up its map here.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Keeps the screen on while shown when the options ask for it. */
    public void onResume() {
        setKeepScreenOn(viewOptions.screenAlwaysBright);
    }

    public void onPause() {
        setKeepScreenOn(false);
    }

    public void onDestroy() {
        listener = null;
    }

    /** The view's own options: changes to them apply from the next onResume. */
    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }
}
