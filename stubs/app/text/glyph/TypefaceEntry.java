// Stand-in for the text renderer library's typeface cache entry: a typeface and how many hold it.
package app.text.glyph;

import android.graphics.Typeface;

public class TypefaceEntry {

    public Typeface typeface;
    public int refCount;
}
