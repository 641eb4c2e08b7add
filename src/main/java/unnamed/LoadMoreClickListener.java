package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.activity.MyBikeShopActivity;

/**
 * The "load more" footer of the user's shops: loads their next page (request 102), unless the
 * footer says there is none or one is loading.
 */
public class LoadMoreClickListener implements View.OnClickListener {
    private final MyBikeShopActivity activity;

    public LoadMoreClickListener(MyBikeShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The footer's text is its only state: "无更多数据" means the list has ended and "正在加载…" means
        // a page is loading.
        String state = MyBikeShopActivity.getLoadMoreText(activity).getText().toString();
        // The footer reads "无更多数据" at the end; a failed page can be tried again.
        if (!"无更多数据".equals(state) && !"正在加载…".equals(state)) {
            // This is set before the request starts, so a second tap during the load finds "正在加载…"
            // and does nothing.
            MyBikeShopActivity.getLoadMoreText(activity).setText("正在加载…");
            MyBikeShopActivity.getLoader(activity).startTask(102);
        }
    }
}
