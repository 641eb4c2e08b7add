// Stand-in for the JPush SDK's string reader: reads a length-prefixed (2 bytes) UTF-8 string off the body buffer.
package cn.jpush.a.a.b;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import cn.jpush.a.a.a.e;

public class a_2 {

    public static String a(ByteBuffer buffer, e message) {
        byte[] bytes = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
