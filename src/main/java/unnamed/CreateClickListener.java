package unnamed;

import android.content.Intent;
import android.view.View;

import com.melravex.bicycle.view.newThings.BuildBikeShopActivity;
import com.melravex.bicycle.view.personal.activity.MyBikeShopActivity;

/**
 * The create button of the user's shop list: opens the new shop form, whose RESULT_OK (request
 * 101) reloads the list.
 */
public class CreateClickListener implements View.OnClickListener {
    private static final int REQUEST_CREATE = 101;

    private final MyBikeShopActivity myShops;

    public CreateClickListener(MyBikeShopActivity activity) {
        this.myShops = activity;
    }

    @Override
    public void onClick(View v) {
        myShops.startActivityForResult(new Intent(myShops, BuildBikeShopActivity.class), REQUEST_CREATE);
    }
}
