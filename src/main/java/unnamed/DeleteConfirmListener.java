package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.activity.MyBikeShopActivity;

/**
 * The confirm button of "delete this shop?" in the user's shop list: closes the dialog and deletes
 * the shop at the position; the loader's result reaches the list's handler as message 103.
 */
public class DeleteConfirmListener implements View.OnClickListener {
    private final MyBikeShopActivity myShops;
    private final ConfirmDialog dialog;
    private final int position;

    public DeleteConfirmListener(MyBikeShopActivity activity, ConfirmDialog dialog, int position) {
        this.myShops = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        MyBikeShopActivity.getLoader(myShops).delete(position);
    }
}
