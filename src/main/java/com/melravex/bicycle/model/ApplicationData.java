/*
 * Process-wide application object that, at startup, starts and binds the BLE and bicycle services
 * and sets up the image loader, crash handler and data cleaner. It then holds session state shared
 * by the screens: location, token, device id and settings flags. Screens register through
 * addActivity so that finishAllActivities can close them together. pendingIds records which kinds
 * of data changed, and other screens consume those entries with removePendingId. User details come
 * first from the bound BicycleService's manager, and fall back to UserManager or BicycleManager
 * when that service is null or has no value.
 */
package com.melravex.bicycle.model;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.UserInfoEntity;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.model.service.BLEService;
import com.melravex.bicycle.service.BicycleService;

import java.util.ArrayList;

import unnamed.BicycleManager;
import unnamed.BicycleServiceConnection;
import unnamed.BleServiceConnection;
import unnamed.CrashHandler;
import unnamed.DataCleaner;
import unnamed.DisplayOptions;
import com.hd.hdframe.util.ErrorLogger;
import unnamed.ImageLoader;
import unnamed.ImageLoaderConfig;
import com.melravex.bicycle.util.ToastUtil;

public class ApplicationData extends Application {

    /**
     * Assigned at the start of onCreate, and BLEService reads it to build its preferences key, so
     * it is null until the application has been created.
     */
    public static ApplicationData instance;

    private ArrayList<Activity> activities;

    private double latitude;
    private double longitude;
    private String token;
    private String deviceId;
    private int lastStatus;
    private String address;

    private int mode = 1;
    private int pageType;
    private boolean ready;
    private boolean soundEnabled = false;
    private boolean vibrateEnabled = false;
    private boolean notifyEnabled = false;
    private boolean autoConnect = true;
    private boolean debugMode = false;
    private ArrayList<Integer> pendingIds;

    private BicycleService bicycleService;
    /**
     * bicycleService is set only by bindBicycleService, so it stays null until that is called;
     * every getter below that uses it checks for null first.
     */
    private ServiceConnection bicycleConnection = new BicycleServiceConnection(this);
    private ServiceConnection bleConnection = new BleServiceConnection(this);

    /**
     * Static so that code outside the class, given this instance, can set the private service
     * field; it replaces any earlier reference.
     */
    public static void bindBicycleService(ApplicationData app, BicycleService service) {
        app.bicycleService = service;
    }

