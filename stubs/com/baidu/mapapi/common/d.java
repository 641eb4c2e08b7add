// Stand-in for the Baidu map SDK's device id helper: generates an id once and keeps it for the process.
package com.baidu.mapapi.common;

import java.util.UUID;

public class d {

    private static String id;

    public static synchronized String d() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }
}
