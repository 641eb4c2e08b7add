package unnamed;

import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;
import com.melravex.bicycle.view.newThings.BuildBikeShopActivity;

/**
 * The older new-shop form's "save the draft?" on leaving: saving keeps the shop under the
 * account's draft key (account_newBikeShop), which the form reads back once when opened again;
 * either answer closes the form.
 */
public class SaveDraftListener implements ConfirmListener {
    private final BuildBikeShopActivity activity;
    private final ConfirmDialog dialog;

    public SaveDraftListener(BuildBikeShopActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        // The key is the account plus "_newBikeShop"; the form reads the same key back, so the two
        // must change together.
        PrefsHelper.put(activity, ApplicationData.instance.getAccount() + "_newBikeShop",
                JsonUtils.toJson(BuildBikeShopActivity.getShop(activity)));
        activity.finish();
    }

    @Override
    public void onCancel() {
        // Leaving without saving does not touch any draft stored earlier.
        activity.finish();
    }
}
