package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.melravex.bicycle.view.personal.activity.PersonListActivity;

/**
 * The user search's input: while it holds text the search button shows in place of the scan
 * button, and the scan button comes back when it is empty.
 */
public class SearchTextWatcher implements TextWatcher {
    private final PersonListActivity activity;

    public SearchTextWatcher(PersonListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Spaces alone do not count as text, so the scan button stays.
        boolean typed = s.toString().trim().length() > 0;
        // The two views are always set together, so exactly one of them shows.
        PersonListActivity.getConfirmView(activity).setVisibility(typed ? View.VISIBLE : View.GONE);
        PersonListActivity.getSweepView(activity).setVisibility(typed ? View.GONE : View.VISIBLE);
    }
}
