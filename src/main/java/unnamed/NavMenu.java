package unnamed;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The navigation choices of the older position screen (walk, drive, and reset or cancel), shown
 * under its anchor when made.
 */
public class NavMenu extends FilterPopup {

    public NavMenu(Activity activity, ArrayList<String> options, TextView anchor) {
        super(activity, options, anchor);
    }

    /**
     * Only hands the listener to FilterPopup's select callback.
     */
    public void setOnItemClickListener(OnSelectListener listener) {
        setOnSelectListener(listener);
    }
}
