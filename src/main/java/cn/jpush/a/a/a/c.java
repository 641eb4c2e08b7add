/*
 * Turns a raw byte array into a typed message object. The first 20 bytes become a header object d,
 * and the rest is wrapped in a ByteBuffer. The header's c field picks which g subclass to
 * construct. Each subclass constructor reaches e's constructor, which calls b(), so the returned
 * object is already parsed. Type 100 and every unlisted type yield null.
 */
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public final class c
{

    /**
     * Built once by the static block; z[2] is passed on when the message type is not recognised.
     */
    private static final String[] z;

    /**
     * Same construction as in the message classes, with its own key values: slots 0, 1 and 2 are
     * filled in order and z is assigned last.
     */
    static
    {
        String[] strings = new String[3];
        String encoded = "";
        int stage = -1;
        int index = 0;
        outer:
        while (true)
        {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decoding;
            if (length <= 1)
            {
                pos = 0;
                decoding = 1;
            } else
            {
                pos = 0;
                decoding = 0;
            }
            while (true)
            {
                if (decoding != 0)
                {
                    int keyIndex = pos;
                    while (true)
                    {
                        char ch = chars[pos];
                        int key;
                        switch (keyIndex % 5)
                        {
                        case 0:
                            key = 120;
                            break;
                        case 1:
                            key = 45;
                            break;
                        case 2:
                            key = 40;
                            break;
                        case 3:
                            key = 58;
                            break;
                        default:
                            key = 49;
                            break;
                        }
                        chars[pos] = (char) (ch ^ key);
                        keyIndex++;
                        if (length != 0)
                        {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    decoding = 0;
                    continue;
                }
                if (length <= pos)
                {
                    String decoded = new String(chars).intern();
                    switch (stage)
                    {
                    case 0:
                        strings[index] = decoded;
                        index = 2;
                        encoded = "";
                        stage = 1;
                        continue outer;
                    case 1:
                        strings[index] = decoded;
                        z = strings;
                        break outer;
                    default:
                        strings[index] = decoded;
                        encoded = "";
                        stage = 0;
                        index = 1;
                        continue outer;
                    }
                }
                decoding = 1;
            }
        }
    }

    /**
     * data must hold at least 20 bytes, since the header copy below throws with fewer. Exactly 20
     * bytes gives an empty but non-null body buffer, so subclass parsing still runs.
     */
    public static g a(byte data[])
    {
        (new StringBuilder(z[1])).append(cn.jpush.a.a.b.c.a(data));
        // Everything past the 20-byte header is the body; a 52-byte array leaves a 32-byte body.
        int bodyLength = data.length - 20;
        byte headerBytes[] = new byte[20];
        System.arraycopy(data, 0, headerBytes, 0, 20);
        byte body[] = new byte[bodyLength];
        System.arraycopy(data, 20, body, 0, bodyLength);
        // wrap shares the body array instead of copying it, and the buffer starts at position 0.
        ByteBuffer bytebuffer = ByteBuffer.wrap(body);
        d header = new d(false, headerBytes);
        (new StringBuilder(z[0])).append(header.toString());
        // Types 19 and 25 give a_2 and b_2, whose parsing is shown above. Types 0, 1, 3 and 10
        // give j, h, i and l respectively.
        switch (header.c)
        {
        // An unlisted type passes z[2] to the b_2 class of the sibling b package and returns null.
        // Type 100 returns null without that call, so callers must handle null in both cases.
        default:
            cn.jpush.a.a.b.b_2.a(z[2]);
            return null;

        case 0: // '\0'
            return new j(header, bytebuffer);

        case 1: // '\001'
            return new h(header, bytebuffer);

        case 3: // '\003'
            return new i(header, bytebuffer);

        case 10: // '\n'
            return new l(header, bytebuffer);

        case 19: // '\023'
            return new a_2(header, bytebuffer);

        case 25: // '\031'
            return new b_2(header, bytebuffer);

        case 100: // 'd'
            return null;
        }
    }

}
