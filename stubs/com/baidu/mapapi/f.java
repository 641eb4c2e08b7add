// Stand-in for the Baidu map SDK's base version: reports the base version (4_0_0) this stand-in takes the place of.
package com.baidu.mapapi;

public class f {

    public static String a() {
        return "4_0_0";
    }
}
