/*
 * Shows the current bound device and lets the user bind one from a scanned code, unbind, rename,
 * set the brand, switch the lamp, change the control mode and toggle auto-lock. onLoad binds the
 * views and click listeners, then loadData takes the shared DeviceController from MainActivity,
 * registers with EventBus for device-list updates and asks the controller for devices. Every click
 * goes through ActionClickListener, which dispatches on a fixed int index and stores that index in
 * pendingAction. Requests go out as TaskEntity objects through the activity, and their results
 * come back to onTaskEvent, keyed by action string, which updates the controller's current device
 * and then the views. onResult takes data returned by child fragments: a scan result when
 * pendingAction is 0, or a brand when it is 4.
 */
package com.melravex.bicycle.view.person.devicemgr;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.OfferInfo;
import com.melravex.bicycle.entity.person.ter.BrandEntity;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.CryptUtil;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.model.span.SimpleTextWatcher;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.person.devicemgr2.DeviceController;
import com.melravex.bicycle.view.person.qrcode.QrCodeFragment;
import com.melravex.bicycle.view.person.qrcode.QrPromptPopup;
import com.melravex.bicycle.zxing.CaptureFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设备管理
 */
public class DeviceManagerFragment extends BaseFragment {

    /**
     * Host activity, cast in onLoad. It supplies the DeviceController and sends every network task
     * built here.
     */
    private MainActivity activity;
    private TextView backView, promptView, deviceNumView, lampStateText, autoStateText, modeText,
            deviceIdView, brandText, keepNameView;
    private EditText nameEdit;
    private RadioButton lampSwitch, autoSwitch;
    /**
     * Shared device list and current selection, fetched in loadData. Most handlers call
     * store.getCurrentDevice() and rely on it being non-null.
     */
    private DeviceController store;
    private View scanView, unbindView, modeView, brandView, slopeView, selfCheckView, contentView,
            modeSelView, modeArrow, normalModeView, powerSavingView, qrCodeView;
    private RelativeLayout autoLockLayout;

    /**
     * Set to the index of the last click once the switch has run, or to 12 after a successful
     * bind. onResult reads it to tell a scan result (0) from a brand pick (4), and it starts at
     * the int default of 0.
     */
    private int pendingAction;
    /**
     * Trimmed name sent with the most recent rename request. It is written to the current device
     * only when the "rename" result succeeds.
     */
    private String newName;
    /**
     * Whether the mode selection panel is open. Every toggleModePanel call flips it.
     */
    private boolean modeExpanded;

