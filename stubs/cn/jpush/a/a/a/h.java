// Stand-in for a JPush SDK inbound message type (h): its body is read by g's own parsing.
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public class h extends g {

    public h(d header, ByteBuffer bytebuffer) {
        super(header, bytebuffer);
    }
}
