package unnamed;

import android.view.View;

import com.melravex.bicycle.view.newThings.SelectPositionActivity;

/**
 * The confirm button of the older position picker's hint ("you can search an address, or long
 * press the map"): closes it for good; the picker then shows its loading dialog at the start.
 */
public class HintConfirmListener implements View.OnClickListener {
    private final SelectPositionActivity activity;
    private final ConfirmDialog dialog;

    public HintConfirmListener(SelectPositionActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The key's spelling must match wherever the picker reads it, or the hint will appear
        // again.
        PrefsHelper.putBoolean(activity, "assumble_select", true);
    }
}
