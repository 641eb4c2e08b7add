// Stand-in for the AMap SDK's offline-map manager: its provinces and cities are those of the app's own city list (the raw resource "citycode", a SQLite table map(pr, city)); it downloads one city at a time, the others waiting, the progress growing with time, and reports each change to the listener on the main thread.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * States are the SDK's numbers that the callers compare: 0 downloading, 1 unzipping, 2 waiting,
 * 3 paused, 4 done, 5 stopped, 6 not downloaded. A download is waiting when asked for, starts on a
 * later turn of the main thread when none runs, then gains
 * {@link #PROGRESS_STEP} percent every {@link #PROGRESS_INTERVAL_MS} ms until done. The city list
 * holds no map sizes, so every size is 0.
 */
public final class OfflineMapManager {
    static final int DOWNLOADING = 0;
    static final int WAITING = 2;
    static final int PAUSED = 3;
    static final int DONE = 4;
    static final int STOPPED = 5;
    static final int NOT_DOWNLOADED = 6;

    static final long PROGRESS_INTERVAL_MS = 1000;
    static final int PROGRESS_STEP = 10;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<OfflineMapProvince> provinces;
    /** Cities asked for, in order; the first waiting one downloads when none does. */
    private final List<OfflineMapCity> queue = new ArrayList<>();
    private OfflineMapCity downloading;
    private OfflineMapDownloadListener listener;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            OfflineMapCity city = downloading;
            if (city == null) {
                return;
            }
            // Progress here only grows with time and nothing is fetched, unlike the AMap SDK,
            // which downloads the map data.
            int code = Math.min(100, city.getcompleteCode() + PROGRESS_STEP);
            city.setCompleteCode(code);
            if (code < 100) {
                setState(city, DOWNLOADING);
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            } else {
                downloading = null;
                queue.remove(city);
                setState(city, DONE);
                startNext();
            }
        }
    };

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.listener = listener;
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<>(provinces());
    }

    /** Cities whose download was started and has neither finished nor been removed. */
    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        ArrayList<OfflineMapCity> found = new ArrayList<>();
        for (OfflineMapProvince province : provinces()) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.getState() != DONE && city.getState() != NOT_DOWNLOADED) {
                    found.add(city);
                }
            }
        }
        return found;
    }

    public void downloadByCityName(String name) throws AMapException {
        OfflineMapCity city = findCity(name);
        if (city == null) {
            throw new AMapException("No offline map for " + name);
        }
        enqueue(city);
        handler.post(this::startNext);
    }

    public void downloadByProvinceName(String name) throws AMapException {
        OfflineMapProvince province = findProvince(name);
        if (province == null) {
            throw new AMapException("No offline map for " + name);
        }
        for (OfflineMapCity city : province.getCityList()) {
            enqueue(city);
        }
        handler.post(this::startNext);
    }

    /** Pauses the running download; the waiting ones keep waiting. */
    public void pause() {
        if (downloading != null) {
            OfflineMapCity city = downloading;
            downloading = null;
            handler.removeCallbacks(progress);
            queue.remove(city);
            setState(city, PAUSED);
        }
    }

    /** Starts the next waiting download when none runs. */
    public void restart() {
        handler.post(this::startNext);
    }

    /** Stops every unfinished download, paused ones included. */
    public void stop() {
        downloading = null;
        handler.removeCallbacks(progress);
        queue.clear();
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
            queue.remove(each);
            if (each == downloading) {
                downloading = null;
                handler.removeCallbacks(progress);
            }
            each.setCompleteCode(0);
            each.setState(NOT_DOWNLOADED);
        }
        final boolean found = !cities.isEmpty();
        handler.post(() -> {
            if (listener != null) {
                listener.onRemove(found, name, found ? "" : "No offline map for " + name);
            }
        });
        handler.post(this::startNext);
    }

    /** No more reports after this. */
    public void destroy() {
        listener = null;
        downloading = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void enqueue(OfflineMapCity city) {
        if (city.getState() == DONE || city == downloading || queue.contains(city)) {
            return;
        }
        queue.add(city);
        setState(city, WAITING);
    }

    private void startNext() {
        if (downloading != null) {
            return;
        }
        for (OfflineMapCity city : queue) {
            if (city.getState() == WAITING) {
                downloading = city;
                setState(city, DOWNLOADING);
                handler.postDelayed(progress, PROGRESS_INTERVAL_MS);
                return;
            }
        }
    }

    private void setState(OfflineMapCity city, int state) {
        city.setState(state);
        if (listener != null) {
            listener.onDownload(state, city.getcompleteCode(), city.getCity());
        }
    }

    private OfflineMapCity findCity(String name) {
        for (OfflineMapProvince province : provinces()) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.getCity() != null && city.getCity().equals(name)) {
                    return city;
                }
            }
        }
        return null;
    }

    private OfflineMapProvince findProvince(String name) {
        for (OfflineMapProvince province : provinces()) {
            if (province.getProvinceName() != null && province.getProvinceName().equals(name)) {
                return province;
            }
        }
        return null;
    }

    /** Read once from the app's city list: provinces in the list's order, each with its cities. */
    private synchronized List<OfflineMapProvince> provinces() {
        if (provinces == null) {
            provinces = new ArrayList<>();
            Map<String, ArrayList<OfflineMapCity>> byProvince = new LinkedHashMap<>();
            for (String[] row : readCityList()) {
                ArrayList<OfflineMapCity> cities = byProvince.get(row[0]);
                if (cities == null) {
                    cities = new ArrayList<>();
                    byProvince.put(row[0], cities);
                }
                OfflineMapCity city = new OfflineMapCity();
                city.setCity(row[1]);
                cities.add(city);
            }
            for (Map.Entry<String, ArrayList<OfflineMapCity>> entry : byProvince.entrySet()) {
                OfflineMapProvince province = new OfflineMapProvince();
                province.setProvinceName(entry.getKey());
                province.setCityList(entry.getValue());
                provinces.add(province);
            }
        }
        return provinces;
    }

    /** {province, city} rows of the raw resource "citycode"; none when the app has no such list. */
    private List<String[]> readCityList() {
        List<String[]> rows = new ArrayList<>();
        int id = context.getResources().getIdentifier("citycode", "raw", context.getPackageName());
        if (id == 0) {
            return rows;
        }
        File copy = new File(context.getCacheDir(), "offlinemap_citycode.db");
        try (InputStream in = context.getResources().openRawResource(id);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return rows;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT pr, city FROM map", null)) {
            while (cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        } finally {
            db.close();
        }
        return rows;
    }

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }
}
