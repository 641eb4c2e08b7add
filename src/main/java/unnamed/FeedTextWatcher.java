/*
 * Updates the form's counter prompt after each edit with the current text length over the form's
 * maximum length. The before-change and on-change callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.melravex.bicycle.view.personal.setting.ModifyFeedActivity;

/**
 * Counts the typed characters against the form's limit in its prompt, e.g. "12/200".
 */
public class FeedTextWatcher implements TextWatcher {
    private final ModifyFeedActivity activity;

    public FeedTextWatcher(ModifyFeedActivity activity) {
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
        // The length is read after the change, so deleting one character from 13 under a 200 limit
        // shows 12/200.
        ModifyFeedActivity.getCountPrompt(activity).setText(s.length() + "/" + ModifyFeedActivity.getMaxLength(activity));
    }
}
