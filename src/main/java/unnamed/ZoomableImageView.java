package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose bitmap can be zoomed and panned. The shown matrix is the base matrix (the
 * bitmap fitted into the view and centred) followed by the user's zoom and pan (the supplementary
 * matrix); getScale() is the zoom of the latter, 1 when the bitmap just fits.
 */
public class ZoomableImageView extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch array for getScale, reused so that reading the scale allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    /**
     * On the main looper, so animation steps change the matrix on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The bitmap on show, null while there is none. */
    protected final DisplayedBitmap displayedBitmap = new DisplayedBitmap();
    /**
     * Stays 1 until a bitmap is set, so zoomTo cannot zoom in before then.
     */
    private float maxZoom = 1f;
    /** A bitmap set before the view had a size: shown at the first layout. */
    private Runnable onLayoutRunnable;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Holds the bitmap on show. */
    public static class DisplayedBitmap {
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cleared before it runs: if the width is still 0, the rerun can store a new runnable
        // without this line dropping it.
        Runnable pending = onLayoutRunnable;
        if (pending != null) {
            onLayoutRunnable = null;
            pending.run();
        } else if (displayedBitmap.getBitmap() != null) {
            computeBaseMatrix(displayedBitmap.getBitmap());
            setImageMatrix(getImageMatrix());
        }
    }

    /**
     * Shows bitmap fitted into the view; resetSupp also drops any zoom and pan. Before the view has
     * a size this waits for the first layout.
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
        // With no width yet, the fit would scale the bitmap to 0. Only the latest call waits,
        // because a later call replaces the pending one.
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }
        if (bitmap != null) {
            computeBaseMatrix(bitmap);
        } else {
            baseMatrix.reset();
        }
        displayedBitmap.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageMatrix());
        // Comes after displayedBitmap is set, because computeMaxZoom reads it.
        maxZoom = computeMaxZoom();
    }

    /** Drops the bitmap (before it is recycled). */
    public void clear() {
        setImageBitmapResetBase(null, true);
    }

    /** The matrix the bitmap is drawn with: base, then zoom and pan. */
    @Override
    public Matrix getImageMatrix() {
        // A new matrix on each call, so callers may change it without touching the base or the
        // zoom and pan.
        Matrix display = new Matrix(baseMatrix);
        display.postConcat(suppMatrix);
        return display;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // This is the zoom only while suppMatrix holds a uniform scale plus a translation, which
        // is all that zoomTo and postTranslate ever add.
        return matrixValues[Matrix.MSCALE_X];
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        // Only the top is capped here; zoomOut keeps the zoom at 1 or more itself.
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        // Relative step: at zoom 2, asking for 3 scales by 1.5 around the centre.
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageMatrix());
        // Re-centred so that zooming out leaves no gap at an edge.
        center(true, true);
    }

    protected void zoomIn() {
        zoomTo(getScale() * 1.25f, getWidth() / 2f, getHeight() / 2f);
    }

    protected void zoomOut() {
        zoomTo(Math.max(1f, getScale() / 1.25f), getWidth() / 2f, getHeight() / 2f);
    }

    /** Zooms step by step to scale around (centerX, centerY) over durationMs. */
    protected void animateZoomTo(final float scale, final float centerX, final float centerY,
            final float durationMs) {
        final float startScale = getScale();
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Capped so the last step lands exactly on scale: with 1 to 3 over 300 ms, the
                // zoom at 150 ms is 2.
                float elapsed = Math.min(durationMs, System.currentTimeMillis() - startTime);
                zoomTo(startScale + (scale - startScale) * elapsed / durationMs, centerX, centerY);
                if (elapsed < durationMs) {
                    // Posted again with no delay until the time is up, so steps run as often as
                    // the looper allows.
                    handler.post(this);
                }
            }
        });
    }

    /** Adds a pan to the zoom-and-pan matrix; the callers apply the result. */
    protected void postTranslate(float deltaX, float deltaY) {
        // Does not redraw; panBy and center apply the result.
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    protected void panBy(float deltaX, float deltaY) {
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageMatrix());
    }

    /**
     * Pans the bitmap so that, on each asked axis, it is centred when smaller than the view and
     * leaves no gap at the view's edges when larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = displayedBitmap.getBitmap();
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            // Example: a view 1000 high with the image 600 high at top 50 gives deltaY 200 - 50 =
            // 150, which puts the top at 200.
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageMatrix());
    }

    private void computeBaseMatrix(Bitmap bitmap) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // The smaller ratio fits the whole bitmap: 2000x1000 into 1000x1000 gives scale 0.5, a
        // 1000x500 image, moved down 250.
        float scale = Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2,
                (viewHeight - bitmap.getHeight() * scale) / 2);
    }

    /** Up to four times the zoom at which one bitmap pixel fills one screen pixel. */
    private float computeMaxZoom() {
        Bitmap bitmap = displayedBitmap.getBitmap();
        // Without a bitmap or a size there is no zoom beyond the fit.
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        float fw = (float) bitmap.getWidth() / getWidth();
        float fh = (float) bitmap.getHeight() / getHeight();
        // Example: a 4000x3000 bitmap on a 1000x1000 view gives max(4, 3) * 4 = 16. Small bitmaps
        // still get 1.
        return Math.max(1f, Math.max(fw, fh) * 4);
    }
}