    @Override
    public void onCreate() {
        // Each service start has its own try, so a failure starting BLE does not stop the bicycle
        // service from starting, and the outer try keeps any later setup failure from skipping
        // super.onCreate.
        try {
            instance = this;
            activities = new ArrayList<>();
            try {
                startBleService();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            try {
                startBicycleService();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            initImageLoader();
            // Becomes the handler for every thread that has no uncaught-exception handler of its
            // own.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
            DataCleaner.getInstance().init(this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        super.onCreate();
    }

    /**
     * Called from onCreate so the loader is configured before screens start. Every image is cached
     * in memory and on disk and fades in, with default_pic shown while loading and ic_default_head
     * on failure.
     */
    public void initImageLoader() {
        DisplayOptions defaultOptions = new DisplayOptions.Builder()
                .setCacheInMemory(true).setCacheOnDisk(true).setFadeIn(true)
                .setLoadingImage(R.drawable.default_pic)
                .setFailImage(R.drawable.ic_default_head)
                .build();
        ImageLoaderConfig config = new ImageLoaderConfig.Builder(this)
                .setDefaultOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * The list is created lazily because clearActivities and onTerminate set it to null; an
     * activity added twice is stored twice.
     */
    public void addActivity(Activity a) {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        activities.add(a);
    }

    public ArrayList<Activity> getActivities() {
        return activities;
    }

    /**
     * Drops both lists entirely without finishing any activity, so afterwards getActivities
     * returns null until addActivity is called again.
     */
    public void clearActivities() {
        if (activities != null) {
            activities.clear();
            activities = null;
        }
        if (pendingIds != null) {
            pendingIds.clear();
            pendingIds = null;
        }
    }

    /**
     * Finishes every registered activity that is not already finishing and skips null entries; the
     * list keeps its entries. Any exception, including the one from a null list after
     * clearActivities, is logged and ends the loop.
     */
    public void finishAllActivities() {
        try {
            for (Activity activity : activities) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Keeps ids unique: adding 1 twice leaves [1].
     */
    public void addPendingId(int pendingId) {
        if (pendingIds == null) {
            pendingIds = new ArrayList<Integer>();
        }
        if (!pendingIds.contains(pendingId)) {
            pendingIds.add(pendingId);
        }
    }

    /**
     * Returns whether the id was pending and removes it, so each change is consumed once.
     */
    public boolean removePendingId(int pendingId) {
        if (pendingIds != null) {
            boolean e = pendingIds.contains(pendingId);
            if (e) {
                // Integer.valueOf makes remove drop the value rather than the element at that
                // index: with [2, 1], removing 1 leaves [2], whereas remove(1) would drop the 2.
                pendingIds.remove(Integer.valueOf(pendingId));
            }
            return e;
        } else {
            return false;
        }
    }

    /**
     * startService keeps the service running apart from the binding, and bindService with
     * BIND_AUTO_CREATE connects bleConnection; both calls use the same intent.
     */
    public void startBleService() {
        Intent i = new Intent(this, BLEService.class);
        startService(i);
        bindService(i, bleConnection, BIND_AUTO_CREATE);
    }

    private void startBicycleService() {
        Intent i = new Intent(this, BicycleService.class);
        startService(i);
        bindService(i, bicycleConnection, BIND_AUTO_CREATE);
    }

    public BicycleService getBicycleService() {
        return bicycleService;
    }

    /**
     * Returns BLEService's static instance rather than anything obtained through the binding.
     */
    public BLEService getBleService() {
        return BLEService.getInstance();
    }

    public BicycleManager getBicycleInfo() {
        return bicycleService != null ? bicycleService.getBicycleManager() : null;
    }

    /**
     * The manager's account wins when ToastUtil.isEmpty says it is not empty; otherwise
     * UserManager's stored user info supplies it. getNickname and getIconUri follow the same two
     * steps, and the icon falls back to the user's head photo.
     */
    public String getAccount() {
        String account = null;
        if (bicycleService != null && bicycleService.getBicycleManager() != null) {
            account = bicycleService.getBicycleManager().getAccount();
        }
        if (ToastUtil.isEmpty(account)) {
            account = UserManager.getInstance().getUserInfo().getAccount();
        }
        return account;
    }

    public String getNickname() {
        String account = null;
        if (bicycleService != null && bicycleService.getBicycleManager() != null) {
            account = bicycleService.getBicycleManager().getNickname();
        }
        if (ToastUtil.isEmpty(account)) {
            account = UserManager.getInstance().getUserInfo().getNickname();
        }
        return account;
    }

    public String getIconUri() {
        String account = null;
        if (bicycleService != null && bicycleService.getBicycleManager() != null) {
            account = bicycleService.getBicycleManager().getIconUri();
        }
        if (ToastUtil.isEmpty(account)) {
            account = UserManager.getInstance().getUserInfo().getHeadPhoto();
        }
        return account;
    }

    /**
     * Uses the manager's user info when the service and manager exist and return one; otherwise
     * uses BicycleManager.signedInUser for this context.
     */
    public UserInfoEntity getUserInfo() {
        UserInfoEntity info = bicycleService != null && bicycleService.getBicycleManager() != null ? bicycleService.getBicycleManager().getUserInfo() : null;
        return info != null ? info : BicycleManager.signedInUser(this);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    // Not getDeviceId: Context has a getDeviceId() of its own (an int) from API 34 on.
    // Without one set here, the device the current program has chosen.
    public String getDevId() {
        // A value from setDevId wins, and setting null restores the fallback. String.valueOf turns
        // the chosen device's id into text.
        if (deviceId == null) {
            DeviceInfo device = BicycleManager.currentDevice(this);
            return device == null ? null : String.valueOf(device.getDevId());
        }
        return deviceId;
    }

    /** The terminal number (IMEI) of the device the current program has chosen. */
    public String getTerminalNumber() {
        DeviceInfo device = BicycleManager.currentDevice(this);
        return device == null ? null : device.getImei();
    }

    /** The kind of page the older screens are on (the follows 100, the fans 101, ...). */
    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /** Other screens' data changed (1 people, 2 devices): addPendingId. */
    public void notifyDataChanged(int pendingId) {
        addPendingId(pendingId);
    }

    public void setDevId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(int lastStatus) {
        this.lastStatus = lastStatus;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns null when the package info lookup throws, while getVersionCode returns -1 in that
     * case.
     */
    public String getVersionName() {
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = null;
        }
        return version;
    }

    public int getVersionCode() {
        int version = -1;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            version = -1;
        }
        return version;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void onTerminate() {
        // super runs first here, unlike onCreate, where setup runs before super.
        super.onTerminate();
        try {
            try {
                activities.clear();
            } catch (Exception e) {
                // a missing list needs no clearing
            } finally {
                // Set to null whether or not clear succeeded, so a later addActivity starts a new
                // list.
                activities = null;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
