/*
 * Rasterizes a string into a shared ARGB bitmap and returns its pixels, sizing the bitmap to
 * powers of two and splitting lines at backslash characters. It can also measure the width of each
 * prefix of a string. One Paint, Canvas, Bitmap and pixel array live in static fields and are
 * reused from call to call, so renderText and the typeface cache methods are synchronized on the
 * class. retainTypeface and releaseTypeface keep a reference-counted map from style number to
 * Typeface. When a non-zero style has an entry in that map, renderText uses it in place of the
 * built-in face.
 */
package app.text.glyph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.baidu.platform.comapi.f.g;

public class TextRenderer {
    public static Paint paint;
    /**
     * Created once, then pointed at each new bitmap whenever the bitmap is reallocated.
     */
    public static Canvas canvas;
    /**
     * Shared drawing target; it is replaced, with the old one recycled, only when sizeChanged is
     * set, and otherwise erased and drawn over.
     */
    public static Bitmap bitmap;

    /**
     * Current bitmap size in pixels. When a text's texture needs more room in either direction,
     * both values are replaced by that text's texture size, so one of them can also shrink: a
     * 256x32 bitmap followed by a text needing 64x64 becomes 64x64.
     */
    public static int bitmapWidth;
    public static int bitmapHeight;
    /**
     * Set when the dimensions change during a call; it makes renderText reallocate bitmap and
     * pixels, and is cleared at the end of that call.
     */
    public static boolean sizeChanged;
    /**
     * The array renderText returns; the same instance is refilled by later calls, so a caller that
     * keeps the data must copy it before the next render. It is reallocated whenever the
     * dimensions change, so its length matches bitmapWidth * bitmapHeight.
     */
    public static int[] pixels;

    private final static String EMPTY = "";

    /**
     * Maps a style number to a TypefaceEntry holding a Typeface and a reference count; created
     * lazily by retainTypeface, so it is null until the first accepted retain.
     */
    public static SparseArray<TypefaceEntry> typefaceCache;

    /**
     * Drops one reference for the style and removes the entry when the count reaches zero; after
     * removal, further releases of that style find no entry and simply return.
     */
    public synchronized static void releaseTypeface(int style) {
        TypefaceEntry entry = typefaceCache.get(style);
        if (entry == null) {
            return;
        }
        entry.refCount--;
        if (entry.refCount == 0) {
            typefaceCache.remove(style);
        }
    }

    /**
     * Registers a Typeface for a style or adds a reference to the existing entry. Style 0 and a
     * null typeface are ignored, so the default style is never overridden. When an entry exists
     * only its count rises and the typeface argument is not stored, so the first typeface retained
     * for a style stays in use until its count returns to zero.
     */
    public synchronized static void retainTypeface(int style, Typeface typeface) {
        if (style == 0 || typeface == null) {
            return;
        }
        if (typefaceCache == null) {
            typefaceCache = new SparseArray<TypefaceEntry>();
        }
        TypefaceEntry entry = typefaceCache.get(style);
        if (entry == null) {
            entry = new TypefaceEntry();
            entry.typeface = typeface;
            entry.refCount++;
            typefaceCache.put(style, entry);
        } else {
            entry.refCount++;
        }
    }

    /**
     * 渲染文字Bitmap
     *
     * @param text       待渲染文字
     * @param fontSize   文字大小
     * @param style      文字风格
     * @param metrics    文字的宽度和高度以及相关渲染信息，包含了文字的宽度和高度以及纹理大小
     * @param fontColor  字色
     * @param strokeColor 描边色
     * @param backColor  背景色
     * @param strokeWidth 描边宽度，0 表示不描边
     * @return 位图的像素数据
     */
    public synchronized static int[] renderText(final String text, int fontSize, int style, int[] metrics, int fontColor, int strokeColor, int backColor, int strokeWidth) {
        if (paint == null) {
            paint = new Paint();
        } else {
            // Reset rather than recreated, so a stroke style, width or color left by the previous
            // call cannot leak into this one.
            paint.reset();
        }

        // 在 vivo X3L 机型上强制使用默认风格
        String sModle = g.f();
        if (sModle != null && sModle.equals("vivo X3L")) {
            style = 0;
        }

        // Styles 1 and 2 select bold and italic variants of the default face; any other value,
        // including 0, selects the normal face.
        switch (style) {
            case 1:
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                break;
            case 2:
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                break;
            default:
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                break;
        }
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);

