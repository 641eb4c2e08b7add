/*
 * A slider drawn as a grey track with a coloured progress segment, a round thumb that shows the
 * current value and moves along it, and a label at the right end that shows the maximum. Track
 * positions depend on the laid-out sizes, so initPositions runs on the first onLayout or onDraw
 * and then sets ready. Until ready is set, setValue re-posts itself. Once ready, setValue moves
 * the thumb, and the next draw extends the coloured segment to the thumb's centre. Each refresh
 * with value at or above max shows "OK" and calls the finish callback.
 */
package com.melravex.bicycle.view.customView.goal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;

import unnamed.BaseCustomView;
import unnamed.DensityUtils;
import unnamed.SetValueTask;
import unnamed.ViewPositionHelper;

public class MySlider extends BaseCustomView {
	private int progressColor = Color.parseColor("#FF5400");
	private Bitmap bitmap;
	private ThumbView thumb;
	private MaxLabel maxLabel;
	private int max = 100;
	private int min = 0;
	private int value = 0;
	private boolean ready = false;
	private FinishCallback finishCallback;

	class MaxLabel extends TextView {
		public MaxLabel(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setTextColor(Color.WHITE);
			setBackgroundResource(R.drawable.monthtask_end);
		}
	}

	class ThumbView extends TextView {
		float startX;
		float endX;
		float centerX;

		public ThumbView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setTextColor(Color.WHITE);
			setBackgroundResource(R.drawable.background_checkbox);
		}

		public void refresh() {
			setBackgroundResource(R.drawable.background_checkbox);
			// The background is reset and then cast, so the drawable must be a LayerDrawable whose
			// shape_bacground layer is a GradientDrawable; any other drawable fails here with an
			// exception.
			LayerDrawable layerDrawable = (LayerDrawable) getBackground();
			GradientDrawable shape = (GradientDrawable) layerDrawable
					.findDrawableByLayerId(R.id.shape_bacground);
			shape.setColor(progressColor);
			// This fires on every refresh at or past max, so repeated setValue calls at the
			// maximum call onFinish repeatedly.
			if (value >= max) {
				setText("OK");
				if (finishCallback != null)
					finishCallback.onFinish();
			} else {
				setText(String.valueOf(value));
			}
		}
	}

	public MySlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttributes(attrs);
	}

	/**
	 * Positions are computed only once, while ready is false, so a new thumb size set after layout
	 * does not move startX or endX.
	 */
	public void setWide(int dip) {
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				DensityUtils.dpToPx(dip, getResources()),
				DensityUtils.dpToPx(dip, getResources()));
		rl.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		thumb.setLayoutParams(rl);
		if (thumb.getParent() == null) {
			this.addView(thumb);
		}
	}

	private void setAttributes(AttributeSet attrs) {
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.monthtask_end);
		thumb = new ThumbView(getContext());
		maxLabel = new MaxLabel(getContext());

		this.setBackgroundColor(Color.WHITE);
		// The end-marker bitmap is decoded only for its width, which sizes both square children;
		// they share one LayoutParams object.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(bitmap.getWidth(),
				bitmap.getWidth());
		rl.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		thumb.setLayoutParams(rl);
		maxLabel.setLayoutParams(rl);

		this.addView(maxLabel);
		// The thumb is added after the label, so it draws above it.
		this.addView(thumb);

	}

	private void initPositions() {
		// The thumb's centre sits half a height in from each edge. For width 600, height 60 and a
		// thumb 40 wide, startX = 30 - 20 = 10 and endX = 600 - 30 - 20 = 550.
		ViewPositionHelper.setX(thumb, getHeight() / 2 - thumb.getWidth() / 2);
		thumb.startX = ViewPositionHelper.getX(thumb);
		thumb.endX = getWidth() - getHeight() / 2 - thumb.getWidth() / 2;
		thumb.centerX = getWidth() / 2 - thumb.getWidth() / 2;
		ready = true;
		float interval = (thumb.endX - thumb.startX) / max;
		// interval * max equals endX - startX for any max, so the label is centred where the
		// thumb's centre is at the maximum (x = 570 in the example).
		ViewPositionHelper.setX(maxLabel, interval * max + getHeight() / 2
				- maxLabel.getWidth() / 2);
	}

	/**
	 * The positions need the laid-out sizes, so they are worked out as soon as the slider is laid
	 * out; values set before that wait for it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!ready) {
			initPositions();
		}
	}

	public void setValue(int value) {
		if (!ready) {
			// layout not measured yet, retry once the view has been laid out
			this.post(new SetValueTask(this, value));
		} else {
			this.value = value;
			float interval = (thumb.endX - thumb.startX) / max;
			// With the example sizes and max 100, the interval is 5.4, so value 50 puts the thumb
			// at 270 + 30 - 20 = 280.
			ViewPositionHelper.setX(thumb, interval * value + getHeight() / 2
					- thumb.getWidth() / 2);
			thumb.refresh();
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!ready) {
			initPositions();
		}

		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#B0B0B0"));
		paint.setStrokeWidth(DensityUtils.dpToPx(5.0F, getResources()));
		canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);

		paint.setColor(progressColor);
		float interval = (thumb.endX - thumb.startX) / (max - min);
		canvas.drawLine(0, getHeight() / 2, getHeight() / 2 + interval
				* (value - min), getHeight() / 2, paint);
		this.invalidate();
	}

	@Override
	public void invalidate() {
		// The thumb is a child with its own drawing, so it is invalidated alongside the slider.
		thumb.invalidate();
		super.invalidate();
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		// Only the label text changes here; the thumb moves on the next setValue.
		this.max = max;
		maxLabel.setText(String.valueOf(max));
	}

	public void setFinishCallback(FinishCallback finishCallback) {
		this.finishCallback = finishCallback;
	}

	public interface FinishCallback {
		public void onFinish();
	}

}
