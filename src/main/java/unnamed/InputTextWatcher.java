/*
 * After each edit the activity's prompt view shows the limit minus the text's current length;
 * nothing clamps it, so a limit of 140 with 150 characters typed shows -10.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.melravex.bicycle.view.newThings.InputActivity;

/**
 * The older input screen's counter: shows how many characters may still be typed.
 */
public class InputTextWatcher implements TextWatcher {
    private final InputActivity activity;

    public InputTextWatcher(InputActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the finished text matters, so both per-change hooks stay empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        InputActivity.getPromptView(activity).setText(String.valueOf(InputActivity.getLimitCount(activity) - s.length()));
    }
}
