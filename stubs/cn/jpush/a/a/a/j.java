// Stand-in for a JPush SDK inbound message type (j): its body is read by g's own parsing.
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public class j extends g {

    public j(d header, ByteBuffer bytebuffer) {
        super(header, bytebuffer);
    }
}
