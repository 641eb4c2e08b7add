/*
 * Binds a list of MyCollectEntity to rows, reusing recycled views. It maps the type code to a
 * label, formats the collect time and loads the picture from the upload store. The list reference
 * is kept as given, so the owner's additions and removals show after notifyDataSetChanged.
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
import com.melravex.bicycle.entity.person.MyCollectEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

/**
 * The rows of the user's collections (o11_item_collect): the picture, the title, what it is
 * (landmark, activity, bike shop) and when it was collected.
 */
public class MyCollectAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<MyCollectEntity> items;

    public MyCollectAdapter(Context context, ArrayList<MyCollectEntity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public MyCollectEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the collection entity's own id, which listeners receive as the id
        // argument.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Every field, the picture included, is set again below,
        // so nothing from another item stays.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o11_item_collect, parent, false);
        MyCollectEntity item = items.get(position);
        ((TextView) row.findViewById(R.id.o11_collect_title)).setText(item.getBt());
        ((TextView) row.findViewById(R.id.o11_collect_type)).setText(typeName(item.getLx()));
        ((TextView) row.findViewById(R.id.o11_collect_time)).setText(
                DateUtils.formatMillis(item.getSj(), "yyyy-MM-dd HH:mm"));
        ImageView picture = (ImageView) row.findViewById(R.id.o11_collect_picture);
        // With no picture path the bundled default shows. Otherwise the stored path is appended to
        // the upload base URL.
        if (ToastUtil.isEmpty(item.getTp())) {
            picture.setImageResource(R.drawable.default_pic);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + item.getTp(), picture);
        }
        return row;
    }

    /**
     * Codes 3, 5 and 9 match the ones MyCollectItemClickListener opens; any other code gets an
     * empty label.
     */
    private static String typeName(int type) {
        switch (type) {
            case 3:
                return "车辆标记";
            case 5:
                return "骑行活动";
            case 9:
                return "骑行商店";
            default:
                return "";
        }
    }
}
