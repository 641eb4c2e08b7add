package unnamed;

import android.view.View;

/** Reads and sets a view's horizontal position (left plus translation). */
public class ViewPositionHelper {

    public static float getX(View view) {
        // getX is left plus translationX; setX changes only the translation.
        return view.getX();
    }

    public static void setX(View view, float x) {
        view.setX(x);
    }
}
