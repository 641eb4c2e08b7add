/*
 * Shows the list it was last given, held by reference rather than copied, and binds each activity
 * into a recycled or newly inflated row. setData swaps the list and redraws it. An empty end time,
 * no sign-up limit, or no route picture each change what a row shows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.activity.CyclingActivityEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

/**
 * The rows of a list of cycling activities (o11_item_activity): the route's picture, the title,
 * the time, the meeting place and how many have signed up (of how many may). The item id is the
 * activity's id.
 */
public class ActivityListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null, and stays shared with the caller. Changes the caller makes to it show once
     * notifyDataSetChanged runs, as setData does.
     */
    private ArrayList<CyclingActivityEntity> activities;

    public ActivityListAdapter(Context context, ArrayList<CyclingActivityEntity> activities) {
        this.context = context;
        this.activities = activities;
    }

    public void setData(ArrayList<CyclingActivityEntity> activities) {
        this.activities = activities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be made before any data arrives.
        return activities == null ? 0 : activities.size();
    }

    @Override
    public CyclingActivityEntity getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return activities.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o11_item_activity, parent, false);
        // The time shows only the start when getJssj is empty, otherwise "start 至 end". The count
        // shows a limit only when getXzrs is above zero. For example, 3 signed up of 20 gives "已报名
        // 3/20", while 3 with a limit of 0 gives "已报名 3".
        CyclingActivityEntity activity = activities.get(position);
        ((TextView) row.findViewById(R.id.o11_activity_title)).setText(activity.getBt());
        ((TextView) row.findViewById(R.id.o11_activity_time)).setText(
                "时间：" + activity.getKssj() + (ToastUtil.isEmpty(activity.getJssj()) ? "" : " 至 " + activity.getJssj()));
        ((TextView) row.findViewById(R.id.o11_activity_place)).setText("集合地点：" + activity.getJhdd());
        ((TextView) row.findViewById(R.id.o11_activity_count)).setText(activity.getXzrs() > 0
                ? "已报名 " + activity.getBmrs() + "/" + activity.getXzrs() : "已报名 " + activity.getBmrs());
        ImageView picture = (ImageView) row.findViewById(R.id.o11_activity_picture);
        // Both branches set the picture, so a recycled row never keeps the previous activity's
        // route image.
        if (ToastUtil.isEmpty(activity.getXljt())) {
            picture.setImageResource(R.drawable.default_pic);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + activity.getXljt(), picture);
        }
        return row;
    }
}
