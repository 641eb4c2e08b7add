package unnamed;

import com.melravex.bicycle.view.square.mark.MarkDetailActivity;

import java.util.ArrayList;

/**
 * The pictures of the older landmark detail, shown only.
 */
public class ImageAdapter extends PhotoAdapter {

    public ImageAdapter(MarkDetailActivity activity, ArrayList<String> pictures) {
        // A limit of 0 gives no add cell, so the pictures are shown only.
        super(activity, pictures, 0);
    }
}
