package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The spinning mark of the profile screen's pull-to-reload: shows and turns while the profile is
 * fetched again, and hides when it is done.
 */
public class ProLoader {
    private final ImageView view;

    public ProLoader(ImageView view) {
        this.view = view;
    }

    public void start() {
        // The pivots are at half the view's own size, so it turns about its centre.
        RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One turn per 800 ms, without end, at an even speed, with no slowing at each turn.
        spin.setDuration(800);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        view.setVisibility(View.VISIBLE);
        view.startAnimation(spin);
    }

    public void stop() {
        // The endless animation must be cleared here; hiding the view is not enough to end it.
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }
}
