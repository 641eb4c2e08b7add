/*
 * Message class that the parser in c builds for header type 25; it holds a long and a string taken
 * from the body buffer during construction. As with the other g subclasses, e's constructor
 * invokes b() here. g.b() reads nothing for type 25, so both fields come from this class's own
 * reads. a() and c() expose the two values, and toString wraps them with entries of z.
 */
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public final class b_2 extends g
{

    /**
     * Separator texts for toString, built once by the static block.
     */
    private static final String[] z;
    long a;
    String b;

    /**
     * Fills slots 0, 1 and 2 in order by XORing each character with a key picked by its index mod
     * 5; z is assigned only after slot 2 is stored.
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
                            key = 25;
                            break;
                        case 1:
                            key = 101;
                            break;
                        case 2:
                            key = 90;
                            break;
                        case 3:
                            key = 89;
                            break;
                        default:
                            key = 39;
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

    public b_2(d header, ByteBuffer bytebuffer)
    {
        super(header, bytebuffer);
    }

    public final long a()
    {
        return a;
    }

    /**
     * The long is taken before the string, both from the same buffer f; swapping the two calls
     * would change which value each field receives.
     */
    public final void b()
    {
        super.b();
        ByteBuffer bytebuffer = f;
        a = cn.jpush.android.util.j.d(bytebuffer, this);
        b = cn.jpush.a.a.b.a_2.a(bytebuffer, this);
    }

    /**
     * Returns the string set in b(); it stays null if the object was built without a buffer, since
     * b() then never runs.
     */
    public final String c()
    {
        return b;
    }

    /**
     * Prints a and then b, with z[2], z[1] and z[0] around them in that order, followed by the
     * inherited description.
     */
    public final String toString()
    {
        return (new StringBuilder(z[2])).append(a).append(z[1]).append(b).append(z[0]).append(super.toString()).toString();
    }
	
};
