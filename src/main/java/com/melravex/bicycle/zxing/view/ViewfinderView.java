/*
 * Draws the mask and corners from the view's current size on every draw, so the frame follows the
 * view's size; drawViewfinder only invalidates the view.
 */
package com.melravex.bicycle.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码取景框：在相机预览上盖一层半透明遮罩，中间留出一个正方形取景框并描出四角。
 */
public final class ViewfinderView extends View {

	/**
	 * Black at alpha 0x60, about 38 percent opacity.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int CORNER_COLOR = Color.rgb(0, 237, 255);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 重绘取景框 */
	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The frame is a centred square of five eighths of the shorter side.
		int side = Math.min(width, height) * 5 / 8;
		// Example on 1080 x 1920: side 675, left (1080 - 675) / 2 = 202, top (1920 - 675) / 2 =
		// 622, right 877, bottom 1297.
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		int right = left + side;
		int bottom = top + side;

		// Four bands cover the top, the left and right of the frame, and the bottom, leaving the
		// frame clear.
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setColor(CORNER_COLOR);
		// Each corner arm is an eighth of the side, at least 4 px thick; for side 675 that is 84
		// long and 8 thick.
		int length = side / 8;
		int thick = Math.max(4, side / 80);
		// Two rectangles per corner, one horizontal and one vertical, starting at the frame's
		// edges.
		canvas.drawRect(left, top, left + length, top + thick, paint);
		canvas.drawRect(left, top, left + thick, top + length, paint);
		canvas.drawRect(right - length, top, right, top + thick, paint);
		canvas.drawRect(right - thick, top, right, top + length, paint);
		canvas.drawRect(left, bottom - thick, left + length, bottom, paint);
		canvas.drawRect(left, bottom - length, left + thick, bottom, paint);
		canvas.drawRect(right - length, bottom - thick, right, bottom, paint);
		canvas.drawRect(right - thick, bottom - length, right, bottom, paint);
	}
}
