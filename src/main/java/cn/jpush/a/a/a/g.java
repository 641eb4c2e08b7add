/*
 * Middle layer of the message classes: it adds an int g and a string h, which are read from the
 * body for most message types and skipped for types 3, 19, 25 and 100. Subclasses such as a_2 and
 * b_2 call super.b() before reading their own fields, so whatever g.b() consumes comes first in f.
 * The six-argument constructor instead sets g and h directly, and e gives it a fresh buffer.
 */
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public abstract class g extends e
{

    private static final String[] z;
    /**
     * Set by b() for types outside the skip list, or given directly to the six-argument
     * constructor.
     */
    public int g;
    /**
     * Read only when g is positive; otherwise it stays null after parsing.
     */
    public String h;

    /**
     * Fills slots 0, 1 and 2 in order, XORing each character with a key picked by its index mod 5,
     * and assigns z after slot 2.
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
                            key = 17;
                            break;
                        case 1:
                            key = 59;
                            break;
                        case 2:
                            key = 103;
                            break;
                        case 3:
                            key = 55;
                            break;
                        default:
                            key = 127;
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
     * Parsing path: reaches e's constructor, which calls b() on the concrete subclass object.
     */
    public g(d header, ByteBuffer bytebuffer)
    {
        super(false, header, bytebuffer);
    }

    /**
     * Builds a message without parsing: the e constructor used here never calls b(), so g and h
     * come only from k and s.
     */
    public g(int i, int j, long l, long l1, int k, String s)
    {
        super(false, 2, 10, l, -1, l1);
        g = k;
        h = s;
    }

    /**
     * d() gives the header's type. Types 3, 19, 25 and 100 read nothing here, while any other type
     * reads g and then h only if g > 0. A type-0 body with g = 0 therefore leaves h null.
     */
    protected void b()
    {
        int i = d();
        switch (i)
        {
        default:
            g = cn.jpush.android.util.j.b(f, this);
            if (g > 0)
            {
                h = cn.jpush.a.a.b.a_2.a(f, this);
                return;
            }
            break;

        case 3: // '\003'
        case 19: // '\023'
        case 25: // '\031'
        case 100: // 'd'
            break;
        }
    }

	/**
	 * h is shown, preceded by z[2], only when it is not null; z[0] and e's description follow.
	 */
	public String toString()
    {
        return (new StringBuilder(z[1])).append(g).append(h != null ? new StringBuilder(z[2]).append(h).toString() : "").append(z[0]).append(super.toString()).toString();
    }
	
};
