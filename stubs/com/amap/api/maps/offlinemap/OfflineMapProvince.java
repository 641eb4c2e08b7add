// Stand-in for the AMap SDK's offline-map province: its name, cities, size, state and progress as held.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
    private String provinceName;
    private ArrayList<OfflineMapCity> cityList = new ArrayList<>();
    /**
     * Never set here, so size, state and completeCode stay 0, 6 and 0, unlike the SDK's province.
     */
    private long size;
    private int state = OfflineMapManager.NOT_DOWNLOADED;
    private int completeCode;
    private String url;

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<OfflineMapCity> cityList) {
        this.cityList = cityList == null ? new ArrayList<OfflineMapCity>() : cityList;
    }

    /** Bytes. */
    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    /** Percent downloaded. */
    public int getcompleteCode() {
        return completeCode;
    }

    public String getUrl() {
        return url;
    }
}
