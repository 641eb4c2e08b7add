/*
 * Maps the position of an expanded notice group to the screen's matching flag setter and sets that
 * flag true.
 */
package unnamed;

import android.widget.ExpandableListView;

import com.melravex.bicycle.view.personal.activity.WarnNoticeListActivity;

/**
 * Notes which of the alarm notices' four groups the user has opened.
 */
public class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    private final WarnNoticeListActivity activity;

    public GroupExpandListener(WarnNoticeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // A position past 3 matches no case and changes nothing. Collapsing is not handled here,
        // so this listener never clears a flag.
        switch (groupPosition) {
            case 0:
                WarnNoticeListActivity.setGroupOneExpanded(activity, true);
                break;
            case 1:
                WarnNoticeListActivity.setGroupTwoExpanded(activity, true);
                break;
            case 2:
                WarnNoticeListActivity.setGroupThreeExpanded(activity, true);
                break;
            case 3:
                WarnNoticeListActivity.setGroupFourExpanded(activity, true);
                break;
        }
    }
}
