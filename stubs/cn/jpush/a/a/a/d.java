// Stand-in for the JPush SDK's packet header: keeps the fields it is built with, or reads them off the 20 header bytes it is given.
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public class d {

    int a;
    int b;
    int c;
    long d;
    int e;
    long f;

    // Header bytes: length (2), version (1), command (1), request id (8), session id (4), user id (4).
    public d(boolean flag, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        a = buffer.getShort() & 0xFFFF;
        b = buffer.get() & 0xFF;
        c = buffer.get() & 0xFF;
        d = buffer.getLong();
        e = buffer.getInt();
        f = buffer.getInt() & 0xFFFFFFFFL;
    }

    public d(boolean flag, int version, int command, long requestId) {
        b = version;
        c = command;
        d = requestId;
    }

    public d(boolean flag, int length, int version, int command, long requestId, int sessionId, long userId) {
        a = length;
        b = version;
        c = command;
        d = requestId;
        e = sessionId;
        f = userId;
    }
}
