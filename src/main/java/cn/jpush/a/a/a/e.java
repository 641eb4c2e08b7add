/*
 * Base of the message classes: it pairs a header object d with a ByteBuffer body and exposes the
 * header's type through d(). Two of its constructors create a new header and a fresh 7168-byte
 * buffer. The third adopts a parsed header and buffer, then immediately calls the abstract b() so
 * the subclass reads its fields. The flag a is true only for objects made by the four-argument
 * constructor, and it selects the opening text of toString.
 */
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public abstract class e
{

    private static final String[] z;
    /**
     * True only after the (boolean, int, int, long) constructor; toString uses z[1] when it is set
     * and z[2] otherwise.
     */
    private boolean a;
    /**
     * Header shared with subclasses; d() reads its c field, the message type.
     */
    protected d e;
    /**
     * Body buffer that subclass b() implementations read from.
     */
    protected ByteBuffer f;

    /**
     * Fills slots 0 to 3 in order, XORing each character with a key picked by its index mod 5; z
     * is assigned after slot 3.
     */
    static
    {
        String[] strings = new String[4];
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
                            key = 32;
                            break;
                        case 1:
                            key = 88;
                            break;
                        case 2:
                            key = 85;
                            break;
                        case 3:
                            key = 98;
                            break;
                        default:
                            key = 44;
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
                        encoded = "";
                        stage = 1;
                        index = 2;
                        continue outer;
                    case 1:
                        strings[index] = decoded;
                        index = 3;
                        encoded = "";
                        stage = 2;
                        continue outer;
                    case 2:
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

    public e(boolean flag, int i, int j, long l)
    {
        a = true;
        e = new d(true, i, j, l);
        // Buffers made here rather than parsed get a fixed capacity of 7168 bytes, which is 7 x
        // 1024.
        f = ByteBuffer.allocate(7168);
    }

    public e(boolean flag, int i, int j, long l, int k, long l1)
    {
        a = false;
        e = new d(false, 0, i, j, l, -1, l1);
        f = ByteBuffer.allocate(7168);
    }

    /**
     * b() runs here, inside the superclass constructor and before any subclass field initializers.
     * A subclass field given an initializer would be reset after b() had filled it; the subclasses
     * shown declare none.
     */
    public e(boolean flag, d header, ByteBuffer bytebuffer)
    {
        a = false;
        e = header;
        // Without a buffer, b() is skipped, z[0] goes to the b_2 class of the sibling b package,
        // and subclass fields keep their default values.
        if (bytebuffer != null)
        {
            f = bytebuffer;
            b();
        } else
        {
            cn.jpush.a.a.b.b_2.a(z[0]);
        }
    }

    /**
     * Reads the subclass's fields from f; invoked by the header-and-buffer constructor, and
     * overrides call super.b() first.
     */
    protected abstract void b();

    /**
     * Returns the header's c field, the same value c.a switched on to choose the subclass.
     */
    public final int d()
    {
        return e.c;
    }

    public final d e()
    {
        return e;
    }

    /**
     * Opening label chosen by a, then z[3], then the header's own text.
     */
    public String toString()
    {
        return (new StringBuilder()).append(a ? z[1] : z[2]).append(z[3]).append(e.toString()).toString();
    }
	
};
