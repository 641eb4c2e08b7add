/*
 * Opens a landmark's detail from a list tap, passing only its id.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.mark.MarkListEntity;
import com.melravex.bicycle.view.square.mark.MarkDetailActivity;
import com.melravex.bicycle.view.square.mark.MarkListActivity;

/**
 * A tap on a landmark of the older landmark list opens its detail (extra "markID"); the footer
 * opens nothing.
 */
public class MarkItemClickListener implements AdapterView.OnItemClickListener {
    private final MarkListActivity activity;

    public MarkItemClickListener(MarkListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Getting the item through the list view counts any header rows, so the position needs no
        // adjusting.
        Object item = parent.getItemAtPosition(position);
        // The footer's item is not a landmark, so the type check skips it.
        if (item instanceof MarkListEntity) {
            Intent intent = new Intent(activity, MarkDetailActivity.class);
            // The detail screen loads the landmark itself from this id.
            intent.putExtra("markID", ((MarkListEntity) item).getId());
            activity.startActivity(intent);
        }
    }
}
