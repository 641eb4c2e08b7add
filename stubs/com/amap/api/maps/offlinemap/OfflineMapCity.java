// Stand-in for the AMap SDK's offline-map city: name, size, download state and progress as held or set.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private String city;
    private long size;
    private int state = OfflineMapManager.NOT_DOWNLOADED;
    private int completeCode;
    private String url;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** Bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Percent downloaded. */
    public int getcompleteCode() {
        return completeCode;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
