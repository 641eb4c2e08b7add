package unnamed;

import android.content.Context;

import com.melravex.bicycle.view.newThings.BuildMarkActivity;

import java.util.ArrayList;

/**
 * The pictures of a new landmark: at most six, then the add cell.
 */
public class MarkImageAdapter extends PhotoAdapter {

    public MarkImageAdapter(Context context, BuildMarkActivity activity, ArrayList<String> pictures) {
        // 6 matches the six pictures MarkImageClickListener lets the picker fill.
        super(context, pictures, 6);
    }
}
