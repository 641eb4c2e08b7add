package unnamed;

import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;

import java.util.ArrayList;

/**
 * The pictures of an activity's introduction on its detail, shown only.
 */
public class IntroImageAdapter extends PhotoAdapter {

    public IntroImageAdapter(ActivityDetailActivity activity, ArrayList<String> pictures) {
        // A picture limit of 0 leaves no add cell.
        super(activity, pictures, 0);
    }
}
