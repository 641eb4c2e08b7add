/*
 * Adapts the offline map manager's province list to an expandable list, with provinces as groups
 * and their cities as children. From group index 2 onward each group gets an extra first child
 * standing for the whole province; provinceToCity builds it and it is marked selected, so its item
 * view downloads by province name. Group rows show a type label for the leading indices covered by
 * the string array and an arrow taken from the expanded flags. Each child row is an
 * OfflineMapCityItemView kept in the row's tag, which bindCity uses to rebind a visible row to a
 * new state.
 */
package com.melravex.bicycle.view.person.setting.offlinemap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.melravex.bicycle.R;

import java.util.Arrays;
import java.util.List;

/**
 * 离线下载的groupAdapter
 */
public class OfflineMapAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

    /**
     * Shared with the caller rather than copied; setProvinces swaps in a new list.
     */
    private List<OfflineMapProvince> provinces = null;
    private OfflineMapManager mapManager;
    private Context context;
    private boolean[] expanded;
    /**
     * Labels indexed by group position; only groups below its length show a type label.
     */
    private String[] typeNames;

    public OfflineMapAdapter(List<OfflineMapProvince> provinces, OfflineMapManager mapManager, Context context) {
        this.provinces = provinces;
        this.mapManager = mapManager;
        this.context = context;
        // One flag per province, sized at construction and grown by setProvinces; it only drives the arrow icon and is
        // updated solely through onGroupExpand and onGroupCollapse, so the list has to register
        // this adapter for both.
        expanded = new boolean[provinces.size()];
        typeNames = context.getResources().getStringArray(R.array.offline_map_city_type);
    }

    public void setProvinces(List<OfflineMapProvince> provinces) {
        this.provinces = provinces;
        // The flag array only grows: Arrays.copyOf pads new slots with false and keeps the flags
        // of existing groups, e.g. 30 flags grow to 34 for a 34-province list; a shorter list
        // leaves the extra slots unused.
        if (provinces.size() > expanded.length) {
            expanded = Arrays.copyOf(expanded, provinces.size());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return provinces.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the province name, not the OfflineMapProvince object.
        return provinces.get(groupPosition).getProvinceName();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        //除前两组外，每组增加一个item，用作显示全省信息
        if (hasExtraRow(groupPosition)) {
            // Example: group 2 with 11 cities reports 12 children, the first being the
            // whole-province row; groups 0 and 1 report only their cities.
            return provinces.get(groupPosition).getCityList().size() + 1;
        }

        return provinces.get(groupPosition).getCityList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // area group item
            convertView = RelativeLayout.inflate(context, R.layout.item_offlinemap_group, null);
        }
        TextView groupText = convertView.findViewById(R.id.group_text);
        TextView groupType = convertView.findViewById(R.id.group_type);

        // Assuming three labels: groups 0 and 1 show only the label, group 2 shows the label and
        // the province name, and groups 3 and later show only the name.
        if (groupPosition < typeNames.length) {
            groupType.setVisibility(View.VISIBLE);
            groupText.setVisibility(groupPosition == 2 ? View.VISIBLE : View.GONE);
            groupType.setText(typeNames[groupPosition]);
        } else {
            groupType.setVisibility(View.GONE);
            groupText.setVisibility(View.VISIBLE);
        }
        groupText.setText(provinces.get(groupPosition).getProvinceName());

        // The arrow follows the flags kept by the expand and collapse callbacks rather than the
        // isExpanded argument.
        groupText.setCompoundDrawables(null, null, getArrowDrawable(context, expanded[groupPosition] ? R.drawable.offline_down_arrow : R.drawable.offline_right_arrow), null);

        return convertView;
    }

    /**
     * 获取箭头图片并设置其边界
     */
    private Drawable getArrowDrawable(Context context, int drawableId) {
        final Drawable arrow = context.getResources().getDrawable(drawableId);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
        // arrow would have no size.
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());

        return arrow;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data is read from provinces inside getChildView, so no child object is exposed
        // here.
        return null;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        // The item view object stays attached to its row view through the holder, which is what
        // lets bindCity reach it later.
        if (convertView != null) {
            holder = (ChildViewHolder) convertView.getTag();
        } else {
            holder = new ChildViewHolder();
            OfflineMapCityItemView city = new OfflineMapCityItemView(context, mapManager);
            convertView = city.getView();
            holder.item = city;
            convertView.setTag(holder);
        }

        OfflineMapCity city = null;
        // Divider and selected flag are reset on every bind, because a recycled item may still
        // carry the previous row's province-download flag.
        holder.item.setDividerVisible(isLastChild(groupPosition, childPosition));
        holder.item.setSelected(false);

        // 全省条目，例如: "浙江省"
        if (hasExtraRow(groupPosition)) {
            if (isExtraRow(groupPosition, childPosition)) {
                // A new OfflineMapCity is built on each bind, carrying the province's current
                // size, progress and state.
                city = provinceToCity(provinces.get(groupPosition));
                holder.item.setSelected(true);
            } else {
                // The whole-province row occupies child 0, so cities shift by one: child 3 reads
                // cityList index 2.
                city = provinces.get(groupPosition).getCityList().get(childPosition - 1);
            }
        } else {
            //例如 ：杭州、宁波、温州
            city = provinces.get(groupPosition).getCityList().get(childPosition);
        }
        holder.item.bind(city);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Called only if this adapter is registered as the list's collapse listener; it is the
        // sole place flags turn false.
        expanded[groupPosition] = false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        expanded[groupPosition] = true;

    }

    /**
     * The view must be a child row produced by getChildView, because its tag is cast to
     * ChildViewHolder.
     */
    public void bindCity(OfflineMapCity state, View view) {
        ChildViewHolder holder = (ChildViewHolder) view.getTag();
        holder.item.bind(state);
    }

    public final class ChildViewHolder {
        public OfflineMapCityItemView item;
    }

    private boolean isExtraRow(int groupPosition, int childPosition) {
        return hasExtraRow(groupPosition) && childPosition == 0;
    }

    private boolean hasExtraRow(int groupPosotion) {
        // Groups 0 and 1 have no whole-province row; every later group does.
        return groupPosotion > 1;
    }

    /**
     * True only for the last city of groups 0 and 1; groups with an extra row never report a last
     * child, so every one of their rows keeps its divider.
     */
    private boolean isLastChild(int groupPosition, int childPosition) {
        return !hasExtraRow(groupPosition)
                && provinces.get(groupPosition).getCityList().size() - 1 == childPosition;
    }


    /**
     * {@link OfflineMapProvince} 对象转换为{@link OfflineMapCity}对象
     */
    public OfflineMapCity provinceToCity(OfflineMapProvince province) {
        // Copies name, size, completion, state and URL so the item view can display and act on the
        // province as a single entry.
        OfflineMapCity city = new OfflineMapCity();
        city.setCity(province.getProvinceName());
        city.setSize(province.getSize());
        city.setCompleteCode(province.getcompleteCode());
        city.setState(province.getState());
        city.setUrl(province.getUrl());
        return city;
    }
}
