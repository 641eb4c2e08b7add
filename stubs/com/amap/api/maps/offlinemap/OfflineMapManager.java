// Stand-in for the AMap SDK's offline-map manager: holds the provinces and cities it knows (none: no offline-map server is reachable), moves them through download, pause, stop and remove, and reports each change to the listener on the main thread.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.List;

/**
 * States are the SDK's numbers that the callers compare: 0 downloading, 1 unzipping, 2 waiting,
 * 3 paused, 4 done, 5 stopped, 6 not downloaded. A download has nothing to fetch here, so it goes
 * waiting, downloading, done (100%) in turn, one main-thread step each, unless paused, stopped or
 * removed in between.
 */
public final class OfflineMapManager {
    static final int DOWNLOADING = 0;
    static final int WAITING = 2;
    static final int PAUSED = 3;
    static final int DONE = 4;
    static final int STOPPED = 5;
    static final int NOT_DOWNLOADED = 6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OfflineMapProvince> provinces = new ArrayList<>();
    private OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<>(provinces);
    }

    /** Cities whose download was started and has neither finished nor been removed. */
    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        ArrayList<OfflineMapCity> downloading = new ArrayList<>();
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.getState() != DONE && city.getState() != NOT_DOWNLOADED) {
                    downloading.add(city);
                }
            }
        }
        return downloading;
    }

    public void downloadByCityName(String name) throws AMapException {
        OfflineMapCity city = findCity(name);
        if (city == null) {
            throw new AMapException("No offline map for " + name);
        }
        download(city);
    }

    public void downloadByProvinceName(String name) throws AMapException {
        OfflineMapProvince province = findProvince(name);
        if (province == null) {
            throw new AMapException("No offline map for " + name);
        }
        for (OfflineMapCity city : province.getCityList()) {
            download(city);
        }
    }

    /** Pauses every waiting or running download. */
    public void pause() {
        for (OfflineMapCity city : getDownloadingCityList()) {
            if (city.getState() == WAITING || city.getState() == DOWNLOADING) {
                setState(city, PAUSED);
            }
        }
    }

    /** Resumes every paused download. */
    public void restart() {
        for (OfflineMapCity city : getDownloadingCityList()) {
            if (city.getState() == PAUSED) {
                download(city);
            }
        }
    }

    /** Stops every unfinished download, paused ones included. */
    public void stop() {
        for (OfflineMapCity city : getDownloadingCityList()) {
            setState(city, STOPPED);
        }
    }

    /** Removes the downloaded or partly downloaded map of a city, or of every city of a province. */
    public void remove(final String name) {
        List<OfflineMapCity> cities = new ArrayList<>();
        OfflineMapCity city = findCity(name);
        if (city != null) {
            cities.add(city);
        } else if (findProvince(name) != null) {
            cities.addAll(findProvince(name).getCityList());
        }
        for (OfflineMapCity each : cities) {
            each.setCompleteCode(0);
            each.setState(NOT_DOWNLOADED);
        }
        final boolean found = !cities.isEmpty();
        handler.post(() -> {
            if (listener != null) {
                listener.onRemove(found, name, found ? "" : "No offline map for " + name);
            }
        });
    }

    /** No more reports after this. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void download(final OfflineMapCity city) {
        setState(city, WAITING);
        handler.post(() -> {
            if (city.getState() != WAITING) {
                return;
            }
            setState(city, DOWNLOADING);
            handler.post(() -> {
                if (city.getState() != DOWNLOADING) {
                    return;
                }
                city.setCompleteCode(100);
                setState(city, DONE);
            });
        });
    }

    private void setState(OfflineMapCity city, int state) {
        city.setState(state);
        if (listener != null) {
            listener.onDownload(state, city.getcompleteCode(), city.getCity());
        }
    }

    private OfflineMapCity findCity(String name) {
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.getCity() != null && city.getCity().equals(name)) {
                    return city;
                }
            }
        }
        return null;
    }

    private OfflineMapProvince findProvince(String name) {
        for (OfflineMapProvince province : provinces) {
            if (province.getProvinceName() != null && province.getProvinceName().equals(name)) {
                return province;
            }
        }
        return null;
    }

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }
}
