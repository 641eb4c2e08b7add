/*
 * Checks whether MainActivity's current device is not activated or owes a fee, and shows dialogs
 * that lead to activation in PayFragment, to account recharge, or to paying the fee. checkOwe and
 * sendRecharge send requests through activity.loadTask, tagged MANAGER_TAG with the types
 * ACCOUNT_QUERY_TYPE or RECHARGE_TYPE. Their replies must be passed to handleResult, which drops
 * entities with other tags and drops all replies while a version check runs. The dialogShowing
 * flag allows only one owe or activate dialog at a time and blocks new owe checks while one is
 * open. getInstance keeps one manager per MainActivity.
 */
package com.melravex.bicycle.view.person.recharge;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.OnDialogClickListener;

/**
 * 设备充值管理类
 */
public class DeviceRechargeManager {
    public static final String MANAGER_TAG = "DEVICE_RECHARGE_MANAGER";
    /**
     * The type strings start with MANAGER_TAG so they cannot match request types used by other
     * screens.
     */
    public static final String ACCOUNT_QUERY_TYPE = MANAGER_TAG + "_GET_DEVICES_ACCOUNT";
    public static final String RECHARGE_TYPE = MANAGER_TAG + "_DEVICES_RECHARGE";
    /**
     * Compared with the "errorCode" field of each reply.
     */
    public static final String NOT_ACTIVATED_CODE = "020013";
    public static final String NOT_ENOUGH_BALANCE_CODE = "020012";
    private MainActivity activity;
    private int deviceId;
    private static DeviceRechargeManager instance;
    /**
     * True from the moment showOweDialog or showActivateDialog shows a dialog until its confirm or
     * cancel; the balance dialog leaves it alone.
     */
    private boolean dialogShowing;

    /**
     * Lazy singleton for the running MainActivity; a new MainActivity gets a new manager.
     */
    public static DeviceRechargeManager getInstance(MainActivity activity) {
        // Compared by reference; when the activity is recreated the old manager is replaced, along
        // with its dialogShowing state.
        if (instance == null || instance.activity != activity) {
            instance = new DeviceRechargeManager(activity);
        }
        return instance;
    }

