/*
 * Asks the user, through MainActivity's confirm dialog, to bind a device, and opens the device
 * manager screen only when the user confirms.
 */
package com.melravex.bicycle.util;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.person.devicemgr.DeviceManagerFragment;

/**
 * 未绑定设备时的提示: 询问用户是否去绑定设备, 确认后打开设备管理界面。
 */
public class DeviceSettingReminder {

    public static void showDeviceSettingReminder(BaseFragment fragment) {
        // The cast needs the fragment to be hosted by a MainActivity; any other host throws
        // ClassCastException here, before a dialog shows.
        final MainActivity activity = (MainActivity) fragment.getActivity();
        activity.showConfirmDialog("温馨提示", "您还没有绑定设备，去绑定一个吧！", "绑定设备", new Runnable() {
            @Override
            public void run() {
                // The screen is named by class name and gets no arguments bundle.
                activity.openFragment(DeviceManagerFragment.class.getName(), null, true, R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });
    }
}
