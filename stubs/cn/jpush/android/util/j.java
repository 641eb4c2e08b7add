// Stand-in for the JPush SDK's message body reader: reads numbers off the body buffer.
package cn.jpush.android.util;

import java.nio.ByteBuffer;

import cn.jpush.a.a.a.e;

public class j {

    public static int b(ByteBuffer buffer, e message) {
        return buffer.getShort();
    }

    public static Byte c(ByteBuffer buffer, e message) {
        return buffer.get();
    }

    public static long d(ByteBuffer buffer, e message) {
        return buffer.getLong();
    }
}
