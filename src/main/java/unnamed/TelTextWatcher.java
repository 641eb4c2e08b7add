package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.melravex.bicycle.view.newThings.BuildActActivity;

/**
 * The phone input of the older activity form: the text typed is the activity's contact phone (lxdh).
 */
public class TelTextWatcher implements TextWatcher {
    private final BuildActActivity activity;

    public TelTextWatcher(BuildActActivity activity) {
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
        // The activity entity may not exist yet; text typed before then is not recorded.
        if (activity.getActivityEntity() != null) {
            // Stored trimmed on every edit, so the entity always holds the latest text.
            activity.getActivityEntity().setLxdh(s.toString().trim());
        }
    }
}
