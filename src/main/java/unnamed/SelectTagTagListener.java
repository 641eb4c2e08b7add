package unnamed;

import android.view.View;

import com.melravex.bicycle.view.newThings.SelectTagActivity;

/**
 * A tag of the older tag picker: a tap chooses it, or, when it is chosen, takes it out again.
 */
public class SelectTagTagListener implements View.OnClickListener {
    private final SelectTagActivity.TagAdapter adapter;
    /**
     * Fixed when the listener is made, so a view bound to another position needs a new listener.
     */
    private final int position;

    public SelectTagTagListener(SelectTagActivity.TagAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.isChosen(position)) {
            adapter.unchooseTag(position);
        } else {
            adapter.chooseTag(position);
        }
        // Redraws the list so the tag's look follows the change.
        adapter.notifyDataSetChanged();
    }
}
