// Stand-in for the Baidu SDK's native library loader: records the libraries asked for; no native code is loaded.
package com.baidu.platform.comapi;

import java.util.HashSet;
import java.util.Set;

public class NativeLoader {

    private static NativeLoader instance;
    private final Set<String> loaded = new HashSet<String>();

    public static synchronized NativeLoader a() {
        if (instance == null) {
            instance = new NativeLoader();
        }
        return instance;
    }

    public synchronized boolean a(String libraryName) {
        loaded.add(libraryName);
        return true;
    }
}
