package com.melravex.bicycle.view.custom.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filled to a level, drawn as two waves (a behind one and a front one) inside a circle
 * (type 1) or a square (type 2), with an optional border. WaveAnimator moves the waves and the
 * level.
 */
public class WaveView extends View {
    private static final float AMPLITUDE_RATIO = 0.05f;

    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shape = new Path();
    private final Path wave = new Path();
    private int type = 1;
    private int borderWidth;
    /** Filled share of the height, 0 to 1. */
    private float level;
    /** How far the waves have moved, in wave lengths. */
    private float shift;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindPaint.setColor(Color.argb(0x40, 0xFF, 0xFF, 0xFF));
        frontPaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** 1: circle, 2: square. */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColors(int behindColor, int frontColor) {
        behindPaint.setColor(behindColor);
        frontPaint.setColor(frontColor);
        invalidate();
    }

    float getLevel() {
        return level;
    }

    void setLevel(float level) {
        this.level = Math.max(0f, Math.min(1f, level));
        invalidate();
    }

    void setShift(float shift) {
        this.shift = shift;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        if (size == 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        float inset = borderWidth / 2f;
        shape.reset();
        if (type == 2) {
            shape.addRect(left + inset, top + inset, left + size - inset, top + size - inset, Path.Direction.CW);
        } else {
            shape.addCircle(left + size / 2f, top + size / 2f, size / 2f - inset, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(shape);
        float waterTop = top + size * (1 - level);
        drawWave(canvas, left, size, waterTop, shift + 0.25f, behindPaint);
        drawWave(canvas, left, size, waterTop, shift, frontPaint);
        canvas.restore();
        if (borderWidth > 0) {
            canvas.drawPath(shape, borderPaint);
        }
    }

    private void drawWave(Canvas canvas, float left, int size, float waterTop, float phase, Paint paint) {
        if (level <= 0f) {
            return;
        }
        float amplitude = size * AMPLITUDE_RATIO;
        wave.reset();
        wave.moveTo(left, getHeight());
        for (int x = 0; x <= size; x += 2) {
            double angle = 2 * Math.PI * (x / (double) size + phase);
            wave.lineTo(left + x, waterTop + (float) (amplitude * Math.sin(angle)));
        }
        wave.lineTo(left + size, getHeight());
        wave.close();
        canvas.drawPath(wave, paint);
    }
}
