/*
 * setPoints copies the values into the view's own list and asks for a redraw; onDraw rebuilds both
 * paths every time from that list. Points are spread evenly across the padded width and scaled
 * against the largest value, and neighbours are joined by cubic segments. A copy of the line is
 * closed down to the bottom edge and filled first, so the line is drawn over its shading.
 */
package com.melravex.bicycle.view.custom.motion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A smooth curve through a series of values, spread evenly across the width and scaled so that
 * the largest value reaches the top; the area under it is shaded.
 */
public class MotionCurve extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path line = new Path();
    private final Path fill = new Path();
    /**
     * The view's own copy, so later changes to the caller's list show only after setPoints is
     * called again.
     */
    private final List<Float> points = new ArrayList<Float>();

    public MotionCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.rgb(0x00, 0xA0, 0xE9));
        fillPaint.setColor(Color.argb(0x40, 0x00, 0xA0, 0xE9));
    }

    public void setPoints(List<Float> values) {
        points.clear();
        // Null just clears the curve, and an empty list draws nothing.
        if (values != null) {
            points.addAll(values);
        }
        invalidate();
    }

    /** Lays the view out and redraws it once the current layout pass is over. */
    public void postLayout() {
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = points.size();
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top and bottom are moved in by the stroke width so a line at the maximum or at zero is
        // not clipped.
        float top = getPaddingTop() + linePaint.getStrokeWidth();
        float bottom = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        // Starting at 0 means negative values never raise the maximum, and null counts as 0. With
        // no value above 0 the whole line lies on the bottom edge.
        float max = 0;
        for (Float value : points) {
            max = Math.max(max, value == null ? 0 : value);
        }
        // A single point gets step 0 and sits at the left edge, with no segment drawn from it.
        float step = count > 1 ? width / (count - 1) : 0;
        line.reset();
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < count; i++) {
            Float value = points.get(i);
            float x = left + i * step;
            // Higher values sit higher: with top 10 and bottom 110, values 4 and 2 give y 10 and y
            // 60.
            float y = max > 0 ? bottom - (bottom - top) * (value == null ? 0 : value) / max : bottom;
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                // Both control points share the midpoint x, one at the old height and one at the
                // new, so each point is reached level and the curve never overshoots between two
                // values.
                float midX = (prevX + x) / 2;
                line.cubicTo(midX, prevY, midX, y, x, y);
            }
            prevX = x;
            prevY = y;
        }
        // From the last point the fill drops to the bottom, runs back to the left edge, and closes
        // up to the first point.
        fill.set(line);
        fill.lineTo(prevX, bottom);
        fill.lineTo(left, bottom);
        fill.close();
        canvas.drawPath(fill, fillPaint);
        canvas.drawPath(line, linePaint);
    }
}
