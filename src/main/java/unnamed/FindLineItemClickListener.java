package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.navi.FindLineEntity;
import com.melravex.bicycle.view.personal.line.FindNaviLineActivity;
import com.melravex.bicycle.view.personal.line.LineDetailActivity;

/**
 * A tap on a line opens its details ("bookId" its id, as the other screens open a line); the
 * footer row opens nothing.
 */
public class FindLineItemClickListener implements AdapterView.OnItemClickListener {
    private final FindNaviLineActivity activity;

    public FindLineItemClickListener(FindNaviLineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read through the parent, so positions count header and footer rows; the footer is not a
        // line and opens nothing.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof FindLineEntity) {
            Intent intent = new Intent(activity, LineDetailActivity.class);
            // Line details read the id under "bookId", the key the other screens use as well.
            intent.putExtra("bookId", ((FindLineEntity) item).getId());
            activity.startActivity(intent);
        }
    }
}
