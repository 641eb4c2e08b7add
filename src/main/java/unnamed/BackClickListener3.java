package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.top.LookMoreActivity;

/**
 * The back button of the whole ranking: closes it.
 */
public class BackClickListener3 implements View.OnClickListener {
    private final LookMoreActivity activity;

    public BackClickListener3(LookMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Closes the whole ranking without setting a result.
        activity.finish();
    }
}
