package unnamed;

import android.content.Context;

import com.melravex.bicycle.view.newThings.BuildActIntActivity;

import java.util.ArrayList;

/**
 * The pictures of an activity's introduction: at most six, then the add cell.
 */
public class ActIntPhotoAdapter extends PhotoAdapter {

    public ActIntPhotoAdapter(Context context, BuildActIntActivity activity, ArrayList<String> pictures) {
        // Six is the most pictures PhotoAdapter shows before its add cell.
        super(context, pictures, 6);
    }
}