    @Override
    public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
                             Bundle arg2) {
        // Keeps the soft keyboard hidden on entry, even though the screen holds an EditText.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = arg0.inflate(R.layout.ft_device_manager, arg1, false);
        return view;
    }

    @Override
    public void onLoad() {
        // Any exception during setup is reported instead of crashing the app. The steps after the
        // one that failed are skipped.
        try {
            activity = (MainActivity) getActivity();
            View view = getView();
            // Order matters: the views must be bound before listeners are attached and before
            // loadData writes to them.
            bindViews(view);
            bindClickListeners();
            loadData();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * If an id is missing from the layout, findViewById returns null, and the later setText or
     * setOnClickListener throws into onLoad's catch.
     */
    private void bindViews(View view) throws Exception {
        backView = view.findViewById(R.id.tv_deviceMar_back);
        nameEdit = view.findViewById(R.id.tv_deviceMar_deviceName);
        deviceNumView = view.findViewById(R.id.tv_deviceMar_deviceNum);
        lampStateText = view.findViewById(R.id.tv_deviceMar_lampState);
        autoStateText = view.findViewById(R.id.tv_deviceMar_autoState);
        modeText = view.findViewById(R.id.tv_deviceMar_mode);
        deviceIdView = view.findViewById(R.id.tv_deviceMar_deviceId);
        brandText = view.findViewById(R.id.tv_deviceMar_brand);
        keepNameView = view.findViewById(R.id.tv_deviceMar_keepName);
        lampSwitch = view.findViewById(R.id.rb_deviceMar_lampSwitch);
        autoSwitch = view.findViewById(R.id.rb_deviceMar_autoSwitch);
        promptView = view.findViewById(R.id.tv_deviceMar_devicePrompt);
        contentView = view.findViewById(R.id.rl_deviceMar_contentView);
        scanView = view.findViewById(R.id.tv_deviceMar_scan);
        unbindView = view.findViewById(R.id.tv_deviceMar_unbind);
        modeView = view.findViewById(R.id.rl_deviceMar_mode);
        brandView = view.findViewById(R.id.rl_deviceMar_brand);
        slopeView = view.findViewById(R.id.rl_deviceMar_slopeAbjust);
        selfCheckView = view.findViewById(R.id.rl_deviceMar_selfCheck);
        modeArrow = view.findViewById(R.id.iv_deviceMar_modeArrow);
        modeSelView = view.findViewById(R.id.rl_deviceMar_modeSel);
        normalModeView = view.findViewById(R.id.tv_deviceMar_normalMode);
        powerSavingView = view.findViewById(R.id.tv_deviceMar_powerSavingMode);
        qrCodeView = view.findViewById(R.id.tvQRCode);
        autoLockLayout = view.findViewById(R.id.isAutoRl);
    }

    /**
     * Each view gets a listener that carries a fixed index for the switch in
     * ActionClickListener.onClick. Index 6 (self-check) has no case there, so it only passes the
     * device check and records pendingAction.
     */
    private void bindClickListeners() {
        scanView.setOnClickListener(new ActionClickListener(0));
        promptView.setOnClickListener(new ActionClickListener(1));
        unbindView.setOnClickListener(new ActionClickListener(2));
        modeView.setOnClickListener(new ActionClickListener(3));
        brandView.setOnClickListener(new ActionClickListener(4));
        slopeView.setOnClickListener(new ActionClickListener(5));
        selfCheckView.setOnClickListener(new ActionClickListener(6));
        keepNameView.setOnClickListener(new ActionClickListener(7));
        normalModeView.setOnClickListener(new ActionClickListener(8));
        powerSavingView.setOnClickListener(new ActionClickListener(9));
        lampSwitch.setOnClickListener(new ActionClickListener(10));
        autoSwitch.setOnClickListener(new ActionClickListener(13));
        backView.setOnClickListener(new ActionClickListener(11));
        qrCodeView.setOnClickListener(new ActionClickListener(12));

        // The save button shows only while the name field has text.
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    keepNameView.setVisibility(View.GONE);
                } else {
                    keepNameView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadData() throws Exception {
        store = activity.getDeviceManager();

        // A true "register" argument turns the back view into a skip label. Otherwise the back
        // view's text is cleared.
        if (getArguments() != null && getArguments().getBoolean("register")) {
            backView.setText("跳过");
        } else {
            backView.setText("");
        }

        // Registering before requestDevices lets onDeviceListUpdate receive list events that
        // follow the request. onDestroy unregisters.
        EventBus.getDefault().register(this);
        // A cached list is drawn at once, so the screen is filled before the new request returns.
        if (!store.getDevices().isEmpty()) {
            // force update event on entering view.
            onDeviceListUpdate(store.getDevices());
        }
        store.requestDevices();

        // If the stored key passes the ToastUtil.isEmpty check, it is installed in CryptUtil,
        // which onResult uses to encrypt or decrypt scanned codes.
        String cryptKey = PrefUtil.getString(activity, "CryptKey");
        if (!ToastUtil.isEmpty(cryptKey)) {
            CryptUtil.setKey(cryptKey);
        }
    }

    /**
     * Runs on the main thread because it touches views. A non-empty list shows the controller's
     * current device, not necessarily the first one in the list. An empty list hides the content
     * and shows the bind prompt.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceListUpdate(ArrayList<DeviceInfo> list) {
        try {
            if (!list.isEmpty()) {
                showDevice(store.getCurrentDevice());
            } else {
                // prompt to bind device.
                promptView.setText("尚未绑定设备，去绑定一个吧");
                contentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskEvent(String action, TaskEntity taskEntity) {
        if (taskEntity == null) {
            return;
        }

        try {
            String result = taskEntity.getResult();
            // Each branch matches an action string passed to sendRequest, sendLightCommand or
            // setAutoDefense. A failed "bind" falls through to branches that cannot match, so
            // nothing more happens; a failed "unbind" also shows its own toast.
            if ("bind".equals(action)
                    && ResultUtil.isSuccess(activity, result,
                    getResources().getString(R.string.bind_fail))) {
                handleBindResult(result);
            } else if ("unbind".equals(action)) {
                if (ResultUtil.isSuccess(activity, result,
                        getResources().getString(R.string.unbind_fail))) {
                    handleUnbindResult(result);
                } else {
                    ToastUtil
                            .show(getActivity(), getResources().getString(R.string.unbind_fail));
                }
            } else if ("rename".equals(action) && ResultUtil.isSuccess(activity, result, "修改名称失败")) {
                // newName was captured when the save button (index 7) was clicked.
                store.getCurrentDevice().setName(newName);
                store.refreshDevices();
                keepNameView.setVisibility(View.GONE);
                ToastUtil.show(getActivity(), "修改成功");
            } else if ("updateBrand".equals(action) && ResultUtil.isSuccess(activity, result, "修改品牌失败")) {
                store.getCurrentDevice().setBrand(brandText.getText().toString().trim());
                store.refreshDevices();
                ToastUtil.show(getActivity(), "修改成功");
            } else if ("lightStatus".equals(action)
                    && ResultUtil.isSuccess(activity, result, "操作失败")) {
                // For version-4 devices, a result of 0 or 1 flips lightStatus and redraws the
                // lamp, with 1 also showing a toast; any other value leaves the state as it was.
                // Other versions flip on any success, and refreshDevices runs in every successful
                // case.
                if (store.getCurrentDevice().getVersion() == 4) {
                    // 版本4的设备，服务器会返回指令是否已生效
                    int status = JsonUtils.getJsonInt(result, "result");
                    if (status == 0) {
                        // 如果接口返回的状态为0，即设备成功接收到指令，此时切换设备状态。
                        store.getCurrentDevice().setLightStatus(
                                store.getCurrentDevice().getLightStatus() == 0 ? 1 : 0);
                        updateLampView(store.getCurrentDevice().getLightStatus());
                    } else if (status == 1) {
                        ToastUtil.show(getActivity(), "设置成功，将在设备下次连接服务器时生效!");
                        store.getCurrentDevice().setLightStatus(
                                store.getCurrentDevice().getLightStatus() == 0 ? 1 : 0);
                        updateLampView(store.getCurrentDevice().getLightStatus());
                    }
                } else {
                    store.getCurrentDevice().setLightStatus(
                            store.getCurrentDevice().getLightStatus() == 0 ? 1 : 0);
                    updateLampView(store.getCurrentDevice().getLightStatus());
                }
                store.refreshDevices();
            } else if ("ctrlModel".equals(action)
                    && ResultUtil.isSuccess(activity, result, "操作失败")) {
                // ctrlModel flips between 0 and 1. The command sent was 3 for target mode 0 and 4
                // for target mode 1.
                store.getCurrentDevice().setCtrlModel(
                        store.getCurrentDevice().getCtrlModel() == 0 ? 1 : 0);
                store.refreshDevices();
                updateModeView(store.getCurrentDevice().getCtrlModel());
            } else if ("devHasPolicy".equals(action)) {
                if (ResultUtil.isSuccess(activity, result, "操作失败")) {
                    // A negative result gives an empty extra line. Otherwise it indexes the
                    // unlock_prompt array, so it must be below that array's length.
                    int unlock = JsonUtils.getJsonInt(result, "result");
                    String subTip;
                    if (unlock < 0) {
                        subTip = "";
                    } else {
                        subTip = getResources().getStringArray(R.array.unlock_prompt)[unlock];
                    }

                    final String url =
                            AppConstants.SERVER_URL + "/app/dev/mgr/unbind/"
                                    + store.getCurrentDevice().getDevId() + ".do";
                    // The unbind request itself is sent only when the user confirms this dialog.
                    showConfirmDialog("解绑设备", "终端系列号：" + store.getCurrentDevice().getImei()
                                    + subTip, url,
                            "unbind");
                }
            } else if ("isAutoLock".equals(action)) {
                if (ResultUtil.isSuccess(activity, result, "操作失败")) {
                    // Example: autoStatus 1 sent status 0 from click 13, and on success it is
                    // flipped here to 0 to match.
                    store.getCurrentDevice().setAutoStatus(
                            store.getCurrentDevice().getAutoStatus() == 0 ? 1 : 0);
                    store.refreshDevices();
                    updateAutoLockView(store.getCurrentDevice().getAutoStatus());
                }
            } else if ("queryOfferInfo".equals(action)) {
                if (ResultUtil.isSuccess(activity, result, "操作失败")) {
                    // The offer is parsed from the nested "result" string. If it is null or has no
                    // URL, the QR prompt popup is shown instead of the web page.
                    OfferInfo info = JsonUtils
                            .fromJsonClass(JsonUtils.getJsonString(result, "result"),
                                    OfferInfo.class);
                    if (info == null || TextUtils.isEmpty(info.getOfferUrl())) {
                        // 没有套餐信息则弹出提示
                        showQrPopup();
                        return;
                    }

                    // WebPageFragment reads these "title" and "url" keys.
                    Bundle data = new Bundle();
                    data.putString("title", "套餐描述");
                    data.putString("url", info.getOfferUrl());
                    openFragment(WebPageFragment.class.getName(), data, true, R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void showQrPopup() {
        // Creates QrPromptPopup with qrCodeView, 50 ms later, from that view's message queue.
        qrCodeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                new QrPromptPopup(getActivity(), qrCodeView);
            }
        }, 50);
    }

    private void handleBindResult(String result) throws Exception {
        // Set to 12 so a later onResult is taken neither as a scan (0) nor as a brand pick (4).
        pendingAction = 12;
        // A successful status without a device object is still reported as a bind failure.
        DeviceInfo device = JsonUtils.getJsonObject(result, "result", DeviceInfo.class);
        if (device == null) {
            ToastUtil.show(getActivity(), getResources().getString(R.string.bind_fail));
        } else {
            // A new device is added, the current device is shown, and then the offer query runs.
            // That query leads either to the web page or to the QR popup.
            store.addDevice(device);
            showDevice(store.getCurrentDevice());
            ToastUtil.show(getActivity(), getResources().getString(R.string.bind_success));

            requestOfferInfo();
        }
    }

    private void requestOfferInfo() {
        try {
            String url = AppConstants.SERVER_URL + "/app/dev/queryOfferInfo/" +
                    store.getCurrentDevice().getDevId() + ".do";
            // Uses HTTP type 1, like every other URL-only request in this class.
            sendRequest(url, null, 1, "queryOfferInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the current device and then shows whichever device the store now treats as current.
     * When none remain, it hides the content and clears the name and brand.
     */
    private void handleUnbindResult(String result) throws Exception {
        ToastUtil.show(getActivity(), getResources().getString(R.string.unbind_success));
        store.delete(store.getCurrentDevice());

        if (!store.getDevices().isEmpty()) {
            showDevice(store.getCurrentDevice());
        } else {
            contentView.setVisibility(View.GONE);
            promptView.setText("尚未绑定设备，去绑定一个吧");

            brandText.setText("");
            nameEdit.getText().clear();
        }
    }

    private void showDevice(DeviceInfo info) throws Exception {
        contentView.setVisibility(View.VISIBLE);
        // The index is zero-based and shown plus one. Example: 3 devices at index 1 gives
        // "共3个设备，当前：设备2".
        String device = "共" + store.getDevices().size() + "个设备，当前：设备" + (store.getCurrentIndex() + 1);
        LogUtil.debug(getTagName(), "updateData" + info.getDevId());
        promptView.setText(device);
        deviceNumView.setText("设备" + (store.getCurrentIndex() + 1));
        deviceIdView.setText(info.getImei());
        nameEdit.setText(info.getName());
        brandText.setText(info.getBrand());

        // The auto-lock row appears only for version-4 devices.
        if (info.getVersion() == 4) {
            autoLockLayout.setVisibility(View.VISIBLE);
            updateAutoLockView(info.getAutoStatus());
        } else {
            autoLockLayout.setVisibility(View.GONE);
        }

        updateLampView(info.getLightStatus());
        updateModeView(info.getCtrlModel());

        // Must come last. nameEdit.setText above fires the watcher, which shows the save button
        // for any non-empty name, so it is hidden again here until the user edits.
        keepNameView.setVisibility(View.GONE);
    }

    private void updateAutoLockView(int status) {
        if (status == 1) {
            autoStateText.setText(getResources().getString(R.string.lamp_open));
        } else {
            autoStateText.setText(getResources().getString(R.string.lamp_off));
        }
        // The switch's selected state is the inverse of the status: it is selected when status is
        // 0.
        autoSwitch.setSelected(status == 0);
    }

    private void updateLampView(int status) throws Exception {
        if (status == 1) {
            lampStateText.setText(getResources().getString(R.string.lamp_open));
        } else {
            lampStateText.setText(getResources().getString(R.string.lamp_off));
        }
        // As with auto-lock, the lamp switch is selected when status is 0 and not selected when
        // status is 1.
        lampSwitch.setSelected(status == 0);
    }

    private void updateModeView(int mode) throws Exception {
        if (mode == 1) {
            modeText.setText(getResources().getString(R.string.power_saving_mode));
        } else {
            modeText.setText(getResources().getString(R.string.normal_mode));
        }
    }

    /**
     * Each call toggles the panel, and targetMode picks which option is highlighted. Click 3
     * passes the current mode, so it only toggles. Clicks 8 and 9 pass 0 or 1 and send command 3
     * or 4 when that differs from ctrlModel. Example: mode 0, tap power saving, command 4 is sent
     * and the mode flips to 1 on success.
     */
    private void toggleModePanel(int targetMode) throws Exception {
        modeExpanded = !modeExpanded;
        modeSelView.setVisibility(modeExpanded ? View.VISIBLE : View.GONE);
        modeArrow.setSelected(modeExpanded);
        normalModeView.setSelected(targetMode == 0);
        powerSavingView.setSelected(targetMode == 1);

        // send request if mode is being changed.
        if (targetMode != store.getCurrentDevice().getCtrlModel()) {
            sendLightCommand(targetMode == 0 ? 3 : 4);
        }
    }

    private class ActionClickListener implements View.OnClickListener {
        private int index;

        public ActionClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            try {
                // Only scan (0) and back (11) work without a current device. Other clicks show a
                // toast and return before pendingAction is updated.
                if (index != 0 && index != 11 && store.getCurrentDevice() == null) {
                    ToastUtil.show(getActivity(), "您还没有绑定设备，去绑定一个吧！");
                    return;
                }
                switch (index) {
                    case 0:
                        openFragment(CaptureFragment.class.getName(), null, true, R.anim.slide_in_right,
                                R.anim.slide_out_left);
                        break;
                    case 1:
                        // The popup lists the devices with the current index marked. Choosing the
                        // same index does nothing; any other choice switches through
                        // store.selectDevice and shows the new device.
                        new DropDownPopup(getActivity(), promptView, store.getDevices(),
                                store.getCurrentIndex()) {
                            @Override
                            public void onItemSelected(int index) {
                                try {
                                    if (store.getCurrentIndex() == index) {
                                        return;
                                    }

                                    showDevice(store.selectDevice(index));
                                } catch (Exception e) {
                                    CrashReporter.reportException(e);
                                }
                            }
                        };
                        break;
                    case 2:
                        // Unbinding starts with a policy query. Its "devHasPolicy" result opens
                        // the confirm dialog that sends the real unbind.
                        String policyUrl =
                                AppConstants.SERVER_URL + "/app/policy/devHasPolicy/"
                                        + store.getCurrentDevice().getDevId() + ".do";
                        sendRequest(policyUrl, null, 1, "devHasPolicy");
                        break;
                    case 3:
                        toggleModePanel(store.getCurrentDevice().getCtrlModel());
                        break;
                    case 4:
                        openFragment(BrandSelectFragment.class.getName(), null, true, R.anim.slide_in_right,
                                R.anim.slide_out_left);
                        break;
                    case 5:
                        Bundle bundle = new Bundle();
                        bundle.putInt("devId", store.getCurrentDevice().getDevId());
                        openFragment(SlopeAdjustFragment.class.getName(), bundle, true, R.anim.slide_in_right,
                                R.anim.slide_out_left);
                        break;
                    case 7:
                        // The trimmed name is encoded as a single segment of the URL path.
                        newName = nameEdit.getText().toString().trim();
                        String url =
                                AppConstants.SERVER_URL + "/app/dev/mgr/rename/"
                                        + store.getCurrentDevice().getDevId() + "/" + Uri.encode(newName) + ".do";
                        sendRequest(url, null, 1, "rename");
                        break;
                    case 8:
                        toggleModePanel(0);
                        break;
                    case 9:
                        toggleModePanel(1);
                        break;
                    case 10:
                        // Sends 1 when the lamp status is 0 and 2 otherwise. Both are at most 2,
                        // so sendLightCommand tags the request "lightStatus".
                        sendLightCommand(store.getCurrentDevice().getLightStatus() == 0 ? 1 : 2);
                        break;
                    case 11:
                        // When only this fragment is on the stack, isBackInterceptedFlag opens
                        // HomeFragment and returns true, which skips this close.
                        if (!isBackInterceptedFlag()) {
                            closeFragment(DeviceManagerFragment.this, null, R.anim.slide_out_right);
                        }
                        break;
                    case 12:
                        Bundle qrBundle = new Bundle();
                        // The current DeviceInfo is passed to QrCodeFragment as a Serializable.
                        qrBundle.putSerializable("devInfo", store.getCurrentDevice());

                        openFragment(QrCodeFragment.class.getName(), qrBundle, true, R.anim.slide_in_right,
                                R.anim.slide_out_left);
                        break;
                    case 13:
                        // Requests the opposite of the current state: 1 becomes 0, and any other
                        // value becomes 1.
                        int targetStatus = store.getCurrentDevice().getAutoStatus() == 1 ? 0 : 1;
                        setAutoDefense(targetStatus);
                }
                // Recorded after the switch, so onResult knows whether CaptureFragment (0) or
                // BrandSelectFragment (4) produced the returned data.
                pendingAction = index;
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }

    }

    @Override
    public void onResult(Object data) {
        try {
            if (pendingAction != 0) {
                // For pick 4, data must be a BrandEntity; a failed cast ends up in the catch.
                // Other non-zero values do nothing in this block.
                if (pendingAction == 4) {
                    BrandEntity brand = (BrandEntity) data;
                    brandText.setText(brand.getBrandNameEn() + brand.getBrandNameZh());
                    String url = AppConstants.SERVER_URL + "/app/dev/mgr/updateBrand/"
                            + store.getCurrentDevice().getDevId() + "/" + brand.getBrandId() + ".do";
                    sendRequest(url, null, 1, "updateBrand");
                }
            } else {
                // Scanned text that contains '-' must split into exactly 4 parts; its first part
                // is encrypted for the URL and shown as the serial. Text without '-' is used in
                // the URL as it is and decrypted for display. Example: "A-B-C-D" sends
                // encrypt("A") and shows A.
                String qrData = data.toString().trim();
                String imei = "";
                String[] split = new String[0];

                // 如果不包含- ，说明其已加密。
                if (qrData.contains("-")) {
                    split = qrData.split("-");
                    if (split.length != 4) {
                        ToastUtil.show(getActivity(),
                                getResources().getString(R.string.invalid_info_please_scan_again));
                        return;
                    }

                    qrData = CryptUtil.encrypt(split[0]);
                } else {
                    imei = CryptUtil.decrypt(qrData);
                }

                String url =
                        AppConstants.SERVER_URL + "/app/dev/mgr/bind/v1/" + qrData
                                + ".do";

                // split is non-empty only on the dashed path.
                if (split.length != 0) {
                    showConfirmDialog("绑定设备", "终端系列号：" + split[0], url,
                            "bind");
                    LogUtil.debug(getTagName(), split[0]);
                } else {
                    showConfirmDialog("绑定设备", "终端系列号：" + imei, url,
                            "bind");
                    LogUtil.debug(getTagName(), imei);
                }
            }

            // Runs after the branch above. A Boolean true redraws the current device, while an
            // Integer, such as the 1 that WebPageFragment closes with, sends the activity back
            // home.
            if (data instanceof Boolean) {
                boolean success = (Boolean) data;
                if (success) {
                    showDevice(store.getCurrentDevice());
                }
            } else if (data instanceof Integer) {
                if (activity != null) {
                    activity.backToHome();
                }
            }
        } catch (Exception e) {
            // An exception on the scan path also shows the rescan toast.
            if (pendingAction == 0) {
                ToastUtil
                        .show(getActivity(), getResources().getString(R.string.invalid_info_please_scan_again));
            }

            CrashReporter.reportException(e);
        }
    }

    /**
     * @param title   对话框标题
     * @param message 对话框信息
     * @param url     确认后请求的地址
     * @param action  动作
     */
    private void showConfirmDialog(String title, String message, final String url, final String action) {
        // Only the confirm button sends the request, and it dismisses the dialog first.
        final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
        dialog.setContent(title, message, getResources().getString(R.string.ok));
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    sendRequest(url, null, 1, action);
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                }
            }
        });
    }

    /**
     * @param url      路径
     * @param postData 数据
     * @param type     请求方式
     * @param action   动作
     * @throws Exception
     */
    private void sendRequest(String url, String postData, int type, String action) throws Exception {
        // The request is tagged with this fragment's getTagName, and the action string is what
        // onTaskEvent matches on.
        TaskEntity taskEntity = new TaskEntity(url, getTagName(), postData, action);
        taskEntity.setHttpType(type);
        activity.sendTask(taskEntity, getResources().getString(R.string.loadingData));
    }

    private void sendLightCommand(int code) throws Exception {
        // Codes 1 and 2 are tagged "lightStatus" and codes 3 and up "ctrlModel", matching
        // onTaskEvent. The body is JSON holding devId and code. Version-4 devices use a different
        // endpoint. Unlike sendRequest, this sets no HTTP type.
        String action = code <= 2 ? "lightStatus" : "ctrlModel";
        String api;
        if (store.getCurrentDevice().getVersion() == 4) {
            api = "/app/dev/sendCmd.do";
        } else {
            api = "/app/dev/sendCmd/v1" + ".do";
        }
        String url = AppConstants.SERVER_URL + api;

        HashMap<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("devId", store.getCurrentDevice().getDevId());
        jsonMap.put("code", code);
        LogUtil.debug(getTagName(), JsonUtils.toJson2(jsonMap));

        TaskEntity taskEntity =
                new TaskEntity(url, getTagName(), JsonUtils.toJson2(jsonMap), action);
        activity.sendTask(taskEntity, getResources().getString(R.string.loadingData));
    }

    private void setAutoDefense(int status) throws Exception {
        // The target status is sent as a path segment, and the result comes back under the
        // "isAutoLock" action.
        String url = AppConstants.SERVER_URL
                + "/app/dev/updateAutoDefense/"
                + store.getCurrentDevice().getDevId() + "/" + status + ".do";
        TaskEntity taskEntity = new TaskEntity(url, getTagName(), null, "isAutoLock");
        taskEntity.setHttpType(1);
        activity.sendTask(taskEntity, getResources().getString(R.string.loadingData));
    }

    @Override
    public boolean isBackInterceptedFlag() {
        // With only this fragment on the stack, HomeFragment is opened and true is returned.
        // Otherwise it closes with changeDev 1 and, if a device exists, its devId, then returns
        // false.
        if (activity.getFragmentCount() == 1) {
            activity.openFragment(HomeFragment.class.getName(), null, false, 0, R.anim.slide_out_right);
            return true;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("changeDev", 1);
        if (store.getCurrentDevice() != null) {
            bundle.putInt("devId", store.getCurrentDevice().getDevId());
            LogUtil.debug(getTagName(), "presenter==============" + store.getCurrentDevice().getDevId());
        }
        closeFragment(this, bundle, R.anim.slide_out_right);
        return false;
    }

    @Override
    public void onDestroy() {
        // Balances the register call in loadData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
