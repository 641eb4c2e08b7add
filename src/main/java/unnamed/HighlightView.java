package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop window drawn over CropImageView. imageRect is the window in bitmap coordinates (what
 * getCropRect cuts out); drawRect is the same window on screen, mapped by matrix, which the view
 * keeps equal to its image matrix. The area outside the window is dimmed.
 */
public class HighlightView {
    /** getHit results: outside the window, on an edge (or'ed), inside. */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 2;
    public static final int GROW_RIGHT_EDGE = 4;
    public static final int GROW_TOP_EDGE = 8;
    public static final int GROW_BOTTOM_EDGE = 16;
    public static final int MOVE = 32;

    /** How near (in pixels) a touch must be to an edge to grab it. */
    private static final float HYSTERESIS = 20f;
    /** Smallest window side, in bitmap pixels. */
    private static final float MIN_SIZE = 25f;

    public enum ModifyMode {
        None, Move, Grow
    }

    public Matrix matrix = new Matrix();
    public RectF imageRect;
    public Rect drawRect;
    public boolean focused;

    private final View view;
    private RectF imageBounds;
    private boolean keepAspect;
    private float aspectRatio;
    private ModifyMode mode = ModifyMode.None;
    private final Paint outsidePaint = new Paint();
    private final Paint outlinePaint = new Paint();

    public HighlightView(View view) {
        this.view = view;
        outsidePaint.setARGB(125, 0, 0, 0);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(0xFFFFFFFF);
    }

    /**
     * @param imageMatrix the view's image matrix
     * @param bounds      the whole bitmap
     * @param cropRect    the starting window, in bitmap coordinates
     * @param keepAspect  whether resizing keeps the window's width-to-height ratio
     */
    public void setup(Matrix imageMatrix, Rect bounds, RectF cropRect, boolean keepAspect) {
        // This is a copy of the image matrix. Later changes to the view's matrix reach this window
        // only through another setup or a direct assignment to matrix.
        matrix = new Matrix(imageMatrix);
        imageRect = new RectF(cropRect);
        imageBounds = new RectF(bounds);
        this.keepAspect = keepAspect;
        // The ratio is fixed here from the starting window, so a 200x100 window gives 2. Every
        // resize with keepAspect holds that ratio.
        aspectRatio = cropRect.width() / cropRect.height();
        drawRect = computeLayout();
    }

