/*
 * Hosts the app's screens as fragments and routes the results of background tasks to them or to
 * helper managers, while also handling push broadcasts, location and the back key. onCreate sets
 * up the status bar, views, login model, the four tab fragments, the splash screen, location, the
 * push receiver and the managers, in that order. Finished tasks arrive in onTaskResult. It hands
 * each one to the resumed fragment whose page name equals the task tag, else to a recharge, policy
 * or local handler chosen by tag, else to the version or device-list manager chosen by type, and
 * then closes the loading dialog. Push broadcasts set the alarm and auto-defense flags, which
 * handlePushMessage then reads to choose notification sound settings and EventBus events.
 */
package com.melravex.bicycle;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.base.BaseFragmentActivity;
import com.hd.hdframe.base.TaskLoader;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.entity.EventEntity;
import com.melravex.bicycle.entity.event.CommunityEvent;
import com.melravex.bicycle.manager.AdManager;
import com.melravex.bicycle.map.LocationHelper;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.LoginManager;
import com.melravex.bicycle.model.bluetooth2.EmptyAudioPlayer;
import com.melravex.bicycle.model.push.NotificationHelper;
import com.melravex.bicycle.model.push.WarningLogger;
import com.melravex.bicycle.upgrade.UpgradeManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DebugLog;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.model.service.BLEService;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.custom.dialog.MessageDialog;
import com.melravex.bicycle.view.custom.dialog.LoadingDialog;
import com.melravex.bicycle.view.custom.StatusBarTinter;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.FindFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.community3.CommunityFragment;
import com.melravex.bicycle.view.insurance2.StolenVehicleFragment;
import com.melravex.bicycle.view.claim.ClaimValueFragment;
import com.melravex.bicycle.view.register.SplashFragment;
import com.melravex.bicycle.view.person.recharge.BillFragment;
import com.melravex.bicycle.view.person.recharge.DeviceRechargeManager;
import com.melravex.bicycle.view.person.recharge.VerifyPolicyManager;
import com.melravex.bicycle.view.person.message.SpecialMessageManager;
import com.melravex.bicycle.view.person.devicemgr2.DeviceController;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing TaskLoader is what makes finished tasks come back through onTaskResult below.
 */
public class MainActivity extends BaseFragmentActivity implements TaskLoader {
    public static final String DYNAMIC_QUANTITY_KEY = "dynamic_quantity";
    private DeviceRechargeManager chargeManager;
    private VerifyPolicyManager verifyPolicyManager;
    /**
     * Despite its name, this holds a SpecialMessageManager, which showAccountView creates lazily.
     */
    private SpecialMessageManager accountManager;
    public LinearLayout slidingLayout;
    private View upLayout;
    private LoadingDialog loadingDialog;
    public boolean flag;
    public DrawerLayout drawerLayout;
    private InputMethodManager inputMethodManager;
    private View fragmentContainer;
    private ArrayList<String> fragmentClassNames;
    /**
     * Written by the global-layout listener set up in initViews and read only by toggleKeyboard.
     */
    private boolean keyboardVisible;
    public LocationHelper locationHelper;
    /**
     * handlePushMessage only ever increments this, for comment, reply and like messages.
     */
    public int unreadCount;
    /**
     * Must match the case 105 branch of messageHandler, which performs the delayed keyboard
     * toggle.
     */
    private final int toggleKeyboardWhat = 105;
    public ArrayList<Integer> integerList = new ArrayList<>();
    /**
     * Bound to the main looper, so its messages run on the UI thread. It is also handed to
     * LoginManager in onCreate.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // Message 4 goes back to the login model. getDataModel() is null until
                    // onCreate has created it.
                    getDataModel().onMessage(4);
                    break;
                case 100:
                    upLayout.setVisibility(View.GONE);
                    break;
                case 105:
                    // Toggles the keyboard, so when it was hidden this opens it. toggleKeyboard
                    // only sends this message in that case.
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set by onFragmentShown. It is null until the first fragment is shown, and it drives task
     * routing, back handling and push refreshes.
     */
    private BaseFragment currentFragment;
    private LoginManager dataModel;
    private UpgradeManager userManager;
    private NotificationHelper soundSettings;
    private DeviceController deviceListManager;
    private PushReceiver pushReceiver;
    /**
     * The receiver sets these two flags just before it calls handlePushMessage, which reads them.
     * Both run on the main thread.
     */
    private boolean isAlarmMessage;
    private boolean isAutoDefenseMessage;
    private WarningLogger notificationStore;

