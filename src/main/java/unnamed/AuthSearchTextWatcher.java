/*
 * Sends the edit field's text, trimmed, to the activity as its keyword after every change. The two
 * earlier callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.melravex.bicycle.view.square.AuthSearchActivity;

/**
 * The older authorisation search's input: the text typed is the search's keyword.
 */
public class AuthSearchTextWatcher implements TextWatcher {
    private final AuthSearchActivity activity;

    public AuthSearchTextWatcher(AuthSearchActivity activity) {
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
        // Because of the trim, input made only of spaces is stored as an empty keyword.
        AuthSearchActivity.setKeyword(activity, s.toString().trim());
    }
}
