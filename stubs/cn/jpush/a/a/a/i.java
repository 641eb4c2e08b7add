// Stand-in for a JPush SDK inbound message type (i): its body is read by g's own parsing.
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public class i extends g {

    public i(d header, ByteBuffer bytebuffer) {
        super(header, bytebuffer);
    }
}
