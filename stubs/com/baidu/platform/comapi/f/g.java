// Stand-in for the Baidu SDK's system info helper: reports the device model.
package com.baidu.platform.comapi.f;

import android.os.Build;

public class g {

    public static String f() {
        return Build.MODEL;
    }
}
