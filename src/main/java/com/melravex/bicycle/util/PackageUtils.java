package com.melravex.bicycle.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Lookups about the app's own installed package.
 */
public class PackageUtils {

    /**
     * The installed package's info (versionName, versionCode, ...), or null if the package
     * manager does not know the app's own package.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic fields, with no activities, services, permissions or
            // signatures.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
