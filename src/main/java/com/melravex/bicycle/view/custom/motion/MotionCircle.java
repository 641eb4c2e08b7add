/*
 * setSpeed stores the speed as a fraction clamped to 0..1 and asks for a redraw. onDraw fits the
 * largest square centred in the view, pulls it in by half the stroke, and draws the faint full
 * track with the coloured arc over it.
 */
package com.melravex.bicycle.view.custom.motion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A speed ring: a full track, and over it an arc from the top, clockwise, for the share of the
 * top speed that the current speed reaches.
 */
public class MotionCircle extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float ratio;

    public MotionCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(0x33, 0xFF, 0xFF, 0xFF));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0x00, 0xA0, 0xE9));
    }

    public void setSpeed(float speed, float maxSpeed) {
        // For example, speed 15 of 30 gives 0.5, half the ring; a speed above the maximum gives a
        // full ring, and a maximum of 0 or less gives 0 without dividing.
        ratio = maxSpeed > 0 ? Math.max(0f, Math.min(1f, speed / maxSpeed)) : 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // A stroke is centred on its path, so insetting by half its width keeps the ring inside
        // the view's bounds.
        float inset = trackPaint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(oval, trackPaint);
        // At ratio 0 only the track is drawn.
        if (ratio > 0) {
            // -90 degrees starts the arc at the top, and a positive sweep runs clockwise; ratio
            // 0.25 sweeps 90 degrees, to the right-hand side.
            canvas.drawArc(oval, -90, 360 * ratio, false, arcPaint);
        }
    }
}
