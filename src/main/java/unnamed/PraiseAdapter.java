package unnamed;

import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.view.record.details.RecordDetailsActivity;

import java.util.ArrayList;

/**
 * Who praised a record, on the older record detail's praise tab: picture, nickname and when.
 */
public class PraiseAdapter extends CommentAdapter {

    public PraiseAdapter(RecordDetailsActivity activity, ArrayList<CommentPersonEntity> praisers) {
        // The same rows as the comments, with each praiser given as a CommentPersonEntity.
        super(activity, praisers);
    }
}