        // A retained typeface for the style replaces the built-in variant chosen above; style 0
        // never looks one up, which is also how the forced default above bypasses the cache.
        if (style != 0 && typefaceCache != null) {
            TypefaceEntry entry = typefaceCache.get(style);
            if (entry != null) {
                paint.setTypeface(entry.typeface);
            }
        }
        paint.setTextSize(fontSize);

        // A backslash character splits the text into lines that are measured separately and drawn
        // centred; text without one takes the single-line path below.
        if (text.indexOf('\\', 0) != -1) {
            FontMetrics fontMetrics;

            int width = 0;
            int start = 0;
            int end = 0;
            int lines = 1;

            // The first pass measures every segment to find the widest: for "AB\CD\E" it measures
            // "AB" here, "CD" in the loop (lines becomes 3), then the tail "E" after the last
            // separator.
            String firstLine = text.substring(0, text.indexOf('\\', start));
            width = (int) paint.measureText(firstLine);

            start = text.indexOf('\\', 0) + 1;

            // Starts at 2 because one separator has already been found; a trailing backslash still
            // counts its empty last segment in the height.
            lines = 2;
            while ((end = text.indexOf('\\', start)) > 0) {
                String line = text.substring(start, end);
                int strWidth = (int) paint.measureText(line);
                width = strWidth > width ? strWidth : width;
                start = end + 1;
                lines++;
            }

            // The tail after the last separator is measured only when it is not empty.
            if (start != text.length()) {
                String lastLine = text.substring(start, text.length());
                int strWidth = (int) paint.measureText(lastLine);
                width = strWidth > width ? strWidth : width;
            }

            fontMetrics = paint.getFontMetrics();
            // Every line gets the same height, the ceiling of descent minus the negative ascent,
            // and the block height is that times the line count.
            int lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            int height = lineHeight * lines;

            // metrics[0] and metrics[1] report the text's own size, while metrics[2] and
            // metrics[3] below report the bitmap size, which can be larger when an earlier call
            // left a bigger bitmap; the array must hold at least four entries.
            metrics[0] = width;
            metrics[1] = height;

            // Use a power of 2 texture
            int textureWidth = (int) Math.pow(2.0, (int) Math.ceil(Math.log(width) / Math.log(2.0)));
            // Each dimension is rounded up to the next power of two through log base 2: a width of
            // 100 gives ceil(6.64) = 7, so 128, and a height of 37 gives 64.
            int textureHeight = (int) Math.pow(2.0, (int) Math.ceil(Math.log(height) / Math.log(2.0)));

            // If either dimension is too small, both are replaced by this text's texture size and
            // the bitmap is rebuilt below.
            if (bitmapWidth < textureWidth || bitmapHeight < textureHeight) {
                sizeChanged = true;
                bitmapWidth = textureWidth;
                bitmapHeight = textureHeight;
            }

            // Bitmap本身的大小
            metrics[2] = bitmapWidth;
            metrics[3] = bitmapHeight;

            // Create a new bitmap
            if (sizeChanged) {
                // The old bitmap's memory is released before the new one is made. The stored size
                // starts at 0, so the first call takes this branch and creates the bitmap that the
                // erase branch relies on.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                if (canvas == null) {
                    canvas = new Canvas();
                }
                canvas.setBitmap(bitmap);
            } else {
                // A reused bitmap is cleared to transparent so pixels from an earlier, larger text
                // do not remain.
                bitmap.eraseColor(0);
            }

            // A background whose alpha byte is zero is not drawn as given; the fixed color on the
            // next line is used instead. Any color with non-zero alpha fills the whole bitmap.
            if ((backColor & 0xFF000000) == 0) {
                canvas.drawColor(0x1FFFFFF);
            } else {
                canvas.drawColor(backColor);
            }

            // Second pass: the counters are reset so that lines now indexes the row being drawn,
            // starting at row 0.
            lines = 0;
            start = 0;
            end = 0;
            start = 0;

            // Each segment is centred within the widest line's width, with its baseline at
            // lineHeight * row minus the ascent; with lineHeight 20 and ascent -15, row 0 sits at
            // 15 and row 1 at 35.
            while ((end = text.indexOf('\\', start)) > 0) {
                String line = text.substring(start, end);
                int strWidth = (int) paint.measureText(line);
                // The outline is drawn first with round caps and joins and the fill goes on top,
                // so the stroke shows only around the glyphs; a stroke width of 0 skips it.
                if (strokeWidth != 0) {
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStrokeCap(Cap.ROUND);
                    paint.setStrokeJoin(Join.ROUND);
                    paint.setStyle(Style.STROKE);
                    paint.setColor(strokeColor);
                    canvas.drawText(line, (metrics[0] - strWidth) / 2, lineHeight * lines - fontMetrics.ascent, paint);
                }
                paint.setStyle(Style.FILL);
                paint.setColor(fontColor);
                canvas.drawText(line, (metrics[0] - strWidth) / 2, lineHeight * lines - fontMetrics.ascent, paint);

                // skip the '\\' separator
                start = end + 1;
                lines++;
            }

