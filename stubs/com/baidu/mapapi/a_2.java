// Stand-in for the Baidu map SDK's engine lifecycle: counts the modules that hold the engine.
package com.baidu.mapapi;

public class a_2 {

    private static int users;

    public static synchronized void a() {
        users++;
    }

    public static synchronized void b() {
        if (users > 0) {
            users--;
        }
    }
}
