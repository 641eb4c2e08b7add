/*
 * Shows the alarm notices as an expandable list whose groups are picked through groupIds. Each
 * displayed group position maps to an index that selects both a list in groups and a title in
 * TITLES. The adapter only reads groups, so after the list is refilled and notifyDataSetChanged is
 * called, the rows are rebuilt from it. Group ids come from that index and child ids from each
 * notice's own id.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.message.WarnEntity;
import com.melravex.bicycle.util.DateUtils;

import java.util.ArrayList;

/**
 * The alarm notices in four groups (o11_item_warn_group, o11_item_warn): each group's title with
 * its count; each notice's terminal, time and battery, with a mark while it has not been read.
 * The group list is the screen's own, filled by its handler.
 */
public class WarnListAdapter extends BaseExpandableListAdapter {
    /**
     * Indexed by the values in groupIds, so those must lie in 0 to 3.
     */
    private static final String[] TITLES = {"今天", "昨天", "最近一周", "更早"};

    private final Context context;
    private final int[] groupIds;
    private final ArrayList<ArrayList<WarnEntity>> groups;

    public WarnListAdapter(Context context, int[] groupIds, ArrayList<ArrayList<WarnEntity>> groups) {
        this.context = context;
        this.groupIds = groupIds;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        // While groups is empty no group is shown. Once it holds lists, every entry of groupIds is
        // shown, so groups must then hold a list at each index that groupIds names.
        return groups.isEmpty() ? 0 : groupIds.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupIds[groupPosition]).size();
    }

    @Override
    public ArrayList<WarnEntity> getGroup(int groupPosition) {
        return groups.get(groupIds[groupPosition]);
    }

    @Override
    public WarnEntity getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the group index, not the display position, so a group keeps the same id
        // whichever groups are displayed.
        return groupIds[groupPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given and inflates a new one otherwise. For index 1
        // with three notices, the title reads 昨天（3）.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o11_item_warn_group, parent, false);
        ((TextView) row.findViewById(R.id.o11_warn_group_title)).setText(
                TITLES[groupIds[groupPosition]] + "（" + getChildrenCount(groupPosition) + "）");
        ((TextView) row.findViewById(R.id.o11_warn_group_arrow)).setText(isExpanded ? "收起" : "展开");
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o11_item_warn, parent, false);
        // The terminal line shows the terminal's name, or its id when the name is null.
        WarnEntity warning = getChild(groupPosition, childPosition);
        ((TextView) row.findViewById(R.id.o11_warn_terminal)).setText(
                warning.getZdmc() == null ? warning.getZdid() : warning.getZdmc());
        ((TextView) row.findViewById(R.id.o11_warn_time)).setText(DateUtils.formatMillis(warning.getSj(), "MM-dd HH:mm"));
        ((TextView) row.findViewById(R.id.o11_warn_battery)).setText("电量：" + warning.getDl() + "%");
        // The unread mark shows only while getCk() is 0. INVISIBLE keeps the mark's space, so the
        // rows stay aligned.
        row.findViewById(R.id.o11_warn_unread).setVisibility(warning.getCk() == 0 ? View.VISIBLE : View.INVISIBLE);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