            // The last segment follows the same stroke-then-fill order on the next row.
            if (start != text.length()) {
                String lastLine = text.substring(start, text.length());
                int strWidth = (int) paint.measureText(lastLine);
                if (strokeWidth != 0) {
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStrokeCap(Cap.ROUND);
                    paint.setStrokeJoin(Join.ROUND);
                    paint.setStyle(Style.STROKE);
                    paint.setColor(strokeColor);
                    canvas.drawText(lastLine, (metrics[0] - strWidth) / 2, lineHeight * lines - fontMetrics.ascent, paint);
                }
                paint.setStyle(Style.FILL);
                paint.setColor(fontColor);
                canvas.drawText(lastLine, (metrics[0] - strWidth) / 2, lineHeight * lines - fontMetrics.ascent, paint);
            }
        } else {
            FontMetrics fontMetrics;
            fontMetrics = paint.getFontMetrics();
            // Get the width and height for the string
            int width = (int) paint.measureText(text);
            int height = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

            metrics[0] = width;
            metrics[1] = height;

            // The width is clamped to at least 1 before the log, so an empty string gives log(1) =
            // 0 and a texture one pixel wide.
            int textureWidth = (int) Math.pow(2.0, (int) Math.ceil(Math.log(Math.max(width, 1)) / Math.log(2.0)));
            int textureHeight = (int) Math.pow(2.0, (int) Math.ceil(Math.log(height) / Math.log(2.0)));

            if (bitmapWidth < textureWidth || bitmapHeight < textureHeight) {
                sizeChanged = true;
                bitmapWidth = textureWidth;
                bitmapHeight = textureHeight;
            }
            metrics[2] = bitmapWidth;
            metrics[3] = bitmapHeight;

            // Create a new bitmap
            if (sizeChanged) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                if (canvas == null) {
                    canvas = new Canvas();
                }

                canvas.setBitmap(bitmap);
            } else {
                bitmap.eraseColor(0);
            }

            if ((backColor & 0xFF000000) == 0) {
                canvas.drawColor(0x1FFFFFF);
            } else {
                canvas.drawColor(backColor);
            }

            // Stroke first, then fill on top, as in the multi-line path.
            if (strokeWidth != 0) {
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeCap(Cap.ROUND);
                paint.setStrokeJoin(Join.ROUND);
                paint.setStyle(Style.STROKE);
                paint.setColor(strokeColor);
                canvas.drawText(text, 0, 0 - fontMetrics.ascent, paint);
            }
            paint.setStyle(Style.FILL);
            paint.setColor(fontColor);
            canvas.drawText(text, 0, 0 - fontMetrics.ascent, paint);
        }

        int size = bitmapWidth * bitmapHeight;
        // The pixel buffer is reallocated only together with the bitmap, keeping its length equal
        // to the bitmap's pixel count.
        if (sizeChanged) {
            pixels = new int[size];
        }

        // Copies the whole bitmap as ARGB ints with row stride bitmapWidth, including the area
        // beyond metrics[0] by metrics[1].
        bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        // Cleared only after the pixels are read, because the reallocation check above still needs
        // it during this call.
        sizeChanged = false;

        return pixels;
    }

    /**
     * Returns, for each index i, the width of the first i + 1 characters truncated to a short; for
     * "ab" that is width("a") then width("ab"), and empty text returns null. It builds its own
     * Paint and touches no static state, so it takes no lock, and it uses only the built-in face
     * variants, never typefaceCache. Every prefix is measured from scratch, so the work grows with
     * the square of the length.
     */
    public static short[] measureCharWidths(final String text, int fontSize, int style) {
        final int len = text.length();
        if (len == 0)
            return null;

        Paint p = new Paint();
        p.setSubpixelText(true);
        p.setAntiAlias(true);
        p.setTextSize(fontSize);
        switch (style) {
            case 1:
                p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                break;
            case 2:
                p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                break;
            default:
                p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                break;
        }

        final short[] result = new short[len];
        for (int i = 0; i < len; i++) {
            final String curString = text.substring(0, i + 1);
            result[i] = (short) p.measureText(curString);
        }
        return result;
    }
}
