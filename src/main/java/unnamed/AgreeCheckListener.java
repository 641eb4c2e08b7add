package unnamed;

import android.widget.CompoundButton;

import com.melravex.bicycle.view.newThings.DisclaimerActivity;

/**
 * The agree box of the older disclaimer: whether the user agrees follows the box.
 */
public class AgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final DisclaimerActivity activity;

    public AgreeCheckListener(DisclaimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The agreement follows every change of the box, so unchecking takes it back.
        DisclaimerActivity.setAgreed(activity, isChecked);
    }
}
