package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.activity.CyclingActivityEntity;
import com.melravex.bicycle.view.personal.activity.MyActivityActivity;

/**
 * A tap on one of the user's started activities opens its details; the footer row opens nothing.
 */
public class FoundItemClickListener implements AdapterView.OnItemClickListener {
    private final MyActivityActivity activity;

    public FoundItemClickListener(MyActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read through the parent, so header and footer rows are counted; only activity rows open
        // details.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof CyclingActivityEntity) {
            MyActivityActivity.openDetail(activity, ((CyclingActivityEntity) item).getId());
        }
    }
}
