// Stand-in for the AMap navigation SDK's navigation view options: keeps the switches; the view applies screen-always-bright.
package com.amap.api.navi;

public class AMapNaviViewOptions {
    boolean crossDisplayEnabled = true;
    boolean settingMenuEnabled;
    boolean screenAlwaysBright = true;

    public void setCrossDisplayEnabled(boolean enabled) {
        crossDisplayEnabled = enabled;
    }

    public void setSettingMenuEnabled(boolean enabled) {
        settingMenuEnabled = enabled;
    }

    public void setScreenAlwaysBright(boolean bright) {
        screenAlwaysBright = bright;
    }
}
