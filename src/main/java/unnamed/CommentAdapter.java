/*
 * Turns a list of comment entities into rows, reusing a recycled row when one is passed in. The
 * list can be replaced through setData, which also redraws the list.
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
import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

/**
 * The comments of an older detail screen (o12_item_comment): who wrote it, their picture, when,
 * and the text. An item is the comment.
 */
public class CommentAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<CommentPersonEntity> comments;

    public CommentAdapter(Context context, ArrayList<CommentPersonEntity> comments) {
        this.context = context;
        this.comments = comments;
    }

    public void setData(ArrayList<CommentPersonEntity> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so setData(null) empties the list. getItem and
        // getItemId expect a non-null list and a valid position.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public CommentPersonEntity getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the comment's own id, and item listeners receive it as their id argument.
        return comments.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When no row can be reused, a new one is inflated against parent so it gets layout
        // parameters, but it is not attached, because the list view adds it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o12_item_comment, parent, false);
        CommentPersonEntity comment = getItem(position);
        ((TextView) view.findViewById(R.id.o12_comment_name)).setText(comment.getNc());
        ((TextView) view.findViewById(R.id.o12_comment_time)).setText(
                DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, comment.getSj()));
        TextView content = (TextView) view.findViewById(R.id.o12_comment_content);
        content.setText(comment.getNr());
        // Both branches set visibility because rows are recycled: a row reused from a comment with
        // text must be hidden again when this comment's text is empty.
        content.setVisibility(ToastUtil.isEmpty(comment.getNr()) ? View.GONE : View.VISIBLE);
        ImageView head = (ImageView) view.findViewById(R.id.o12_comment_head);
        // For the same reason the head image is set either way: an empty picture name gets the
        // default head, and otherwise the name appended to TFS_UPLOAD_URL is loaded.
        if (ToastUtil.isEmpty(comment.getTx())) {
            head.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + comment.getTx(), head);
        }
        return view;
    }
}
