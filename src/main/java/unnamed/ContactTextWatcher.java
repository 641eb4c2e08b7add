package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.melravex.bicycle.view.newThings.BuildActActivity;

/**
 * The contact input of the older activity form: the text typed is the activity's contact (lxr).
 */
public class ContactTextWatcher implements TextWatcher {
    private final BuildActActivity activity;

    public ContactTextWatcher(BuildActActivity activity) {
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
        // Text typed before the form has its entity is not recorded.
        if (activity.getActivityEntity() != null) {
            // Stored trimmed, so a contact of only blanks is saved as empty.
            activity.getActivityEntity().setLxr(s.toString().trim());
        }
    }
}
