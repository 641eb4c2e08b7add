/*
 * Renders one route from a shared list. A swipeable header shows its icon, name and creation date,
 * and below it a non-scrolling list of the route's points appears only while expanded. The
 * header's open click toggles expanded and refreshes the point adapter. Its item click passes the
 * index to ItemClickListener, and its menu click asks for confirmation before deleting. On
 * deletion, DeleteClickListener gets the index, then a request tagged "routeDel" is sent. Both
 * listeners are called without null checks, so they must be set before the user taps, and the
 * context must be a MainActivity.
 */
package com.melravex.bicycle.view.map.route;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.map.route.RouteListBean;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.customView.NoScrollListView;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.person.message.adapter.Coordinate;
import com.melravex.bicycle.view.person.warning.WarningSwipeItemView;

import java.util.List;

public class RouteView extends LinearLayout {
    public List<RouteListBean.Result> routes;
    public int routeIndex;
    /**
     * Read by RoutePointAdapter: getCount returns zero while this is false, which hides the point
     * rows but keeps the header.
     */
    public boolean expanded = false;
    public RoutePointAdapter adapter;
    private Context context;
    private ItemClickListener itemClickListener;
    private DeleteClickListener deleteListener;
    private LinearLayout headerLayout;
    private NoScrollListView listView;
    private MainActivity mainActivity;

    public RouteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0, null);
    }

    /**
     * index selects which route in rs this view shows; the list is stored by reference.
     */
    public RouteView(Context context, int index, List<RouteListBean.Result> rs) {
        this(context, null, 0, index, rs);
    }

    /**
     * initView runs before mainActivity is assigned; it is read only inside click handlers that
     * fire later.
     */
    public RouteView(Context context, AttributeSet attrs, int defStyle, int i, List<RouteListBean.Result> rs) {
        super(context, attrs, defStyle);
        initView(context, i, rs);
        routes = rs;
        mainActivity = (MainActivity) context;
    }

    private void initView(Context context, final int index, final List<RouteListBean.Result> routeList) {
        this.context = context;

        routes = routeList;
        routeIndex = index;

        //header
        final Coordinate c = new Coordinate();
        c.x = R.layout.routell_move;//for background view.
        c.y = 1;//for background view.
        final WarningSwipeItemView swipeItemView = new WarningSwipeItemView(context, index, c);
        swipeItemView.setClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The route id is read from the list when the menu is clicked; the menu closes
                // right after the dialog opens.
                confirmDelete(routeList.get(index).routeId, index);
                swipeItemView.closeMenu();
            }
        });

        swipeItemView.setOpenClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the flag; notifyDataSetChanged then makes the adapter report either zero
                // rows or all points of this route.
                if (expanded) {
                    expanded = false;
                } else {
                    expanded = true;
                }
                adapter.notifyDataSetChanged();
            }
        });

        //item
        swipeItemView.setLlClck(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                itemClickListener.onItemClick(index);
            }
        });

        ImageView imgIcon = (ImageView) swipeItemView.findViewById(R.id.routell_icon);
        // The image address is the upload base URL with the route's imageUrl appended directly.
        ImageLoader.display(context, AppConstants.TFS_UPLOAD_URL + routes.get(index).imageUrl, imgIcon);
        TextView nameText = (TextView) swipeItemView.findViewById(R.id.routell_title);
        nameText.setText(routes.get(index).routeName);

        TextView timeText = (TextView) swipeItemView.findViewById(R.id.routell_time);
        // createTime is read as milliseconds and shown as a year-month-day date only.
        timeText.setText(DateUtils.formatMillisWith(routes.get(index).createTime, "yyyy-MM-dd"));

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout is added to this LinearLayout, and the point list is
        // found inside it.
        View view = inflater.inflate(R.layout.routell, this, true);
        listView = (NoScrollListView) view.findViewById(R.id.route_list);
        // Added as a list header so it stays visible when the point rows collapse to zero.
        listView.addHeaderView(swipeItemView);

        adapter = new RoutePointAdapter(context, routes, index);
        listView.setAdapter(adapter);

    }

    //删除item提示
    private void confirmDelete(final int RouteId, final int index) {
        //提示对话框
        final ConfirmDialog2 dialog = new ConfirmDialog2(mainActivity);
        dialog.show(
                "删除路线",
                "是否确认删除此路线的数据？",
                "删除");
        dialog.getConfirmButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first so the caller can drop the entry locally, then the
                // dialog closes, then the server request is sent.
                deleteListener.onDeleteClick(index);
                dialog.dismiss();
                deleteRoute(RouteId);
                // Logs route id and index joined by "A"; route 12 at index 3, for example, gives
                // "12A3".
                Log.e("qwerID", RouteId + "A" + index);
            }
        });
    }

    private void deleteRoute(int routeId) {
        String url = AppConstants.SERVER_URL + "/app/route/delete/" + routeId + ".do";
        // Addressed to the receiver named after RouteListFragment's class, with the tag that its
        // onTaskEvent handles in the routeDel branch.
        TaskEntity task = new TaskEntity(url, RouteListFragment.class.getName(), "", "routeDel");
        task.setHttpType(1);
        mainActivity.loadTask(task);
    }

    //adapter
    private class RoutePointAdapter extends BaseAdapter {

        private Context context;
        private List<RouteListBean.Result> routes;
        private int index;

        public RoutePointAdapter(Context context, List<RouteListBean.Result> rs, int i) {
            super();
            this.context = context;
            routes = rs;
            index = i;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (expanded) {
                count = routes.get(index).points.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a point object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then reused through the holder stored in the view tag;
            // only the address text is set for each position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.route_item, parent, false);

                holder.icon = (ImageView) convertView.findViewById(R.id.route_item_img);
                holder.content = (TextView) convertView.findViewById(R.id.route_item_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.content.setText(routes.get(index).points.get(position).address);
            return convertView;
        }

    }

    // routePoint
    private class ViewHolder {
        private TextView content;
        private ImageView icon;
    }

    public interface ItemClickListener {
        void onItemClick(int index);
    }

    public interface DeleteClickListener {
        void onDeleteClick(int index);
    }

    public void setDelItemClickListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
