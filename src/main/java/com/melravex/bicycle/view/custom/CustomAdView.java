package com.melravex.bicycle.view.custom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.PrefUtil;

/**
 * The start-up ad: the picture that AdManager last stored, with a skip button counting down.
 * Skipping, or the end of the count, tells the listener onSkip; a tap on the picture tells it
 * onDetailsClick.
 */
public class CustomAdView extends FrameLayout {

    public interface OnAdClickListener {
        void onSkip(Bundle bundle);

        void onDetailsClick(Bundle bundle);
    }

    /** The preference under which AdManager keeps the stored name of the ad picture. */
    private static final String AD_IMAGE_KEY = "SP_KEY_AD_IMAGE_TFS";
    private static final int SHOW_SECONDS = 3;

    private final ImageView imageView;
    private final TextView skipView;
    private OnAdClickListener listener;
    private Bundle bundle;
    private int secondsLeft;
    private boolean finished;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                skip();
            } else {
                showSecondsLeft();
                postDelayed(this, 1000);
            }
        }
    };

    public CustomAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_cv_custom_ad, this, true);
        imageView = (ImageView) findViewById(R.id.cv_ad_image);
        skipView = (TextView) findViewById(R.id.cv_ad_skip);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finished && listener != null) {
                    listener.onDetailsClick(bundle);
                }
            }
        });
    }

    public void setmAdViewClickCallBack(OnAdClickListener listener) {
        this.listener = listener;
    }

    /** Whether an ad picture has been stored to show. */
    public boolean isReady() {
        return !TextUtils.isEmpty(PrefUtil.getString2(getContext(), AD_IMAGE_KEY));
    }

    /** Shows the stored picture and starts the skip count; bundle goes back to the listener. */
    public void showAd(Bundle bundle) {
        this.bundle = bundle;
        finished = false;
        setVisibility(VISIBLE);
        Glide.with(getContext())
                .load(AppConstants.TFS_UPLOAD_URL + PrefUtil.getString2(getContext(), AD_IMAGE_KEY))
                .into(imageView);
        secondsLeft = SHOW_SECONDS;
        showSecondsLeft();
        skipView.setVisibility(VISIBLE);
        removeCallbacks(countdown);
        postDelayed(countdown, 1000);
    }

    private void showSecondsLeft() {
        skipView.setText(getResources().getString(R.string.cv_skip) + " " + secondsLeft);
    }

    private void skip() {
        if (finished) {
            return;
        }
        finished = true;
        removeCallbacks(countdown);
        if (listener != null) {
            listener.onSkip(bundle);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(countdown);
        super.onDetachedFromWindow();
    }
}
