/*
 * Handles a tap on a child row of the alarm notice list. It reads the notice from the activity's
 * adapter, formats it into a confirm dialog, and for an unread notice (ck 0) sets ck to 1 locally,
 * refreshes the list and calls the server's checkWarn path with the notice id on a new thread.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import com.melravex.bicycle.entity.message.WarnEntity;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.personal.activity.WarnNoticeListActivity;

import java.util.Locale;

/**
 * A tap on an alarm notice shows it (terminal, time, battery, where the bike was) and, if it was
 * unread, marks it read, here and on the server.
 */
public class ChildClickListener implements ExpandableListView.OnChildClickListener {
    private final WarnNoticeListActivity activity;

    public ChildClickListener(WarnNoticeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Final so the anonymous Runnable below can capture it for the server call.
        final WarnEntity warning = WarnNoticeListActivity.getAdapter(activity).getChild(groupPosition, childPosition);
        // A null terminal name falls back to the terminal id, and %d%% prints the battery value
        // followed by a percent sign (80 becomes "80%"). The position shows getWd, then getJd,
        // each to six decimals.
        String text = String.format(Locale.CHINA, "终端：%s\n时间：%s\n电量：%d%%\n位置：%.6f, %.6f",
                warning.getZdmc() == null ? warning.getZdid() : warning.getZdmc(),
                DateUtils.formatMillis(warning.getSj(), "yyyy-MM-dd HH:mm:ss"), warning.getDl(), warning.getWd(),
                warning.getJd());
        new ConfirmDialog(activity).show("报警通知", text, "确定");
        // The flag is set before the request is sent, so the row shows as read even if the request
        // fails.
        if (warning.getCk() == 0) {
            warning.setCk(1);
            WarnNoticeListActivity.getAdapter(activity).notifyDataSetChanged();
            // The request runs off the main thread, and its reply is not used.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServerReplies.get(ServerReplies.url("/app/dev/rmd/checkWarn/" + warning.getId()));
                }
            }).start();
        }
        // True marks the click as consumed.
        return true;
    }
}