    private DeviceRechargeManager(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 检查欠费状态
     */
    public void checkOwe() {
        // The device id is read anew on each call, so a device switch takes effect on the next
        // check.
        if (!dialogShowing && activity != null && activity.getDeviceId() > 0) {
            deviceId = activity.getDeviceId();
            String url = AppConstants.SERVER_URL + "/app/user/checkDeviceOweFee/" + deviceId + ".do";
            TaskEntity entity = new TaskEntity(url, MANAGER_TAG, null, ACCOUNT_QUERY_TYPE);
            entity.setHttpType(1);
            activity.loadTask(entity);
        }
    }

    /**
     * 发送设备充值请求
     */
    private void sendRecharge() {
        // Has no dialogShowing check, because it is called from the owe dialog's confirm after the
        // flag is cleared.
        if (activity != null && activity.getDeviceId() > 0) {
            deviceId = activity.getDeviceId();
            //执行充值操作
            String url = AppConstants.SERVER_URL + "/app/user/chargeForDevice/" + deviceId + ".do";
            TaskEntity entity = new TaskEntity(url, MANAGER_TAG, null, RECHARGE_TYPE);
            entity.setHttpType(1);
            activity.loadTask(entity);
        }
    }

    public void handleResult(TaskEntity entity) {
        try {
            // Replies that arrive while the version check is running are dropped, not queued.
            if (activity.getVersionManager().isChecking()) {
                return;
            }
            // A null entity or a foreign tag is ignored, so callers can hand this method every
            // task result.
            if (entity != null && MANAGER_TAG.equals(entity.getTag())) {
                String result = entity.getResult();
                String requestType = entity.getType();
                if (ACCOUNT_QUERY_TYPE.equals(requestType)) {
                    if (!TextUtils.isEmpty(result)) {
                        // Checked in order: not activated, then a success code; any other
                        // errorCode changes nothing.
                        if (NOT_ACTIVATED_CODE.equals(JsonUtils.getJsonString(result, "errorCode"))) {
                            //设备未激活
                            activity.setChargeFlag(true);
                            showActivateDialog();
                        } else if (ToastUtil.isSuccessCode(JsonUtils.getJsonString(result, "errorCode"))) {
                            activity.setChargeFlag(true);
                            // A negative "result" means an amount is owed, e.g. -30 opens a dialog
                            // asking for 30元; 0 or more clears the charge flag.
                            int oweFee = JsonUtils.getJsonInt(result, "result");
                            if (oweFee < 0) {
                                activity.setChargeFlag(true);
                                showOweDialog(oweFee);
                            } else {
                                activity.setChargeFlag(false);
                            }
                        }
                    }
                } else if (RECHARGE_TYPE.equals(requestType)) {
                    if (!TextUtils.isEmpty(result)) {
                        // In order: not activated opens the activation dialog, "020012" the
                        // insufficient-balance dialog, success shows a toast and clears the flag,
                        // and anything else shows a failure toast and keeps the flag set.
                        if (NOT_ACTIVATED_CODE.equals(JsonUtils.getJsonString(result, "errorCode"))) {
                            showActivateDialog();
                        } else if (NOT_ENOUGH_BALANCE_CODE.equals(JsonUtils.getJsonString(result, "errorCode"))) {
                            showBalanceInsufficientDialog();
                        } else if (ToastUtil.isSuccessCode(JsonUtils.getJsonString(result, "errorCode"))) {
                            Toast.makeText(activity, "为设备充值成功!", Toast.LENGTH_SHORT).show();
                            activity.setChargeFlag(false);
                        } else {
                            Toast.makeText(activity, "充值失败!", Toast.LENGTH_SHORT).show();
                            activity.setChargeFlag(true);
                        }
                    }
                }
            }
        } catch (Exception e) { // 出现异常，什么都不做
        }
    }

    /**
     * 显示余额不足的对话框
     */
    private void showBalanceInsufficientDialog() {
        // Neither checks nor sets dialogShowing, so it can appear while another dialog is open;
        // confirm opens RechargeFragment.
        ToastUtil.showDialog(activity, "温馨提示", "账户余额不足，请充值!", "前往充值", new Runnable() {
            public void run() {
                Bundle data = new Bundle();
                data.putInt("recharge_type", 0);
                activity.openFragment(RechargeFragment.class.getName(), null, true, R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });
    }

    private void showOweDialog(int price) {
        if (dialogShowing) {
            return;
        }
        // Math.abs turns the negative amount into the shown price, e.g. -30 becomes "30".
        String content = "您的设备需要缴" + Math.abs(price) + "元流量费,否则无法使用轨迹!";
        ToastUtil.showDialog(activity, "温馨提示", content, "缴费", new OnDialogClickListener() {
            @Override
            public void onConfirm() {
                // Cleared before the request so a later checkOwe is not blocked.
                dialogShowing = false;
                activity.showLoading("充值中...");
                try {
                    sendRecharge();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onCancel() {
                dialogShowing = false;
            }
        });

        // Set after showDialog is called; confirm or cancel clears it.
        dialogShowing = true;
    }

    /**
     * 显示设备激活弹窗
     */
    private void showActivateDialog() {
        if (dialogShowing) {
            return;
        }
        String content = "您的设备需要预冲激活，否则无法使用轨迹!";
        ToastUtil.showDialog(activity, "温馨提示", content, "前往激活", new OnDialogClickListener() {
            @Override
            public void onConfirm() {
                dialogShowing = false;
                // Opens PayFragment with no arguments and no animation.
                activity.openFragment(PayFragment.class.getName(), null, true, 0, 0);
            }

            @Override
            public void onCancel() {
                dialogShowing = false;
            }
        });

        dialogShowing = true;
    }

}
