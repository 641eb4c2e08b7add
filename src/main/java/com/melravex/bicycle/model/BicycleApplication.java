/*
 * Prepares each app process. On Android below 5.0 it can hold startup in attachBaseContext until a
 * stored dex hash matches getDexSha1(), and then installs MultiDex. After that, onCreate starts
 * the chat SDK, JPush, BLEService and the Tencent SDK once per process. Processes whose name
 * contains "mini" skip both steps. The hash is kept in a SharedPreferences file named after the
 * app's version name, and saveDexSha1 writes it. waitForDexLoad opens LoadResActivity and polls
 * that value every 200 ms. The static instance and appContext are set by init, so other code can
 * reach the application only after onCreate has run.
 */
package com.melravex.bicycle.model;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.LoadResActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.model.service.BLEService;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.PackageUtils;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class BicycleApplication extends ApplicationData {
    /**
     * Preference key for the dex hash. isDexLoadPending reads it and saveDexSha1 writes it.
     */
    public static final String DEX_SHA1_KEY = "com.melravex.bicycle2.3.7";
    public static final String DEX_SHA1_VALUE = "VALUE";

    /**
     * Limits for the waitForDexLoad poll: 10 s normally, and 30 s below API 12.
     */
    private static final long SHORT_WAIT_MS = 10000;
    private static final long LONG_WAIT_MS = 30000;

    private Tencent tencent;
    public static BicycleApplication instance;
    private static Context appContext;
    private ArrayList<DevLoc> devLocs;
    private ArrayList<LatLng> latLngs;
    /**
     * Stops onCreate from running twice, because waitForDexLoad can post its own call to onCreate
     * after a timeout.
     */
    private boolean created;

    /**
     * initSdks binds BLEService through this connection, but both callbacks are empty, so the
     * binder is never kept.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void initTencent() {
        tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", this);
    }

    public Tencent getTencent() {
        return tencent;
    }

    private void init() {
        // getAppContext returns null until this line has run.
        instance = this;
        appContext = this.getApplicationContext();
        initSdks();
    }

    /**
     * Each SDK starts in its own try block, so a failure in one does not stop the later ones. Only
     * a Tencent failure is printed.
     */
    private void initSdks() {
        try {
            com.melravex.bicycle.view.chat.SdkManager.getInstance().init2(this);
            com.melravex.bicycle.view.chat.SdkManager.getInstance().registerMessageListener();
        } catch (Exception e) {
        }
        try {
            JPushInterface.init(this);// 初始化 JPush
            saveRegist2Pref(JPushInterface.getRegistrationID(this));
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
            builder.statusBarDrawable = R.drawable.ic_launcher;
            // Pushed notifications clear when tapped and show lights; the defaults add sound,
            // vibration and the default light pattern.
            builder.notificationFlags = Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_SHOW_LIGHTS;
            builder.notificationDefaults =
                    Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                            | Notification.DEFAULT_LIGHTS;
            JPushInterface.setDefaultPushNotificationBuilder(builder);
            // Push is resumed here so that an earlier stop does not block notifications for this
            // run.
            if (JPushInterface.isPushStopped(this)) {
                JPushInterface.resumePush(this);
            }
        } catch (Exception e) {
        }
        try {
            Intent bleServiceIntent = new Intent(this, BLEService.class);
            // The service is both started and bound, so it keeps running after an unbind until it
            // is stopped.
            startService(bleServiceIntent);
            bindService(bleServiceIntent, serviceConnection, BLEService.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
        try {
            initTencent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存推送注册码到偏好存储。
     */
    private void saveRegist2Pref(String registId) {
        // An empty ID is not written, so a "Regist" value saved earlier is kept.
        if (!ToastUtil.isEmpty(registId)) {
            PrefUtil.putString(this, "Regist", registId);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public ArrayList<DevLoc> getDevLocs() {
        return devLocs;
    }

    public void setDevLocs(ArrayList<DevLoc> devLocs) {
        this.devLocs = devLocs;
    }

    public ArrayList<LatLng> getLatLngs() {
        return latLngs;
    }

    public void setLatLngs(ArrayList<LatLng> latLngs) {
        this.latLngs = latLngs;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        Log.d("loadDex", "=====================================App attachBaseContext ");

        // 仅在非mini进程且系统版本低于5.0时手动加载dex
        if (isMiniProcess() || Build.VERSION.SDK_INT >= 21) {
            return;
        }
        // If the stored hash is missing or different, this thread blocks until it matches or the
        // wait times out.
        if (isDexLoadPending(base)) {
            waitForDexLoad(base);
        }
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Log.d("loadDex", "=====================================App onCreate ");

        //判断是否是运行于mini后台服务进程
        if (isMiniProcess()) {
            return;
        }
        if (created) {
            return;
        }
        created = true;
        Log.d("loadDex", "准备调用父类的onCreate,初始化各种SDK");
        // Exceptions from init go to CrashReporter instead of stopping the process.
        super.onCreate();
        try {
            init();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    //判断手否是运行于mini后台服务进程
    public boolean isMiniProcess() {
        String processName = getProcessName(this);
        // Matches any process name containing "mini", for example "com.melravex.bicycle:mini".
        if (processName.contains("mini")) {
            Log.d("loadDex", ":mini.loadingdex start!");
            return true;
        }
        return false;
    }

    private boolean isDexLoadPending(Context base) {
        String flag = getDexSha1();
        Log.d("loadDex", "dex2-sha1 " + flag);

        String versionName = PackageUtils.getPackageInfo(base).versionName;
        // The file is named after versionName, so a new version starts with no stored hash and
        // waits again. MODE_MULTI_PROCESS reloads the file so writes from another process can be
        // seen.
        SharedPreferences sp = base.getSharedPreferences(versionName,
                Context.MODE_MULTI_PROCESS);

        String saveValue = sp.getString(DEX_SHA1_KEY, "");
        Log.d("loadDex", "=================================saveValue:" + saveValue);

        // Waiting is needed if either value is empty or the two differ. For example, stored ""
        // gives true, and a stored value equal to getDexSha1() gives false.
        if (TextUtils.isEmpty(flag) || TextUtils.isEmpty(saveValue)) {
            return true;
        } else {
            boolean needWait = !flag.equals(saveValue);
            Log.d("loadDex", "=================================needWait=(!flag.equals(saveValue)):" + needWait);
            return needWait;
        }
    }

    // dex 更新后的工作， 将SHA1 保存到 私有文件中。
    public void saveDexSha1(Context base) {
        String versionName = PackageUtils.getPackageInfo(base).versionName;
        SharedPreferences sp = base.getSharedPreferences(versionName,
                Context.MODE_MULTI_PROCESS);

        // commit writes before it returns, so the next isDexLoadPending call sees the new value.
        sp.edit().putString(DEX_SHA1_KEY, getDexSha1()).commit();
    }

    //获取进程号对应的进程名
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Returns the name of the entry whose pid matches this process. Returns null if none
            // matches or the lookup throws.
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void waitForDexLoad(Context base) {
        //启动LoadResActivity
        Intent _intent = new Intent();
        _intent.setComponent(new ComponentName("com.melravex.bicycle", LoadResActivity.class.getName()));
        // NEW_TASK is needed because base is not an Activity context.
        _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(_intent);

        //原主线程正式等待dex更新完成开始加载
        long startTime = System.currentTimeMillis();

        long maxWaitTime = SHORT_WAIT_MS;
        if (Build.VERSION.SDK_INT < 12) {
            maxWaitTime = LONG_WAIT_MS;
        }
        // Rechecks every 200 ms. With the 10000 ms limit that is about 50 checks before giving up.
        while (isDexLoadPending(base)) {
            try {
                //阻塞200ms则继续判断dex是否已经处理好了
                long waitTime = (System.currentTimeMillis() - startTime);
                Log.d("loadDex", "wait ms :" + waitTime);
                if (waitTime >= maxWaitTime) {
                    // On timeout, onCreate is queued on the main looper and the loop ends. The
                    // created flag makes the second call return if onCreate has already run.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            //等待超时后在主线程继续执行onCreate
                            BicycleApplication.this.onCreate();
                        }
                    });
                    break;
                }
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Always returns the constant DEX_SHA1_VALUE, which is what isDexLoadPending compares against
     * the stored string.
     */
    private String getDexSha1() {
        return DEX_SHA1_VALUE;
    }
}
