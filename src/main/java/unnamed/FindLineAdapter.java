/*
 * Turns a list of lines into rows, reusing recycled row views and filling every field on each
 * bind, so no value from an earlier row survives. A null list shows no rows.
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
import com.melravex.bicycle.entity.navi.FindLineEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

/**
 * The rows of the line list (o11_item_find_line): the line's screenshot, its description, where it
 * starts, its length and when it was shared.
 */
public class FindLineAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<FindLineEntity> lines;

    public FindLineAdapter(Context context, ArrayList<FindLineEntity> lines) {
        this.context = context;
        this.lines = lines;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; the other methods assume the list is not null, which holds
        // because with a count of 0 the list asks for no items.
        return lines == null ? 0 : lines.size();
    }

    @Override
    public FindLineEntity getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return lines.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; every view below is overwritten, so none keeps
        // stale data.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o11_item_find_line, parent, false);
        FindLineEntity line = lines.get(position);
        ((TextView) row.findViewById(R.id.o11_line_title)).setText(line.getWz());
        ((TextView) row.findViewById(R.id.o11_line_start)).setText("起点：" + (line.getKsdd() == null ? "" : line.getKsdd()));
        // The planner saves a line's length in metres, as it sums its segments.
        ((TextView) row.findViewById(R.id.o11_line_distance)).setText(DistanceFormatter.format(line.getJl() / 1000.0) + "km");
        ((TextView) row.findViewById(R.id.o11_line_time)).setText(DateUtils.formatMillis(line.getSj(), "yyyy-MM-dd"));
        ImageView picture = (ImageView) row.findViewById(R.id.o11_line_picture);
        // With no picture the default image is set explicitly, which also clears any image the
        // recycled row carried.
        if (ToastUtil.isEmpty(line.getTp())) {
            picture.setImageResource(R.drawable.default_pic);
        } else {
            // The stored value is a path that is appended to the upload base URL.
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + line.getTp(), picture);
        }
        return row;
    }
}
