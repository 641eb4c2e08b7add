package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * The tag choices of the older landmark list, a FilterPopup under its names: a() whether it
 * shows, b() closes it, a(listener) hears the choice.
 */
public class TagPopup extends FilterPopup {

    public TagPopup(Activity activity, ArrayList<String> tags, View anchor) {
        super(activity, tags, anchor);
    }

    /**
     * Short names for callers that use them; each method only forwards to FilterPopup.
     */
    public boolean a() {
        return isShowing();
    }

    public void b() {
        dismiss();
    }

    public void a(OnSelectListener listener) {
        setOnSelectListener(listener);
    }
}
