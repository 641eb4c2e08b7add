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
 * The rows of the older cycling-activity list (o12_item_activity): the route picture, the title,
 * when it starts, where the riders meet and how many have signed up (of how many it takes). An
 * item is the activity; its id is the activity's.
 */
public class ActivityAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<CyclingActivityEntity> activities;

    public ActivityAdapter(Context context, ArrayList<CyclingActivityEntity> activities) {
        this.context = context;
        this.activities = activities;
    }

    public void setData(ArrayList<CyclingActivityEntity> activities) {
        this.activities = activities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o12_item_activity, parent, false);
        CyclingActivityEntity activity = getItem(position);
        ((TextView) view.findViewById(R.id.o12_activity_title)).setText(activity.getBt());
        ((TextView) view.findViewById(R.id.o12_activity_time)).setText(activity.getKssj());
        ((TextView) view.findViewById(R.id.o12_activity_place)).setText(activity.getJhdd());
        String limit = activity.getXzrs() == 0 ? "不限" : String.valueOf(activity.getXzrs());
        ((TextView) view.findViewById(R.id.o12_activity_count)).setText("已报名：" + activity.getBmrs() + "/" + limit);
        ImageView picture = (ImageView) view.findViewById(R.id.o12_activity_picture);
        if (ToastUtil.isEmpty(activity.getXljt())) {
            picture.setImageResource(R.drawable.activity_title_pic);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + activity.getXljt(), picture);
        }
        return view;
    }
}
