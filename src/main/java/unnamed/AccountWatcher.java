package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.melravex.bicycle.view.login.RegActivity;

/**
 * The older login screen's account field: a changed account empties the password field, as the
 * password there belonged to the account before.
 */
public class AccountWatcher implements TextWatcher {
    private final RegActivity activity;

    public AccountWatcher(RegActivity activity) {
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
        // Runs after every edit, even one character, so any change to the account empties the
        // password field.
        RegActivity.getPwdEdit(activity).getText().clear();
    }
}
