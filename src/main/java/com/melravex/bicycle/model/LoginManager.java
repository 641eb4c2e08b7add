/*
 * Keeps a login session going for the main activity. It sends a login request on a background
 * worker and schedules it again through the activity's handler every 25 minutes. A second worker
 * refreshes the user record and fetches the encryption key, and certain session error codes log
 * the user out. autoLogin loads the key and queues MSG_AUTO_LOGIN; after each run the worker posts
 * that code to the handler, and onMessage starts the next round while isAutoLogin holds. The
 * cached payload, the key and two flags are shared, and logout2 or setAutoLogin(false) clears the
 * flag that stops the cycle. It also holds trace data and a cache map for other screens.
 */
package com.melravex.bicycle.model;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.HttpUtil;
import com.hyphenate.chat.EMClient;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.map.trace.TraceSummery;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.map.LocationHelper;
import com.melravex.bicycle.model.service.BLEService;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.CryptUtil;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.community3.CommunityDataParserImpl;
import com.melravex.bicycle.view.register.LoginFragment;
import com.melravex.bicycle.view.register.LoginHelper;
import com.melravex.bicycle.view.person.dialog.LoopWorker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录及用户数据管理类
 */
public class LoginManager {
    /**
     * Code 4 travels through the handler and loginHandler; codes 2 and 7 are handled only by
     * actionHandler.
     */
    public static final int MSG_REFRESH_USER = 2;
    public static final int MSG_AUTO_LOGIN = 4;
    public static final int MSG_FETCH_CRYPT_KEY = 7;
    private MainActivity activity;
    private static final String TAG = "b";
    private PushRegistrar pushRegistrar;
    /**
     * Set by every autoLogin call and cleared by logout2 or setAutoLogin(false); onMessage checks
     * it before starting another round.
     */
    private boolean isAutoLogin;
    /**
     * True while a login round runs on loginHandler; autoLogin returns early while it is set, so
     * rounds do not overlap.
     */
    private boolean isLoggingIn;
    private Handler handler;
    public LocationHelper dataTask;
    private ArrayList<DevLoc> devLocs;
    private ArrayList<LatLng> latLngs;
    /**
     * Built once and reused on every later round until logout2 clears it, so a changed password or
     * key is only used after logout.
     */
    private String loginPayload;
    /**
     * fetchCryptKey saves a fetched key to preferences but not to this field, so the next
     * loadCryptKey reads it back from there.
     */
    private String cryptKey;
    private TraceSummery traceSummary;
    // 用户缓存数据, 注销时由设置页清空
    public final HashMap<String, Object> cache = new HashMap<String, Object>();
    //自动登录线程
    private LoopWorker loginHandler = new LoopWorker() {

        @Override
        public void process(Object msg) {
            try {
                // The message is cast to Integer; any other type throws and the outer catch drops
                // it silently.
                switch ((Integer) msg) {
                    case MSG_AUTO_LOGIN:
                        isLoggingIn = true;
                        try {
                            if (ToastUtil.isEmpty(loginPayload)) {
                                loginPayload = buildLoginPayload();
                            }
                            String url = AppConstants.SERVER_URL + "/app/user/login.do";
                            TaskEntity task = new TaskEntity(url, loginPayload);
                            String response = HttpUtil.post(task);
                            if (!ToastUtil.isEmpty(response)) {
                                ResultUtil.Result result = JsonUtils.fromJsonClass(response, ResultUtil.Result.class);
                                // Only a successful result records the login time and wakes push
                                // registration; an empty or failed response still goes on to the
                                // message-count query.
                                if (result != null && result.success) {
                                    PrefUtil.putLong(activity, "autoLoginTime", System.currentTimeMillis());
                                    startPushRegistration();
                                }
                            }
                            LogUtil.debug(TAG, "自动登录结果：" + response);

                            // Message counts are queried on every round, whether or not the login
                            // succeeded.
                            url = AppConstants.SERVER_URL + "/app/social/queryMessageCount.do";
                            task = new TaskEntity(url);
                            response = HttpUtil.get(task);
                            new CommunityDataParserImpl().parse(response);
                        } catch (Exception e) {
                            LogUtil.error(getClass().getCanonicalName(), e.getMessage());
                        }
                        // The flag is cleared before rescheduling. The hasMessages check keeps at
                        // most one delayed repeat, 25 * 60 * 1000 = 1,500,000 ms. If release has
                        // set handler to null, this throws and the outer catch ends the round.
                        isLoggingIn = false;
                        if (!handler.hasMessages(MSG_AUTO_LOGIN)) {
                            //每25分钟重新自动登录一次
                            handler.sendEmptyMessageDelayed(MSG_AUTO_LOGIN, 25 * 60 * 1000);
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
    private LoopWorker actionHandler = new LoopWorker() {
        @Override
        public void process(Object msg) {
            try {
                // Codes other than 2 and 7 are ignored.
                switch ((Integer) msg) {
                    case MSG_REFRESH_USER:
                        queryUserInfo();
                        break;
                    case MSG_FETCH_CRYPT_KEY:
                        fetchCryptKey();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    public LoginManager(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // Created here so that startPushRegistration, getPushRegistrar and release have a
        // registrar from the start.
        pushRegistrar = new PushRegistrar();
    }

    public void sendAction(int what) {
        actionHandler.submit(what);
    }

    public void setState(int what) {
        sendAction(what);
    }

    /**
     * 主线程消息: MSG_AUTO_LOGIN 为定时自动登录, 注销后不再执行
     */
    public void onMessage(int what) {
        // A queued MSG_AUTO_LOGIN that arrives after logout2 or setAutoLogin(false) is dropped,
        // which ends the 25-minute cycle.
        if (what == MSG_AUTO_LOGIN && isAutoLogin) {
            autoLogin();
        }
    }

    /**
     * The password is encrypted with CryptUtil's current key. autoLogin calls loadCryptKey first,
     * but a key that must be fetched is loaded on actionHandler, a different worker from the
     * login. GPS is fixed at 0.
     */
    private String buildLoginPayload() throws Exception {
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("account", userInfo.getAccount());
        params.put("password", CryptUtil.encrypt(userInfo.getPasswd()));
        params.put("deviceName", Build.MANUFACTURER);
        params.put("deviceMac", LoginHelper.getDeviceMac(activity.getApplicationContext()));
        params.put("gpsLong", 0);
        params.put("gpsLat", 0);
        params.put("deviceSystem", "3");
        LogUtil.debug(TAG, "A" + userInfo.getAccount());
        return JsonUtils.toJson2(params);
    }

    /**
     * 通过网络查询用户最新信息
     */
    private void queryUserInfo() throws Exception {
        try {
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            // The URL path carries the account id and the last update time, for example id 12 and
            // no prior update give "/app/user/query/12/0.do".
            long updateTime = userInfo == null ? 0 : userInfo.getUpdateTime();
            String userInfoUrl = AppConstants.SERVER_URL + "/app/user/query" + "/" + AccountManager.getInstance().getAccountId() + "/" + updateTime + ".do";
            TaskEntity task = new TaskEntity(userInfoUrl);
            String userResult = HttpUtil.get(task);
            LogUtil.debug(LoginManager.class.getName(), userResult);
            if (!TextUtils.isEmpty(userResult)) {
                ResultUtil.Result result = JsonUtils.fromJsonClass(userResult, ResultUtil.Result.class);
                // A result that cannot be parsed is null, so this line throws and the surrounding
                // catch ignores it.
                if (result.success) {
                    UserInfo newUserInfo = JsonUtils.getJsonObject(userResult, "result", UserInfo.class);
                    // The server object replaces the local one, so the account, ids and password
                    // are copied over from the old record. The update time is set to the local
                    // clock, and the next query sends that time.
                    newUserInfo.setAccount(userInfo.getAccount());
                    newUserInfo.setDeviceId(userInfo.getDeviceId());
                    newUserInfo.setUpdateTime(System.currentTimeMillis());
                    newUserInfo.setUserId(userInfo.getUserId());
                    newUserInfo.setDeviceId(userInfo.getDeviceId());
                    newUserInfo.setPasswd(userInfo.getPasswd());
                    AccountManager.getInstance().saveUserInfo(newUserInfo);
                } else if ("010035".equals(result.errorCode)) {
                    autoLogin();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        // The flag is set before the test, so in this call only isLoggingIn can stop the round.
        isAutoLogin = true;
        LogUtil.debug(TAG, "执行自动登录：isAutoLogin=" + isAutoLogin + ",isLogin=" + isLoggingIn);
        if (!isAutoLogin || isLoggingIn) {
            return;
        }
        loadCryptKey();
        loginHandler.submit(MSG_AUTO_LOGIN);
    }

    public void refresh() {
        autoLogin();
    }

    /**
     * Passing false only clears the flag; a repeat already queued on the handler is then ignored
     * by onMessage.
     */
    public void refresh(boolean isAutoLogin) {
        setAutoLogin(isAutoLogin);
        if (isAutoLogin) {
            autoLogin();
        }
    }

    private void loadCryptKey() {
        // A key already held in memory skips both the preferences read and the network fetch.
        if (!ToastUtil.isEmpty(cryptKey)) {
            return;
        }
        cryptKey = PrefUtil.getString(activity, "CryptKey");
        if (!TextUtils.isEmpty(cryptKey)) {
            CryptUtil.setKey(cryptKey);
        } else {
            actionHandler.submit(MSG_FETCH_CRYPT_KEY);
        }
    }

    /**
     * An empty response leaves preferences and CryptUtil unchanged; otherwise the key is taken
     * from the "result" field.
     */
    private void fetchCryptKey() {
        try {
            String url = AppConstants.SERVER_URL + "/app/user/queryCryptKey.do";
            TaskEntity task = new TaskEntity(url, null);
            String response = HttpUtil.get(task);
            if (!TextUtils.isEmpty(response)) {
                String key = JsonUtils.getJsonString(response, "result");
                PrefUtil.putString(activity, "CryptKey", key);
                CryptUtil.setKey(key);
            }
        } catch (Exception e) {
        }
    }


    /**
     * 注销登录
     */
    public void logout2() {
        // The payload and the flag are cleared first, so the next onMessage stops the cycle even
        // if stopping Bluetooth or saving throws. The device id is emptied and saved, and the
        // account id is kept.
        loginPayload = null;
        isAutoLogin = false;
        try {
            BLEService.getInstance().stopBle();
            AccountManager.getInstance().getUserInfo().setDeviceId("");
            AccountManager.getInstance().persist();
        } catch (Exception e) {
        }

    }

    public void clear() {
        logout2();
    }

    /**
     * 处理认证异常错误。
     *
     * @param errorCode 错误码
     * @return 返回true表示已跳转到重新登录页面
     */
    public static boolean handleAuthError(MainActivity activity, String errorCode) throws Exception {

        // 010035 starts a fresh login and returns false; every other code goes to
        // handleSessionInvalid, and its answer is returned.
        LogUtil.debug(TAG, "需要重新登录：" + errorCode);
        if ("010035".equals(errorCode)) {
            activity.getDataModel().autoLogin();
        } else {
            return handleSessionInvalid(activity, errorCode);
        }
        return false;
    }

    public static boolean handleSessionInvalid(MainActivity activity, String errorCode) throws Exception {
        // Only these four codes force a re-login. Tasks are reset, the chat account is logged out
        // (failures are reported, not rethrown), local logout runs, the autologin preference is
        // cleared, and the login page opens with isRelogin set.
        if ("020003".equals(errorCode) ||
                "010007".equals(errorCode) ||
                "010008".equals(errorCode) ||
                "020009".equals(errorCode)) {
            activity.resetTasks();
            // 退出即时通讯账号
            try {
                EMClient.getInstance().logout(true);
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
            activity.getDataModel().logout2();
            PrefUtil.putBoolean(activity, "autologin", false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRelogin", true);
            activity.switchFragment(
                    LoginFragment.class.getName(), bundle, false, R.anim.slide_in_right, R.anim.slide_out_left);
            ToastUtil.show(activity, "登录失效，请重新登录！");
            return true;
        }
        return false;
    }

    /**
     * 推送注册
     */
    public void startPushRegistration() {
        if (pushRegistrar != null) {
            pushRegistrar.registerTask.wakeUp();
        }
    }

    public PushRegistrar getPushRegistrar() {
        return pushRegistrar;
    }

    public LoginManager getCacheHolder() {
        // Lets callers reach the public cache map through a single accessor.
        return this;
    }

    public ArrayList<DevLoc> getDevLocs() {
        return devLocs;
    }

    public void setDevLocs(ArrayList<DevLoc> devLocs) {
        this.devLocs = devLocs;
    }

    public void setTraceLocs(ArrayList<DevLoc> devLocs) {
        setDevLocs(devLocs);
    }

    public ArrayList<LatLng> getLatLngs() {
        return latLngs;
    }

    public void setLatLngs(ArrayList<LatLng> latLngs) {
        this.latLngs = latLngs;
    }

    public void setTracePoints(ArrayList<LatLng> latLngs) {
        setLatLngs(latLngs);
    }

    public TraceSummery getTraceSummary() {
        return traceSummary;
    }

    public void setTraceSummary(TraceSummery traceSummary) {
        this.traceSummary = traceSummary;
    }

    public TraceSummery getTraceSummery() {
        return getTraceSummary();
    }

    public void setTraceSummery(TraceSummery traceSummary) {
        setTraceSummary(traceSummary);
    }

    /**
     * 设置是否自动登录
     *
     * @param isAutoLogin 是否自动提交登录
     */
    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public void release() {
        try {
            // The pending login repeat is removed before the handler reference is dropped, then
            // both workers are stopped and released.
            if (handler != null && handler.hasMessages(MSG_AUTO_LOGIN)) {
                handler.removeMessages(MSG_AUTO_LOGIN);
            }
            pushRegistrar.start();
            handler = null;
            actionHandler.stop();
            actionHandler = null;
            loginHandler.stop();
            loginHandler = null;
            // The trace lists are emptied in place, so any caller still holding them from
            // getLatLngs or getDevLocs sees them empty.
            if (latLngs != null) {
                latLngs.clear();
            }
            if (devLocs != null) {
                devLocs.clear();
            }
            System.gc();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }
}
