/*
 * Handles the server's reply for the alarm list. It ends the loading dialog and the refresh before
 * any check. On success it rebuilds the screen's group list in place, sorting the notices by age,
 * and tells the adapter to redraw.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.message.WarnEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.activity.WarnNoticeListActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The alarm notices' list (HttpRequestTask's message 7, newest first): the notices are sorted into
 * the list's four groups by when they came (today, yesterday, the week before, earlier), which
 * replace what was shown.
 */
public class WarnListHandler extends Handler {
    private static final int WARNINGS = 7;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final WarnNoticeListActivity activity;

    public WarnListHandler(WarnNoticeListActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what != WARNINGS) {
            return;
        }
        // Done before the checks below so the spinner also stops on failure or when there is no
        // list.
        WarnNoticeListActivity.dismissLoadingDialog(activity);
        WarnNoticeListActivity.setRefreshing(activity, false);
        ArrayList<ArrayList<WarnEntity>> groups = WarnNoticeListActivity.getGroups(activity);
        if (groups == null) {
            return;
        }
        if (msg.arg1 != 0) {
            ToastUtil.show(activity, "报警通知加载失败，请重试");
            return;
        }
        // Four fresh lists at indices 0 to 3, matching groupOf's results and the adapter's titles.
        groups.clear();
        for (int i = 0; i < 4; i++) {
            groups.add(new ArrayList<WarnEntity>());
        }
        // Computed once so every notice is measured against the same midnight. msg.obj must be a
        // non-null list of notices.
        long today = startOfToday();
        for (WarnEntity warning : (ArrayList<WarnEntity>) msg.obj) {
            groups.get(groupOf(warning.getSj(), today)).add(warning);
        }
        WarnNoticeListActivity.getAdapter(activity).notifyDataSetChanged();
    }

    /** 0 today, 1 yesterday, 2 the seven days before, 3 earlier. */
    static int groupOf(long time, long startOfToday) {
        // Times are in milliseconds. With midnight T, T minus one hour gives 1, T minus exactly 8
        // days still gives 2, and one millisecond earlier gives 3.
        if (time >= startOfToday) {
            return 0;
        }
        if (time >= startOfToday - DAY) {
            return 1;
        }
        if (time >= startOfToday - 8 * DAY) {
            return 2;
        }
        return 3;
    }

    private static long startOfToday() {
        // Local midnight of the current day, in the default time zone.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
