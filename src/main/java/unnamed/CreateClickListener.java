/*
 * Serves two list screens with one click handler, and the constructor used decides the branch,
 * since only one of the two activity fields is ever set. On the live list it opens an input dialog
 * whose confirm button checks the name before starting the live; otherwise it launches the shop
 * form for a result.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.live.LiveListActivity;
import com.melravex.bicycle.view.newThings.BuildBikeShopActivity;
import com.melravex.bicycle.view.personal.activity.MyBikeShopActivity;

/**
 * The create button of the user's shop list: opens the new shop form, whose RESULT_OK (request
 * 101) reloads the list. On the live list: asks the new live's name and begins it.
 */
public class CreateClickListener implements View.OnClickListener {
    private static final int REQUEST_CREATE = 101;

    private MyBikeShopActivity myShops;
    private LiveListActivity lives;

    public CreateClickListener(MyBikeShopActivity activity) {
        this.myShops = activity;
    }

    public CreateClickListener(LiveListActivity activity) {
        this.lives = activity;
    }

    @Override
    public void onClick(View v) {
        if (lives != null) {
            final ConfirmDialog dialog = new ConfirmDialog(lives, 20);
            dialog.showInput("创建直播", "请输入直播名称", "开始");
            dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    String name = dialog.getInputText().trim();
                    // A blank or whitespace-only name keeps the dialog open and shows a toast, so
                    // the user can try again.
                    if (name.isEmpty()) {
                        ToastUtil.show(lives, "请输入直播名称");
                        return;
                    }
                    dialog.dismiss();
                    LiveListActivity.getLiveRequest(lives).start(name);
                }
            });
            return;
        }
        // Reached only when built with the shop screen; after the live constructor myShops is
        // null, but that path has already returned above.
        myShops.startActivityForResult(new Intent(myShops, BuildBikeShopActivity.class), REQUEST_CREATE);
    }
}
