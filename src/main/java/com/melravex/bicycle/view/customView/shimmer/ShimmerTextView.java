package com.melravex.bicycle.view.customView.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView across whose text a band of light keeps sweeping, left to right, while it is shown.
 */
public class ShimmerTextView extends TextView {
    private static final long SWEEP_MILLIS = 1500;

    private final Matrix shaderMatrix = new Matrix();
    private LinearGradient gradient;

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int color = getCurrentTextColor();
        gradient = new LinearGradient(-w, 0, 0, 0, new int[]{color, Color.WHITE, color},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        if (gradient != null) {
            float progress = (SystemClock.uptimeMillis() % SWEEP_MILLIS) / (float) SWEEP_MILLIS;
            shaderMatrix.setTranslate(2 * getWidth() * progress, 0);
            gradient.setLocalMatrix(shaderMatrix);
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }
}
