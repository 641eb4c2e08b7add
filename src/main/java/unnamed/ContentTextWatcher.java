package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.melravex.bicycle.view.newThings.BuildLogActivity;

/**
 * The text input of the older feel form: the text typed is the feel's text (wz), and the counter
 * shows how many of the 300 characters are left.
 */
public class ContentTextWatcher implements TextWatcher {
    private static final int LIMIT = 300;

    private final BuildLogActivity activity;

    public ContentTextWatcher(BuildLogActivity activity) {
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
        if (BuildLogActivity.getEntity(activity) != null) {
            // The entity keeps the trimmed text, while the counter below counts every character.
            BuildLogActivity.getEntity(activity).setWz(s.toString().trim());
        }
        // Uses the untrimmed length: 280 characters typed shows 20/300.
        BuildLogActivity.getInputPromptView(activity).setText((LIMIT - s.length()) + "/" + LIMIT);
    }
}
