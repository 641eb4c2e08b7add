/*
 * Takes the ranking load's result in a message (arg1 non-zero for failure, obj the list), keeps
 * the full list and shows the first page. showNextPage adds the later pages.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melravex.bicycle.entity.person.PersonalWMYPKEntity;
import com.melravex.bicycle.view.personal.top.LookMoreActivity;

import java.util.ArrayList;

/**
 * The whole ranking's riders (RequestManager): they are kept, and the list shows them a page
 * (20) at a time, the next page coming with a pull at the list's end.
 */
public class LookMoreHandler extends Handler {
    static final int PAGE_SIZE = 20;

    private final LookMoreActivity activity;

    public LookMoreHandler(LookMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Without the shown list the screen has nothing to fill, so the result is dropped.
        if (LookMoreActivity.getEntries(activity) == null) {
            return;
        }
        EmptyView loader = LookMoreActivity.getRankLoader(activity);
        // On failure or an empty result the loader stays visible and shows the reason instead of
        // the list.
        if (msg.arg1 != 0) {
            if (loader != null) {
                loader.setMessage("排行加载失败");
            }
            return;
        }
        ArrayList<PersonalWMYPKEntity> riders = (ArrayList<PersonalWMYPKEntity>) msg.obj;
        if (riders.isEmpty()) {
            if (loader != null) {
                loader.setMessage("暂无排行");
            }
            return;
        }
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
        LookMoreActivity.setCachedEntries(activity, riders);
        // Clearing the shown list starts paging again from the first rider.
        LookMoreActivity.getEntries(activity).clear();
        showNextPage(activity);
        LookMoreActivity.getRefreshListView(activity).setVisibility(View.VISIBLE);
    }

    /** Moves the next page of the kept riders into the list. */
    static void showNextPage(LookMoreActivity activity) {
        ArrayList<PersonalWMYPKEntity> kept = LookMoreActivity.getCachedEntries(activity);
        ArrayList<PersonalWMYPKEntity> shown = LookMoreActivity.getEntries(activity);
        // If 45 riders are kept and 40 are shown, end is min(45, 60) = 45, so the last 5 are
        // added.
        int end = Math.min(kept.size(), shown.size() + PAGE_SIZE);
        // The shown list is always a prefix of the kept one, so its size is where the next page
        // starts.
        shown.addAll(kept.subList(shown.size(), end));
        LookMoreActivity.getAdapter(activity).notifyDataSetChanged();
        boolean more = shown.size() < kept.size();
        LookMoreActivity.setHasMore(activity, more);
        // Once every rider is shown, pulling is turned off, so no further page is asked for.
        LookMoreActivity.getRefreshListView(activity).setMode(more ? PullToRefreshMode.Mode.PULL_FROM_END
                : PullToRefreshMode.Mode.DISABLED);
    }
}
