/*
 * Converts density-independent pixels to whole pixels using the given resources' display metrics.
 */
package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

/** dp to pixel conversion. */
public class DensityUtils {

    public static int dpToPx(float dp, Resources resources) {
        // For example, 10 dp at density 1.5 rounds to 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }
}
