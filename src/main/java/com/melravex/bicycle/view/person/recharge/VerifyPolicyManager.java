/*
 * Asks the server whether the current device's theft cover is in service and, when the answer is
 * invalid, offers a dialog that opens the insurance list. verifyPolicy sends the request through
 * the activity, and the task answer must be passed back to handleResult. Only a successful answer
 * records the device as verified, so a failed check is tried again on the next call. dialogShowing
 * stops further requests and a second dialog while one is open.
 */
package com.melravex.bicycle.view.person.recharge;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.OnDialogClickListener;
import com.melravex.bicycle.view.insurance2.InsuranceListFragment;

/**
 * 保障校验管理类：查询当前设备的盗抢保障是否在服务中，不在服务中时提示前往投保。
 * Each device is checked once; its result is not asked for again.
 */
public class VerifyPolicyManager {
    public static final String MANAGER_TAG = "VERIFY_POLICY_MANAGER";
    public static final String VERIFY_TYPE = MANAGER_TAG + "_VERIFY_POLICY_IS_SERVICE";
    /** verifyPolicyIsService 的结果：1 无效，2 有效 */
    private static final int POLICY_INVALID = 1;
    /**
     * Static, so it outlives a destroyed activity until getInstance is called with a different
     * one.
     */
    private static VerifyPolicyManager instance;
    private MainActivity activity;
    /**
     * -1 matches no device, since ids of 0 or less are never requested.
     */
    private int verifiedDeviceId = -1;
    private boolean dialogShowing;

    /**
     * One manager for the MainActivity passed in; a new MainActivity (the old one was destroyed)
     * gets a new one.
     */
    public static VerifyPolicyManager getInstance(MainActivity activity) {
        // Compared by identity; a new instance also starts with verifiedDeviceId reset, so the new
        // activity checks again.
        if (instance == null || instance.activity != activity) {
            instance = new VerifyPolicyManager(activity);
        }
        return instance;
    }

    private VerifyPolicyManager(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 校验当前设备的保障状态
     */
    public void verifyPolicy() {
        int deviceId = activity.getDeviceId();
        // Skips while the dialog is open, when there is no device, or for the device already
        // answered; switching to another device leads to a new check.
        if (dialogShowing || deviceId <= 0 || deviceId == verifiedDeviceId) {
            return;
        }
        String url = AppConstants.SERVER_URL + "/app/policy/verifyPolicyIsService/" + deviceId + ".do";
        TaskEntity entity = new TaskEntity(url, MANAGER_TAG, null, VERIFY_TYPE);
        entity.setHttpType(1);
        activity.loadTask(entity);
    }

    public void handleResult(TaskEntity entity) {
        try {
            // Other task types, empty bodies and unsuccessful answers are ignored, and the device
            // stays unverified.
            if (entity == null || !VERIFY_TYPE.equals(entity.getType()) || ToastUtil.isEmpty(entity.getResult())
                    || !JsonUtils.getJsonBoolean(entity.getResult(), "success")) {
                return;
            }
            // The answer belongs to the device that was current when it was asked for.
            verifiedDeviceId = activity.getDeviceId();
            // Only 1 shows the dialog; 2 or any other value does nothing.
            if (JsonUtils.getJsonInt(entity.getResult(), "result") == POLICY_INVALID) {
                showInsureDialog();
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    // 提示前往投保
    private void showInsureDialog() {
        if (dialogShowing) {
            return;
        }
        ToastUtil.showDialog(activity, "温馨提示", "您的车辆暂无有效的盗抢保障，是否前往投保?", "前往投保", new OnDialogClickListener() {
            @Override
            public void onConfirm() {
                dialogShowing = false;
                activity.openFragment(InsuranceListFragment.class.getName(), null, true, R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }

            @Override
            public void onCancel() {
                dialogShowing = false;
            }
        });
        // Set after showDialog returns; the confirm and cancel callbacks clear it.
        dialogShowing = true;
    }
}