    public void setMode(ModifyMode mode) {
        // The view is redrawn only when the mode actually changes.
        if (this.mode != mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    /** Where (x, y) on screen falls: GROW_NONE, MOVE, or the edges it is near, or'ed. */
    public int getHit(float x, float y) {
        Rect r = computeLayout();
        // The grab band reaches HYSTERESIS beyond each side. A touch near a corner sets two edge
        // bits, for example GROW_LEFT_EDGE | GROW_TOP_EDGE = 10.
        boolean verticalCheck = y >= r.top - HYSTERESIS && y < r.bottom + HYSTERESIS;
        boolean horizontalCheck = x >= r.left - HYSTERESIS && x < r.right + HYSTERESIS;
        int hit = 0;
        if (verticalCheck && Math.abs(r.left - x) < HYSTERESIS) {
            hit |= GROW_LEFT_EDGE;
        }
        if (verticalCheck && Math.abs(r.right - x) < HYSTERESIS) {
            hit |= GROW_RIGHT_EDGE;
        }
        if (horizontalCheck && Math.abs(r.top - y) < HYSTERESIS) {
            hit |= GROW_TOP_EDGE;
        }
        if (horizontalCheck && Math.abs(r.bottom - y) < HYSTERESIS) {
            hit |= GROW_BOTTOM_EDGE;
        }
        // Edge bits win over MOVE, even for a touch inside the window near an edge.
        if (hit == 0) {
            hit = r.contains((int) x, (int) y) ? MOVE : GROW_NONE;
        }
        return hit;
    }

    /** Moves the window (edge MOVE) or grows it on the grabbed edges by a screen-pixel delta. */
    public void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        // A screen window of zero size would divide by zero below.
        if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
            return;
        }
        // Screen pixels to bitmap pixels
        float xDelta = dx * (imageRect.width() / r.width());
        float yDelta = dy * (imageRect.height() / r.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
        } else {
            // Only the axes of the grabbed edges change, so a drag on the top edge leaves the
            // width alone.
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
                xDelta = 0;
            }
            if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
                yDelta = 0;
            }
            // Dragging the left or top edge outward gives a negative delta. The sign is flipped so
            // that growing is positive for every grabbed edge.
            growBy(((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1) * xDelta,
                    ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1) * yDelta);
        }
    }

    private void moveBy(float dx, float dy) {
        imageRect.offset(dx, dy);
        // Kept inside the bitmap
        imageRect.offset(Math.max(0, imageBounds.left - imageRect.left),
                Math.max(0, imageBounds.top - imageRect.top));
        imageRect.offset(Math.min(0, imageBounds.right - imageRect.right),
                Math.min(0, imageBounds.bottom - imageRect.bottom));
        update();
    }

    /** Grows (or shrinks) the window evenly on both sides, dx and dy per side. */
    private void growBy(float dx, float dy) {
        if (keepAspect) {
            if (dx != 0) {
                // With keepAspect, dx rules when both deltas are set. With a ratio of 2, dx 10
                // gives dy 5.
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }
        RectF r = new RectF(imageRect);
        // No wider or taller than the bitmap
        if (dx > 0 && r.width() + 2 * dx > imageBounds.width()) {
            dx = (imageBounds.width() - r.width()) / 2;
            if (keepAspect) {
                dy = dx / aspectRatio;
            }
        }
        if (dy > 0 && r.height() + 2 * dy > imageBounds.height()) {
            dy = (imageBounds.height() - r.height()) / 2;
            if (keepAspect) {
                dx = dy * aspectRatio;
            }
        }
        // A negative inset grows the window by dx on the left and right and by dy on the top and
        // bottom.
        r.inset(-dx, -dy);
        // No smaller than MIN_SIZE: the shrink is refused
        float minHeight = keepAspect ? MIN_SIZE / aspectRatio : MIN_SIZE;
        // Only shrinking is refused, so a window already under the minimum may still grow. With a
        // ratio of 2, the minimum height is 12.5.
        if ((dx < 0 || dy < 0) && (r.width() < MIN_SIZE || r.height() < minHeight)) {
            return;
        }
        // Pushed back inside the bitmap
        if (r.left < imageBounds.left) {
            r.offset(imageBounds.left - r.left, 0);
        } else if (r.right > imageBounds.right) {
            r.offset(-(r.right - imageBounds.right), 0);
        }
        if (r.top < imageBounds.top) {
            r.offset(0, imageBounds.top - r.top);
        } else if (r.bottom > imageBounds.bottom) {
            r.offset(0, -(r.bottom - imageBounds.bottom));
        }
        imageRect.set(r);
        update();
    }

    /** The window in bitmap pixels. */
    public Rect getCropRect() {
        // The casts truncate, so for non-negative coordinates any fractional edges round down.
        return new Rect((int) imageRect.left, (int) imageRect.top, (int) imageRect.right,
                (int) imageRect.bottom);
    }

    /** Recomputes the screen rectangle after matrix or imageRect changed, and redraws. */
    public void update() {
        drawRect = computeLayout();
        view.invalidate();
    }

    public void draw(Canvas canvas) {
        // Before setup there is no window to draw.
        if (drawRect == null) {
            return;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // Dims the four bands around the window
        canvas.drawRect(0, 0, width, drawRect.top, outsidePaint);
        canvas.drawRect(0, drawRect.bottom, width, height, outsidePaint);
        canvas.drawRect(0, drawRect.top, drawRect.left, drawRect.bottom, outsidePaint);
        canvas.drawRect(drawRect.right, drawRect.top, width, drawRect.bottom, outsidePaint);
        canvas.drawRect(drawRect, outlinePaint);
    }

    private Rect computeLayout() {
        RectF r = new RectF(imageRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
                Math.round(r.bottom));
    }
}
