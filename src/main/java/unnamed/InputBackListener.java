package unnamed;

import android.view.View;

import com.melravex.bicycle.view.newThings.InputActivity;

/**
 * The back button of the older input screen: like the back key, it hands the text back.
 */
public class InputBackListener implements View.OnClickListener {
    private final InputActivity activity;

    public InputBackListener(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This shares submitInput with the back key, so both hand back the text the same way.
        InputActivity.submitInput(activity);
    }
}
