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
 * A statistics chart: a base line, a guide line for each of the amount slots, and a curve
 * through the values (one per slot, from the left) scaled so that max reaches the top.
 */
public class MotionCurveWithLine extends View {
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path curve = new Path();
    private final List<Float> values = new ArrayList<Float>();
    private int amount;
    private float max;

    public MotionCurveWithLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        guidePaint.setColor(Color.argb(0x44, 0xFF, 0xFF, 0xFF));
        guidePaint.setStrokeWidth(density);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(2 * density);
        curvePaint.setColor(Color.rgb(0x00, 0xA0, 0xE9));
        dotPaint.setColor(Color.rgb(0x00, 0xA0, 0xE9));
    }

    /** The number of slots across the width. */
    public void setAmount(int amount) {
        this.amount = amount;
        invalidate();
    }

    /** The value that reaches the top; values are drawn against it. */
    public void setMax(Float max) {
        this.max = max == null ? 0 : max;
        invalidate();
    }

    public void setValues(List<Float> values) {
        this.values.clear();
        if (values != null) {
            this.values.addAll(values);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int slots = Math.max(amount, values.size());
        if (slots == 0) {
            return;
        }
        float dot = 2 * curvePaint.getStrokeWidth();
        float left = getPaddingLeft();
        float slotWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) slots;
        float top = getPaddingTop() + dot;
        float bottom = getHeight() - getPaddingBottom() - guidePaint.getStrokeWidth();
        canvas.drawLine(left, bottom, getWidth() - getPaddingRight(), bottom, guidePaint);
        for (int i = 0; i < slots; i++) {
            float x = left + (i + 0.5f) * slotWidth;
            canvas.drawLine(x, top, x, bottom, guidePaint);
        }
        curve.reset();
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < values.size(); i++) {
            Float value = values.get(i);
            float ratio = max > 0 && value != null ? Math.min(1f, value / max) : 0f;
            float x = left + (i + 0.5f) * slotWidth;
            float y = bottom - (bottom - top) * ratio;
            if (i == 0) {
                curve.moveTo(x, y);
            } else {
                float midX = (prevX + x) / 2;
                curve.cubicTo(midX, prevY, midX, y, x, y);
            }
            canvas.drawCircle(x, y, dot, dotPaint);
            prevX = x;
            prevY = y;
        }
        canvas.drawPath(curve, curvePaint);
    }
}
