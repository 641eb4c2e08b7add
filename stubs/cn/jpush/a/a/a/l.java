// Stand-in for a JPush SDK inbound message type (l): its body is read by g's own parsing.
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public class l extends g {

    public l(d header, ByteBuffer bytebuffer) {
        super(header, bytebuffer);
    }
}