    public int getDeviceId() {
        // Returns -1 when there is no controller or no current device. The recharge and policy
        // checks act only on ids greater than 0.
        return getDeviceManager() != null && getDeviceManager().getCurrentDevice() != null ? getDeviceManager().getCurrentDevice().getDevId() : -1;
    }

    @Override
    public void onTaskResult(TaskEntity task) {
        // Logs tag and type, then the error content and the raw result text.
        LogUtil.log(task.getTag() + "--" + task.getType(), "code=" + task.getErrorContent() + ",result=" + task.getResult());
        try {
            // Routes to the fragment only when it is resumed and its page name equals the task
            // tag. Results for a fragment that has paused fall through to the other branches.
            if (currentFragment != null && currentFragment.isResumed() && currentFragment.getPageName().equals(task.getTag())) {

                // These four task types skip the balance check. For any other type, a result
                // carrying one of the two error codes checked in handleErrorCode starts
                // showRechargeManager.
                if (!"getDevicesAccount".equals(task.getType()) && !"chargeForDevice".equals(task.getType())
                        && !"locs".equals(task.getType()) && !"getDevicesAccountAndGo2PayFt".equals(task.getType())) {
                    if (handleErrorCode(task.getResult())) {
                        showRechargeManager();
                    }
                }
                // The fragment still receives the task after the recharge check, whatever that
                // check found.
                currentFragment.handleTask(task.getType(), task);

            } else if (chargeManager != null && "DEVICE_RECHARGE_MANAGER".equals(task.getTag())) {
                chargeManager.handleResult(task);
            } else if (this.verifyPolicyManager != null && "VERIFY_POLICY_MANAGER".equals(task.getTag())) {
                this.verifyPolicyManager.handleResult(task);
            } else if (this.getClass().getName().equals(task.getTag())) {

                this.handleChargeResult(task);

            } else if ("version".equals(task.getType())) {
                userManager.handleResponse(task.getResult());
            } else if ("DevList".equals(task.getType())) {
                deviceListManager.onDevicesLoaded(task.getResult());
            }
        } catch (Exception ignored) {
        }
        // Closes the spinner for every routed result, including tasks that were not started
        // through loadWithDialog.
        dismissLoading();
    }

    /**
     * Does nothing for a null task, another type, or an empty result. Error code "020012" opens
     * the recharge prompt. An error code that ToastUtil.isEmpty accepts counts as success: it
     * toasts and clears chargeFlag. Any other code toasts failure and sets chargeFlag. For
     * example, {"errorCode":""} takes the success path.
     */
    private void handleChargeResult(TaskEntity task) throws JSONException {
        if (task != null && "MainActivityChargeForDevice".equals(task.getType())) {
            String result = task.getResult();
            if (!TextUtils.isEmpty(result)) {
                if ("020012".equals(JsonUtils.getJsonString(result, "errorCode"))) {
                    showRechargeDialog();
                } else if (ToastUtil.isEmpty(JsonUtils.getJsonString(result, "errorCode"))) {
                    Toast.makeText(this, "为设备充值成功!", Toast.LENGTH_SHORT).show();
                    setChargeFlag(false);
                } else {
                    Toast.makeText(this, "充值失败!", Toast.LENGTH_SHORT).show();
                    setChargeFlag(true);
                }

            }
        }

    }

