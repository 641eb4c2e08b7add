package com.melravex.bicycle.view.person.qrcode;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.melravex.bicycle.R;

/**
 * A full-screen translucent prompt that shows itself as soon as it is built. It places its content
 * just above the bottom of an anchor view and keeps a hand image bobbing until the popup is
 * dismissed by a tap on it or outside it.
 */
public class QrPromptPopup {
	private Animation animation;
	private View handView;
	private PopupWindow popup;

	public QrPromptPopup(Context context, View anchor) {
		View popupView = View.inflate(context, R.layout.item_qrcode_prompt,
				null);
		handView = popupView.findViewById(R.id.ivHand);
		popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		popup.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.translucent2));

		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		positionPopup(popupView, anchor);
		// The animation starts after the popup is shown, and the dismiss listener below cancels
		// it, since it repeats endlessly.
		startHandAnimation();

		popupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (animation != null && !animation.hasEnded()) {
					animation.cancel();
				}
			}
		});
	}

	private void positionPopup(View child, View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		DisplayMetrics metrics = anchor.getContext().getResources()
				.getDisplayMetrics();
		// bH is the gap from the anchor's bottom edge to the screen bottom, e.g. 1920 - 1700 - 100
		// = 120 px. Used as bottom padding on a popup anchored at Gravity.BOTTOM, it lifts the
		// content so its bottom lines up with the anchor's bottom.
		int bH = metrics.heightPixels - location[1] - anchor.getHeight();
		child.setPadding(20, 0, 0, bH);
		popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/** 上下移动手图片 */
	private void startHandAnimation() {
		// Moves the hand 60 px down over 300 ms and back again, repeating forever (-1) in REVERSE
		// mode.
		animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 60.0f);
		animation.setDuration(300);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(TranslateAnimation.REVERSE);
		handView.startAnimation(animation);
	}

	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
		}
	}
}
