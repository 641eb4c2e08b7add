/*
 * A FilterPopup of tag strings anchored to a view, adding nothing of its own.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * The tag choices of the older landmark list, a FilterPopup.
 */
public class TagPopup extends FilterPopup {

    public TagPopup(Activity activity, ArrayList<String> tags, View anchor) {
        super(activity, tags, anchor);
    }
}
