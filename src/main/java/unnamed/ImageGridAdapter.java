package unnamed;

import android.content.Context;

import com.melravex.bicycle.view.newThings.BuildLogActivity;
import com.melravex.bicycle.view.record.details.RecordDetailsActivity;

import java.util.ArrayList;

/**
 * The pictures of a feel: in the new feel's form at most six, then the add cell; on a record's
 * page the stored pictures, shown only.
 */
public class ImageGridAdapter extends PhotoAdapter {

    /**
     * The activity is not kept. Only the context reaches PhotoAdapter, and 6 caps the pictures
     * shown before the add cell.
     */
    public ImageGridAdapter(Context context, BuildLogActivity activity, ArrayList<String> pictures) {
        super(context, pictures, 6);
    }

    public ImageGridAdapter(RecordDetailsActivity activity, ArrayList<String> pictures) {
        // Display only, with no add cell.
        super(activity, pictures, 0);
    }
}
