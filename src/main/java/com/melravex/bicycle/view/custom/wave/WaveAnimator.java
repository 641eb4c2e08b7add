package com.melravex.bicycle.view.custom.wave;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Runs a WaveView: the waves keep moving, and start() raises or lowers the water to the level.
 */
public class WaveAnimator {
    private static final long WAVE_MILLIS = 1500;
    private static final long LEVEL_MILLIS = 1000;

    private final WaveView view;
    private float level;
    private ValueAnimator waveAnimator;
    private ValueAnimator levelAnimator;

    /** level: the share of the view to fill, 0 to 1. */
    public WaveAnimator(WaveView view, float level) {
        this.view = view;
        this.level = level;
    }

    /** The level the next start() moves the water to. */
    public void setLevel(float level) {
        this.level = level;
    }

    public void start() {
        cancel();
        waveAnimator = ValueAnimator.ofFloat(0f, 1f);
        waveAnimator.setDuration(WAVE_MILLIS);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setShift((Float) animation.getAnimatedValue());
            }
        });
        levelAnimator = ValueAnimator.ofFloat(view.getLevel(), level);
        levelAnimator.setDuration(LEVEL_MILLIS);
        levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setLevel((Float) animation.getAnimatedValue());
            }
        });
        waveAnimator.start();
        levelAnimator.start();
    }

    public void cancel() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        if (levelAnimator != null) {
            levelAnimator.cancel();
        }
    }
}
