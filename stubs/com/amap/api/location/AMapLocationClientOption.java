// Stand-in for the AMap SDK's location options: keeps what is set; the client reads the once switch.
package com.amap.api.location;

/** Fixes arrive as Android's location service gives them, so the interval is only kept. */
public class AMapLocationClientOption {
    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;
    boolean needAddress = true;
    /**
     * Only Hight_Accuracy exists here; the SDK also has Battery_Saving and Device_Sensors.
     */
    boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    AMapLocationClientOption copy() {
        AMapLocationClientOption copy = new AMapLocationClientOption();
        copy.locationMode = locationMode;
        copy.interval = interval;
        copy.needAddress = needAddress;
        copy.onceLocation = onceLocation;
        return copy;
    }

    /** High accuracy uses both the GPS and the network provider. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
