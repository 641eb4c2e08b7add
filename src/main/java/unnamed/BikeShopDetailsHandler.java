/*
 * Turns the older bike shop detail's request results into screen updates, on the main thread. Each
 * message's what is a request code from BikeShopDetailsLoader, and arg1 is 0 on success. The
 * loader and the shop are read from the activity again for every message, and this handler moves
 * the shop's comment count (plgs) up or down by one. Comment results go through showComments,
 * which fills the list only once the loader holds comments.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.bikeShop.BikeShopDetailsEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;

/**
 * The older bike shop detail's results (see BikeShopDetailsLoader) and message 5, which brings
 * up the keyboard for the comment input. A comment written before any were loaded loads them.
 */
public class BikeShopDetailsHandler extends Handler {
    private final BikeShopDetailsActivity activity;

    public BikeShopDetailsHandler(BikeShopDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Late replies that arrive while the activity is closing are dropped, so they never reach
        // views that are being torn down.
        if (activity.isFinishing()) {
            return;
        }
        // The collect, comment and delete cases read or write fields of shop, so they need the
        // detail reply to have arrived first.
        BikeShopDetailsLoader loader = BikeShopDetailsActivity.getDetailRequest(activity);
        BikeShopDetailsEntity shop = BikeShopDetailsActivity.getShopDetail(activity);
        switch (msg.what) {
            case 5:
                // toggleSoftInput flips the keyboard's state, so it shows the keyboard only when
                // the keyboard is hidden.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case BikeShopDetailsLoader.DETAIL:
                // The loading dialog closes on both outcomes.
                BikeShopDetailsActivity.dismissLoadingFor(activity);
                // The loader sends -1 when the reply could not be read as a shop, so a failed read
                // takes the else branch.
                if (msg.arg1 == 0) {
                    BikeShopDetailsActivity.setShopDetail(activity, loader.getDetail());
                    BikeShopDetailsActivity.refreshShopDetail(activity);
                } else {
                    // On failure the no-data layout appears with the request-failed text, in place
                    // of the detail.
                    BikeShopDetailsActivity.getNoDataLayout(activity).setVisibility(View.VISIBLE);
                    BikeShopDetailsActivity.getNoDataText(activity).setText(activity.getResources().getString(R.string.reqFail));
                }
                break;
            case BikeShopDetailsLoader.COMMENTS:
                if (msg.arg1 == 0) {
                    showComments(loader);
                } else {
                    ToastUtil.show(activity, "评论数据加载失败，请重新再试");
                }
                break;
            case BikeShopDetailsLoader.COLLECT:
                if (msg.arg1 == 0) {
                    // arg2 is the new collect state: 1 shows the collected toast, and any other
                    // value shows the uncollected one.
                    shop.setSc(msg.arg2);
                    ToastUtil.show(activity, msg.arg2 == 1 ? "收藏成功" : "已取消收藏");
                    BikeShopDetailsActivity.refreshCollection(activity);
                } else {
                    ToastUtil.show(activity, "收藏操作失败，请重新再试");
                }
                break;
            case BikeShopDetailsLoader.COMMENT:
                if (msg.arg1 == 0) {
                    // The count rises before showComments, so the label shows it: 4 becomes "5条".
                    shop.setPlgs(shop.getPlgs() + 1);
                    // Before the first load, getData is null. load(COMMENTS) sets the loaded flag,
                    // so from then on getData no longer takes its null branch.
                    if (loader.getData() == null) {
                        loader.load(BikeShopDetailsLoader.COMMENTS);
                    }
                    showComments(loader);
                } else {
                    ToastUtil.show(activity, "评论失败，请重新再试");
                }
                break;
            case BikeShopDetailsLoader.DELETE_COMMENT:
                if (msg.arg1 == 0) {
                    // The loader has already removed the comment from its list, so only the count
                    // is changed here.
                    shop.setPlgs(shop.getPlgs() - 1);
                    showComments(loader);
                } else {
                    ToastUtil.show(activity, "评论删除失败");
                }
                break;
        }
    }

    /** The comments loaded and the count; the list shows them while its tab is open. */
    private void showComments(BikeShopDetailsLoader loader) {
        BikeShopDetailsEntity shop = BikeShopDetailsActivity.getShopDetail(activity);
        // The label uses plgs and not the list size, so it stays right even when no comments have
        // been loaded.
        BikeShopDetailsActivity.getCommentNumView(activity).setText(shop.getPlgs() + "条");
        // Until comments are loaded, only the count changes.
        if (loader.getData() != null) {
            BikeShopDetailsActivity.setComments(activity, loader.getData());
            // With no adapter yet, the list is only stored on the activity.
            if (BikeShopDetailsActivity.getCommentAdapter(activity) != null) {
                BikeShopDetailsActivity.refreshComments(activity);
            }
        }
    }
}
