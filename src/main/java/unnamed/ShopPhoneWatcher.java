package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.melravex.bicycle.view.newThings.BuildBikeShopActivity;

/**
 * The phone input of the older new-shop form: the text typed is the shop's phone (dh).
 */
public class ShopPhoneWatcher implements TextWatcher {
    private final BuildBikeShopActivity activity;

    public ShopPhoneWatcher(BuildBikeShopActivity activity) {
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
        // The shop may not exist yet; text typed before then is not recorded.
        if (BuildBikeShopActivity.getShop(activity) != null) {
            // Stored trimmed on every edit, so the shop always holds the latest text.
            BuildBikeShopActivity.getShop(activity).setDh(s.toString().trim());
        }
    }
}
