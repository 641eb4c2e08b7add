package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.record.RelatedEntity;
import com.melravex.bicycle.view.record.andIRelated.RelatedActivity;

/**
 * A tap on an item of the older "related to me" list opens the thing it is about; the footer
 * opens nothing.
 */
public class RelatedItemClickListener implements AdapterView.OnItemClickListener {
    private final RelatedActivity activity;

    public RelatedItemClickListener(RelatedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only entries are RelatedEntity objects; the footer's item is not, so a tap on it opens
        // nothing.
        if (parent.getItemAtPosition(position) instanceof RelatedEntity) {
            // The list's position counts its header views, while openDetail takes the entry's
            // index: with one header, position 3 opens entry 2.
            RelatedActivity.openDetail(activity, position - ((android.widget.ListView) parent).getHeaderViewsCount());
        }
    }
}
