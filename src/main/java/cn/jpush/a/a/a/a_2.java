/*
 * Message class that the parser in c builds for header type 19; it reads three byte-sized values
 * and one long from the body buffer. Construction runs through g into e, whose constructor calls
 * b() on this object, so a new instance is already parsed. Because g.b() reads nothing for type
 * 19, all body values are taken by this class's own b(). toString joins the fields with entries of
 * z and the inherited description.
 */
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public final class a_2 extends g
{

    /**
     * Built once by the static block and used only by toString as the text between field values.
     */
    private static final String[] z;
    int a;
    int b;
    int c;
    long d;

    /**
     * Builds z: each pass XORs every character of its source string with one of five key values
     * picked by the character's index mod 5, interns the result and stores it. Slots 0 to 4 are
     * filled in order.
     */
    static
    {
        String[] strings = new String[5];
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
                            key = 78;
                            break;
                        case 1:
                            key = 126;
                            break;
                        case 2:
                            key = 107;
                            break;
                        case 3:
                            key = 91;
                            break;
                        default:
                            key = 83;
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
                    // stage records how many slots are filled and picks the next index; the last
                    // stage assigns z and leaves the loop, so z is set only once every slot holds
                    // a value.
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
                        encoded = "";
                        stage = 2;
                        index = 3;
                        continue outer;
                    case 2:
                        strings[index] = decoded;
                        index = 4;
                        encoded = "";
                        stage = 3;
                        continue outer;
                    case 3:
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

    public a_2(d header, ByteBuffer bytebuffer)
    {
        super(header, bytebuffer);
    }

    public final int a()
    {
        return a;
    }

    /**
     * Alternates z entries with a, b, c and d in that order, then ends with the inherited
     * description.
     */
    public final String toString()
    {
        return (new StringBuilder(z[0])).append(a).append(z[4]).append(b).append(z[3]).append(c).append(z[2]).append(d).append(z[1]).append(super.toString()).toString();
    }

    /**
     * super.b() runs first but reads nothing for type 19. The four calls below all work on the
     * shared buffer f, and their order is the order in which the fields are taken.
     */
    public final void b()
    {
        super.b();
        ByteBuffer bytebuffer = f;
        // a, b and c keep only byteValue() of each result, so each lies in -128..127; a result of
        // 200 would be stored as -56.
        a = cn.jpush.android.util.j.c(bytebuffer, this).byteValue();
        b = cn.jpush.android.util.j.c(bytebuffer, this).byteValue();
        c = cn.jpush.android.util.j.c(bytebuffer, this).byteValue();
        d = cn.jpush.android.util.j.d(bytebuffer, this);
    }
	
};