    /**
     * 提示后续操作对话框
     */
    public void showConfirmDialog(String title, String msg, String btnTxt, final Runnable callback) {
        // The confirm button closes the dialog before it runs the callback. A null callback just
        // closes it.
        final ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setContent(title, msg, btnTxt);
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.close();
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    private void showRechargeDialog() {
        // On confirm, opens BillFragment with recharge_type 0 in its bundle.
        showConfirmDialog("温馨提示", "账户余额不足，请充值!", "前往充值", new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("recharge_type", 0);
                // 跳转到充值界面
                openFragment(BillFragment.class.getName(), bundle, true, 0, 0);
            }
        });
    }


    /**
     * Keyed by Boolean, and handleErrorCode writes only the key false. Each match overwrites the
     * last value: 1 for "020013", 0 for "020015".
     */
    private HashMap<Boolean, Integer> resultCodes = new HashMap<>();

    /**
     * Returns true only for a non-empty result whose errorCode is "020013" or "020015". A
     * JSONException is reported and yields false.
     */
    private boolean handleErrorCode(String result) {
        boolean isNeedUpdateDevice = false;
        try {
            if (!TextUtils.isEmpty(result) && "020013".equals(JsonUtils.getJsonString(result, "errorCode"))) {
                resultCodes.put(false, 1);
                isNeedUpdateDevice = true;
            } else if (!TextUtils.isEmpty(result) && "020015".equals(JsonUtils.getJsonString(result, "errorCode"))) {
                resultCodes.put(false, 0);
                isNeedUpdateDevice = true;
            }
        } catch (JSONException e) {
            CrashReporter.reportException(e);
        }
        return isNeedUpdateDevice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call comes first, so the base activity is set up before any view or fragment
        // work.
        super.onCreate(savedInstanceState);
        // Any exception during setup is reported, and the activity carries on with whatever steps
        // had already finished.
        try {
            setStatusBarColor();
            setContentView(R.layout.activity_main);

            initViews(savedInstanceState);
            this.dataModel = new LoginManager(MainActivity.this, messageHandler);
            // The tab fragments must be registered in their container before the splash screen is
            // opened on top of them.
            initFragments();
            openFragment(SplashFragment.class.getName(), null, false, 0, 0);
            initLocation();
            registerPushReceiver();
            this.initManagers();
            // Despite the name, this only releases the shared EmptyAudioPlayer once, 3000 ms
            // later.
            this.runDelayedDataSync();
            AdManager.getInstance(this.getApplication()).loadAd();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void runDelayedDataSync() {
        // A Handler created without a looper uses the calling thread's looper, which is the main
        // thread here because onCreate calls this.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EmptyAudioPlayer.getInstance(MainActivity.this).release();
            }
        }, 3000);

    }

    /**
     * Listens for four JPush actions and three app actions under the app's category. onDestroy
     * unregisters the receiver.
     */
    private void registerPushReceiver() {
        pushReceiver = new PushReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intentFilter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        intentFilter.addAction(JPushInterface.ACTION_REGISTRATION_ID);
        intentFilter.addAction(JPushInterface.ACTION_CONNECTION_CHANGE);
        intentFilter.addAction("com.bicycle.action_new_chat_msg");
        intentFilter.addAction("com.bicycle.action_new_msg_all");
        intentFilter.addAction("com.bicycle.action_all_msg_been_read");
        intentFilter.addCategory("com.melravex.bicycle");
        // Only senders that hold JPUSH_MESSAGE_PERMISSION can deliver these broadcasts to the
        // receiver.
        registerReceiver(pushReceiver, intentFilter, Permissions.JPushPermission.JPUSH_MESSAGE_PERMISSION, null);
    }

    private void setStatusBarColor() throws Exception {

        // Below API 19 the status bar is left as the system draws it, since translucent status
        // needs 19 or later.
        if (Build.VERSION.SDK_INT < 19) return;

        StatusBarTinter tintManager = new StatusBarTinter(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTranslucentStatus(this, true);

        // 设置状态栏文字颜色
        tintManager.setDarkStatusIcon(true);
        tintManager.setStatusBarTintColor(Color.parseColor("#06273A"));
    }

    // 初始化视图
    private void initViews(Bundle savedInstanceState) throws Exception {
        slidingLayout = (LinearLayout) findViewById(R.id.main_siliding);
        upLayout = findViewById(R.id.rl_main_upFt);
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_drawer_layout);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        fragmentContainer = findViewById(R.id.rl_main_fragment);
        // Recomputes on every layout pass from the root height minus the container height. For
        // example, a root of 1920 and a container of 1300 give 620, so the keyboard counts as
        // shown. A container of 1800 gives 120, so it counts as hidden. The 400 threshold is in
        // raw pixels.
        fragmentContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = fragmentContainer.getRootView().getHeight()
                                - fragmentContainer.getHeight();
                        if (heightDiff >= 400) { // 高度差达到400像素时视为软键盘已弹出
                            keyboardVisible = true;
                        } else {
                            keyboardVisible = false;
                        }
                    }
                });
    }

    /**
     * Registers the four tab screens in the order Home, Community, Find, Mine inside
     * rl_main_fragment.
     */
    private void initFragments() throws Exception {
        fragmentClassNames = new ArrayList<String>();
        fragmentClassNames.add(HomeFragment.class.getName());
        fragmentClassNames.add(CommunityFragment.class.getName());
        fragmentClassNames.add(FindFragment.class.getName());
        fragmentClassNames.add(MineFragment.class.getName());

        addFragments(fragmentClassNames, R.id.rl_main_fragment);
    }

    @Override
    public void onFragmentShown(BaseFragment fragment) {
        try {
            currentFragment = fragment;
            if (fragment.getPageName().equals(HomeFragment.class.getName())) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            // Re-applied on every fragment switch, so each screen runs in pan mode when the soft
            // keyboard appears.
            MainActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * Called after the splash screen opens. Version and DevList results that arrive before this
     * point find these managers null.
     */
    private void initManagers() {
        userManager = new UpgradeManager(this);
        deviceListManager = new DeviceController(this);
        soundSettings = NotificationHelper.getInstance(this);
        notificationStore = new WarningLogger();
    }

    public void checkVersion() {
        // Does nothing if initManagers has not run yet.
        if (userManager != null)
            userManager.checkVersionIfDue();
    }


    public UpgradeManager getVersionManager() {
        return userManager;
    }

    public DeviceController getDeviceManager() {
        return deviceListManager;
    }


    /**
     * Acts in two cases only. With isClose true and the keyboard hidden, it opens the keyboard
     * through handler message 105 after 100 ms. With isClose false and the keyboard shown, it
     * closes the keyboard at once. Both other combinations do nothing.
     */
    public void toggleKeyboard(boolean isClose) {

        if (!keyboardVisible && isClose) {// 没打开，且打开话
            // 延时
            messageHandler.sendEmptyMessageDelayed(toggleKeyboardWhat, 100);
        }

        if (keyboardVisible && !isClose) {
            // 键盘已打开，强制关闭
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    // 初始化定位
    private void initLocation() throws Exception {

        // The override stops updates after the first fix, so each startLocation call yields at
        // most one location callback. onStart calls startLocation again.
        locationHelper = new LocationHelper(getApplicationContext()) {

            @Override
            public void onLocationUpdated(AMapLocation aMapLocation) {
                // 获取位置信息结束
                this.stopLocation();
            }
        };

        // 获取位置信息
        locationHelper.startLocation();
    }


    /**
     * 获取登录管理类实例
     */
    public LoginManager getDataModel() {
        return dataModel;
    }


    @Override
    public void onTrimMemory(int level) {

        try {
            // Glide's memory cache is cleared only at TRIM_MEMORY_RUNNING_CRITICAL, but a garbage
            // collection is requested at every level.
            if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
                com.bumptech.glide.Glide.get(this).clearMemory();
            }
            System.gc();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.onTrimMemory(level);
    }

    // ----------------------------------------------
    // 圈转
    // ----------------------------------------------

    public void showLoading(String content) {

        // A new dialog is made only when none is displayed. While one is showing, the content of
        // later calls is ignored.
        if (loadingDialog == null || !loadingDialog.isDisplayed()) {
            loadingDialog = new LoadingDialog(MainActivity.this, content);
        }

    }

    /**
     * Returns true only if it actually closed a displayed dialog. onKeyDown uses this to consume
     * the back press.
     */
    public boolean dismissLoading() {

        if (loadingDialog != null && loadingDialog.isDisplayed()) {
            loadingDialog.close();
            loadingDialog = null;
            return true;
        }

        // The reference is cleared even when the dialog was not displayed, so the next showLoading
        // builds a fresh one.
        loadingDialog = null;
        return false;
    }

    // Other names under which the screens call the fragment stack and the task runner.
    public void addFragments(ArrayList<String> names, int containerId) { setContainer(names, containerId); }
    /**
     * All of these are aliases for the base class's switchFragment, popFragment, popToFragment,
     * sendTask and getStackSize.
     */
    public void openFragment(String s, Bundle b, boolean z, int i, int j) { switchFragment(s, b, z, i, j); }
    public void openPage(String s, Bundle b, boolean z, int i, int j) { switchFragment(s, b, z, i, j); }
    public void showFragment(String s, Bundle b, boolean z, int i, int j) { switchFragment(s, b, z, i, j); }
    public void pushFragment(String s, Bundle b, boolean z, int i, int j) { switchFragment(s, b, z, i, j); }
    public void startFragment(String s, Bundle b, boolean z, int i, int j) { switchFragment(s, b, z, i, j); }
    public void navigateTo(String s, Bundle b, boolean z, int i, int j) { switchFragment(s, b, z, i, j); }
    public void closeFragment(BaseFragment f, Object o, int i) { popFragment(f, o, i); }
    public void finishFragment(BaseFragment f, Object o, int i) { popFragment(f, o, i); }
    public void removeFragment(BaseFragment f, Object o, int i) { popFragment(f, o, i); }
    public void hideFragment(BaseFragment f, Object o, int i) { popFragment(f, o, i); }
    public void backWithResult(BaseFragment f, Object o, int i) { popFragment(f, o, i); }
    public void popBack(BaseFragment f, Object o, int i) { popFragment(f, o, i); }
    /**
     * This overload takes a BaseFragment and pops, unlike the String overload, which opens. Which
     * one runs depends on the argument types.
     */
    public void switchFragment(BaseFragment f, Object o, int i) { popFragment(f, o, i); }
    public void backToFragment(String s, Object o, int i) { popToFragment(s, o, i); }
    public void executeTask(TaskEntity t) { sendTask(t); }
    public void loadTask(TaskEntity t) { sendTask(t); }
    public void load(TaskEntity t) { sendTask(t); }
    public void loadData(TaskEntity t) { sendTask(t); }
    public void runTask(TaskEntity t) { sendTask(t); }
    public void startTask(TaskEntity t) { sendTask(t); }
    /**
     * The two-argument forms show a spinner first. The one-argument forms start the task with no
     * dialog.
     */
    public void sendTask(TaskEntity t, String loadTxt) { loadWithDialog(t, loadTxt); }
    public void runTask(TaskEntity t, String loadTxt) { loadWithDialog(t, loadTxt); }
    public void runTaskWithLoading(TaskEntity t, String loadTxt) { loadWithDialog(t, loadTxt); }
    public void executeTaskWithLoading(TaskEntity t, String loadTxt) { loadWithDialog(t, loadTxt); }
    public void requestWithLoading(TaskEntity t, String loadTxt) { loadWithDialog(t, loadTxt); }
    public void cancelTasks(String tag) { cancelTask(tag); }
    public boolean hideLoading() { return dismissLoading(); }
    public DeviceController getDeviceController() { return getDeviceManager(); }
    public int getFragmentCount() { return getStackSize(); }

    // Back to the home screen: popped to where it is on the stack, else opened (after sign-up).
    public void backToHome() {
        // Looks Home up by its class-name tag in the support fragment manager.
        if (getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()) != null) {
            popToFragment(HomeFragment.class.getName(), null, R.anim.slide_out_right);
        } else {
            switchFragment(HomeFragment.class.getName(), null, false, 0, R.anim.slide_out_right);
        }
    }

    public void loadWithDialog(final TaskEntity task, String loadTxt) {
        // Falls back to "数据加载中..." when loadTxt is null or empty. onTaskResult closes the spinner
        // when the result arrives.
        showLoading(!TextUtils.isEmpty(loadTxt) ? loadTxt : "数据加载中...");
        executeTask(task);
    }

    /**
     * 按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is offered in order to the fragment's onBackKey, then to closing the
        // spinner, then to popping the current fragment. If none of them takes it, the home screen
        // is launched. It is consumed in every case, even after an exception.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {

                if (currentFragment.onBackKey()) return true;
                // 关闭等待圈
                if (dismissLoading()) return true;

                if (popFragment(currentFragment, null, R.anim.slide_out_right))
                    return true;

                // Launching the launcher leaves this activity alive in the background instead of
                // finishing it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);

            } catch (Exception e) {
                CrashReporter.reportException(e);
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        try {
            if (locationHelper != null) {
                locationHelper.startLocation();
            }

            // The BLE service is started on every start. The audio player is released while the
            // activity is visible.
            startService(new Intent(this, BLEService.class));
            EmptyAudioPlayer.getInstance(this).release();
            // Replays the stored unread state as one of the two message broadcasts, so receivers
            // of those actions can refresh.
            String action = PrefUtil.getBoolean(this, AppConstants.HAS_UNREAD_MSG_KEY) ? "com.bicycle.action_new_msg_all" : "com.bicycle.action_all_msg_been_read";

            sendBroadcast(new Intent(action));

        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.onStart();
    }

    /**
     * 退到后台时
     */
    @Override
    protected void onStop() {
        try {
            // The BLE service is started again on stop. The empty audio player plays only while
            // hasPendingDevice holds, and onStart releases it.
            startService(new Intent(this, BLEService.class));
            if (hasPendingDevice()) {
                EmptyAudioPlayer.getInstance(this).play();
            }

            if (locationHelper != null) {
                locationHelper.stopLocation();
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.onStop();
    }

    /**
     * True only when the controller exists, lists at least one device, and its current device
     * passes isVersion2Compat.
     */
    public boolean hasPendingDevice() {
        return deviceListManager != null
                && deviceListManager.getDevices().size() > 0 && (deviceListManager.isVersion2Compat(deviceListManager.getCurrentDevice()));
    }

    @Override
    protected void onDestroy() {
        try {
            if (locationHelper != null) {
                locationHelper.destroyClient();
            }
            dataModel.release();

            if (pushReceiver != null) {
                // Pairs with registerPushReceiver in onCreate.
                unregisterReceiver(pushReceiver);
            }
            if (userManager != null) {
                userManager.release();
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存界面状态
    }

    @Override
    protected void onResume() {
        try {
            // Umeng analytics and JPush must see matching resume and pause calls, which onPause
            // provides.
            MobclickAgent.onResume(this);
            JPushInterface.onResume(this);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            MobclickAgent.onPause(this);
            JPushInterface.onPause(this);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.onPause();
    }

    /**
     * Every call uses request code 1 and an empty Intent, so calls with compatible flags refer to
     * the same PendingIntent.
     */
    public PendingIntent createPendingIntent(int flag) {
        Intent intent = new Intent();
        return PendingIntent.getActivity(MainActivity.this, 1, intent, flag);
    }

    private void handlePushMessage(int id, String content) throws Exception {
        // Empty content is dropped before any flag is read or anything is shown.
        if (ToastUtil.isEmpty(content)) return;

        // Branches are tried in order: the alarm flag, the auto-defense flag, then the text. Text
        // without "评论", "回复" or "赞" is a plain message. Text containing any of them counts as
        // unread and leaves the sound settings as the previous message set them. For example,
        // "新的回复" takes the last branch.
        if (isAlarmMessage) {
            soundSettings.setWarning(true);
            // Per-account sound preference, defaulting to true. For example, account 42 uses the
            // key "sound_42".
            String key = "sound_" + AccountManager.getInstance().getAccountId();
            DebugLog.log("PreferenceUtil.getBooleanDefautTrue(this, key),key="+key);
            soundSettings.setNeedSound(PrefUtil.getBooleanDefaultTrue(this, key));
            DebugLog.log("PreferenceUtil.getBooleanDefautTrue(this, key):"+PrefUtil.getBooleanDefaultTrue(this, key));
            EventBus.getDefault().post(new CommunityEvent(2));
        } else if (isAutoDefenseMessage) {
            soundSettings.setUrgent(true);   // 急迫消息（布防消息）
            soundSettings.setNeedSound(true);   // 需要播放声音
            soundSettings.setWarning(false);
            EventBus.getDefault().post(new EventEntity(0, 1));
        } else if (!content.contains("评论") && !content.contains("回复") && !content.contains("赞")) {
            soundSettings.setNeedSound(true);
            soundSettings.setUrgent(false);
            soundSettings.setWarning(false);
            EventBus.getDefault().post(new CommunityEvent(2));
        } else {
            unreadCount++;
            EventBus.getDefault().post(new CommunityEvent(4));
        }
        // Every non-empty message is shown as a notification, whichever branch ran.
        soundSettings.showNotification(id, content);

    }


    private void showWarningDialog(String msg) {
        if (this != null) {
            MessageDialog dialog = new MessageDialog(MainActivity.this);
            // The dialog cannot be dismissed except through its "知道了" button.
            dialog.setClosable(false);
            dialog.show("提示", msg, "知道了");
        }
    }

    /**
     * Set false after a successful device recharge and true after a failed one. Other code reads
     * it through getChargeFlag.
     */
    private boolean chargeFlag = false;

    public boolean getChargeFlag() {
        return chargeFlag;
    }

    public void setChargeFlag(boolean chargeFlag) {
        this.chargeFlag = chargeFlag;
    }

    /**
     * A non-static inner class, so it reads and writes the activity's flags and fragment directly.
     * It is registered with no scheduler, so it runs on the main thread.
     */
    private class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {

                    // Rich-push HTML notifications are skipped entirely. They are neither stored
                    // nor shown.
                    if (!ToastUtil.isEmpty(intent.getExtras().getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH))) {
                        return;
                    }
                    String alert = intent.getExtras().getString(JPushInterface.EXTRA_ALERT);
                    int id = intent.getExtras().getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

                    // 接收用户自定义的附加消息
                    if (!ToastUtil.isEmpty(intent.getExtras().getString(JPushInterface.EXTRA_EXTRA))) {
                        JSONObject extras = new JSONObject(intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
                        DebugLog.log("极光附加信息:"+intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
                        if (!TextUtils.isEmpty(extras.toString()) && !"{}".equals(extras.toString())) {
                            // This tests the whole JSON text, so "count" anywhere, in a key or a
                            // value, marks a plain message. For example,
                            // {"type":"alarm","count":1} is not treated as an alarm.
                            if (extras.toString().contains("count")) { // 服务

                                isAlarmMessage = false;
                                isAutoDefenseMessage = false;
                            } else if ("alarm".equals(extras.getString("type"))) { // 报警
                                // isAutoDefenseMessage keeps its previous value here, but
                                // handlePushMessage checks isAlarmMessage first.
                                isAlarmMessage = true;
                            } else if ("autoDefense".equals(extras.getString("type"))) { // 急迫消息（布防消息）
                                isAlarmMessage = false;
                                isAutoDefenseMessage = true;
                            } else {
                                isAlarmMessage = false;
                                isAutoDefenseMessage = false;
                            }
                        } else { // 服务
                            isAlarmMessage = false;
                            isAutoDefenseMessage = false;
                        }
                    } else { // 服务
                        isAlarmMessage = false;
                        isAutoDefenseMessage = false;
                    }
                    // Stored with an empty second argument before the message is handled.
                    notificationStore.writeWarning(alert, ""); // 存入报警记录
                    handlePushMessage(id, alert);
                } else if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
                    String msgId = intent.getExtras().getString(JPushInterface.EXTRA_MSG_ID);// 透传消息id
                    String customMessage = intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE);// 透传消息信息
                    // Only the payload's "custom_content" field is used. If it is empty, the
                    // message is dropped.
                    customMessage = JsonUtils.getJsonString(customMessage, "custom_content");
                    //拿到自定义消息数据，做相关操作....
                    Log.e("透传消息：", customMessage);
                    if (ToastUtil.isEmpty(customMessage))
                        return;
                    // Type 5 shows the rejection reason and refreshes StolenVehicleFragment if
                    // that is the current page. Type 6 refreshes ClaimValueFragment the same way.
                    // Other types are ignored.
                    switch (JsonUtils.getJsonInt(customMessage, "type")) {
                        case 5:
                            showWarningDialog("理赔证据被驳回，原因：" + JsonUtils.getJsonString(customMessage, "message"));
                            if (currentFragment.getPageName().equals(StolenVehicleFragment.class.getName())) {
                                currentFragment.refreshData();
                            }
                            break;
                        case 6:
                            if (currentFragment.getPageName().equals(ClaimValueFragment.class.getName())) {
                                currentFragment.refreshData();
                            }
                            break;
                        default:
                            break;
                    }
                } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                    // 自己的注册
                    Log.e(getLocalClassName(), "ACTION_REGISTRATION_ID");
                    String registrationId = intent.getExtras().getString(JPushInterface.EXTRA_REGISTRATION_ID);
                    // The registration id is kept under the preference key "Regist".
                    PrefUtil.putString(getApplicationContext(), "Regist", registrationId);

                } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                    boolean isConnect = JPushInterface.getConnectionState(getApplicationContext());
                    // When JPush reports that it is disconnected, it is initialised again.
                    if (!isConnect) {
                        JPushInterface.init(getApplicationContext());
                    }

                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }
    }

    // 查询账户余额
    public void showRechargeManager() {
        // Does nothing without a valid current device id. The manager instance is fetched once and
        // reused.
        if (this.getDeviceId() > 0) {
            if (this.chargeManager == null) {
                this.chargeManager = DeviceRechargeManager.getInstance(this);
            }
            this.chargeManager.checkOwe();
        }
    }

    public void showVerifyPolicy() {
        if (this.getDeviceId() > 0) {
            if (this.verifyPolicyManager == null) {
                this.verifyPolicyManager = VerifyPolicyManager.getInstance(this);
            }
            this.verifyPolicyManager.verifyPolicy();
        }
    }

    /**
     * Unlike the two checks above, this runs without a device check.
     */
    public void showAccountView() {
        if (this.accountManager == null) {
            this.accountManager = SpecialMessageManager.getInstance(this);
        }
        this.accountManager.fetchSpecialMessage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent rather than the original
        // one.
        setIntent(intent);
        // Shows a closable dialog with the "Waring" text only when the boolean extra
        // "isFromWaring" is true. The keys are spelled exactly as the senders must use them.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isFromWaring")) {
            MessageDialog dialog = new MessageDialog(MainActivity.this);
            dialog.show("通知", getIntent().getExtras().getString("Waring"), "确定");
            dialog.setClosable(true);
        }


    }
}
