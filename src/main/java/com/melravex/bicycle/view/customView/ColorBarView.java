/*
 * Custom view that draws a rounded bar filled with a diagonal linear gradient over a fixed color
 * sequence. onMeasure stores the width and height that onDraw uses for both the rectangle and the
 * gradient's extent.
 */
package com.melravex.bicycle.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorBarView extends View {
	
	/**
	 * Passing null positions to LinearGradient spaces these five colors evenly along the gradient
	 * line.
	 */
	private static final int[] gradientColors = new int[] { Color.YELLOW, Color.GREEN, Color.YELLOW ,
			Color.YELLOW,Color.GREEN};
	private Paint paint;
	private int width = 20;
	private int height = 20;

	public ColorBarView(Context context) {
		super(context);
	}

	public ColorBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A new Paint and shader are built on every draw from the current measured width and
		// height.
		paint = new Paint();
		paint.setAntiAlias(true);
		final int[] colors = new int[gradientColors.length];
		System.arraycopy(gradientColors, 0, colors, 0, colors.length);
		RectF ovel = new RectF(0, 0, width, height);
		Shader mShader = new LinearGradient(0, 0, width, height, colors, null,
				Shader.TileMode.CLAMP);
		paint.setShader(mShader);
		// Both corner radii equal the bar height.
		canvas.drawRoundRect(ovel, height, height, paint);
	}

	// 根据dip(dp)大小转换为像素
	private int dpToPx(int dp) {
	    // Rounds half away from zero: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px, and -15 dp
	    // gives -23.
	    int px = (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f * (dp >= 0 ? 1 : -1));
	    return px;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// An UNSPECIFIED width measures as 0. EXACTLY and AT_MOST both take the full spec size.
		if (widthSpecMode != MeasureSpec.EXACTLY
				&& widthSpecMode != MeasureSpec.AT_MOST) {
			width = 0;
		} else {
			width = widthSpecSize;
		}

		// The height is 15 dp unless the parent gives an EXACTLY spec.
		if (heightSpecMode == MeasureSpec.AT_MOST
				|| heightSpecMode == MeasureSpec.UNSPECIFIED) {

			height = dpToPx(15);
		} else {
			height = heightSpecSize;
		}

		setMeasuredDimension(width, height);

	}
}
