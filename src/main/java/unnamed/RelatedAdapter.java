/*
 * Binds each RelatedEntity of the list it holds to a row, reusing the row the list view passes
 * back when there is one. setData replaces the whole list and asks the list view to redraw.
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
import com.melravex.bicycle.entity.record.RelatedEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

/**
 * The rows of the older "related to me" list (o12_item_comment): who did it, their picture, when,
 * and what they did to which of the user's things.
 */
public class RelatedAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<RelatedEntity> items;

    public RelatedAdapter(Context context, ArrayList<RelatedEntity> items) {
        this.context = context;
        this.items = items;
    }

    public void setData(ArrayList<RelatedEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and getItem is not
        // reached.
        return items == null ? 0 : items.size();
    }

    @Override
    public RelatedEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entity's own getId value, not its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row still shows its last item, which is why every field below is set again for
        // each call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o12_item_comment, parent, false);
        RelatedEntity item = getItem(position);
        ((TextView) view.findViewById(R.id.o12_comment_name)).setText(item.getNc());
        ((TextView) view.findViewById(R.id.o12_comment_time)).setText(
                DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, item.getSj()));
        ((TextView) view.findViewById(R.id.o12_comment_content)).setText(item.getNr() + "「" + item.getBt() + "」");
        ImageView head = (ImageView) view.findViewById(R.id.o12_comment_head);
        // An empty tx resets the picture to the default head, so a reused row never keeps the
        // previous rider's picture; otherwise the picture is loaded from TFS_UPLOAD_URL followed
        // by tx.
        if (ToastUtil.isEmpty(item.getTx())) {
            head.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + item.getTx(), head);
        }
        return view;
    }
}
