/*
 * Binds a user's records to rows and forwards each tap, with the row's position, to one
 * RecordActionListener that can be set or replaced at any time. Listeners are attached anew on
 * every bind, so a recycled row always reports its current position. The listener field is read at
 * tap time, so taps made before it is set do nothing. setData swaps the list and redraws.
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
import com.melravex.bicycle.entity.record.FriendRecordEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

/**
 * The records of a user's page (o11_item_record): what kind of record it is, its words, its
 * first picture, when and where, and its praise and comment counts (the praise mark selected
 * when the user has praised it). The taps on a row go to the record listener.
 */
public class FriendRecordAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Replaced by setData; a null list shows no rows.
     */
    private ArrayList<FriendRecordEntity> records;
    private RecordActionListener listener;

    public FriendRecordAdapter(Context context, ArrayList<FriendRecordEntity> records) {
        this.context = context;
        this.records = records;
    }

    public void setData(ArrayList<FriendRecordEntity> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public void setRecordActionListener(RecordActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public FriendRecordEntity getItem(int position) {
        // Bounds-checked and returns null instead of throwing, unlike getItemId and getView.
        return records == null || position < 0 || position >= records.size() ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's own id, so the id stays tied to the record rather than to its
        // position.
        return records.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o11_item_record, parent, false);
        // Final so the comment-input tap can send this record's id.
        final FriendRecordEntity record = records.get(position);
        ((TextView) row.findViewById(R.id.o11_record_type)).setText(typeName(record.getSjlx()));
        ((TextView) row.findViewById(R.id.o11_record_text)).setText(record.getWz());
        ((TextView) row.findViewById(R.id.o11_record_time)).setText(
                DateUtils.formatMillis(record.getSj(), "yyyy-MM-dd HH:mm"));
        ImageView picture = (ImageView) row.findViewById(R.id.o11_record_picture);
        // The picture is hidden when the list is null or empty or its first entry is blank; only
        // the first picture is ever shown.
        if (record.getTp() == null || record.getTp().isEmpty() || ToastUtil.isEmpty(record.getTp().get(0))) {
            picture.setVisibility(View.GONE);
        } else {
            // Made visible again because a recycled row may have been hidden for an earlier
            // record.
            picture.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + record.getTp().get(0), picture);
        }
        final TextView praise = (TextView) row.findViewById(R.id.o11_record_praise);
        praise.setText(String.valueOf(record.getDzgs()));
        // Selected only when the flag is exactly 1; any other value shows it as not praised.
        praise.setSelected(record.getSfdz() == 1);
        TextView comments = (TextView) row.findViewById(R.id.o11_record_comments);
        comments.setText(String.valueOf(record.getPlgs()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDetailClicked(position);
                }
            }
        });
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The praise view goes along, so the listener can change its count or
                    // selection in place.
                    listener.onPraiseClicked(position, praise);
                }
            }
        });
        // The comment button and the comment count go to different listener methods:
        // onCommentInputClicked with the record id as a string, onCommentClicked with the position
        // only.
        row.findViewById(R.id.o11_record_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentInputClicked(position, String.valueOf(record.getId()));
                }
            }
        });
        comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClicked(position);
                }
            }
        });
        row.findViewById(R.id.o11_record_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClicked(position);
                }
            }
        });
        return row;
    }

    private static String typeName(int type) {
        // Maps a record type to its label. 14 and 15 share one label, and every unlisted type,
        // e.g. 7, falls back to the general one.
        switch (type) {
            case 2:
                return "骑行记录";
            case 3:
                return "车辆标记";
            case 4:
                return "导航路线";
            case 5:
                return "骑行活动";
            case 9:
                return "骑行商店";
            case 14:
            case 15:
                return "直播";
            default:
                return "动态";
        }
    }
}
