/*
 * Keeps its own list of messages, grows it page by page through addItems, and binds each message
 * into a recycled or newly inflated o10_item_act_msg row. Both times are formatted to the minute
 * by DateUtils, and the avatar comes from the upload server or falls back to a default picture.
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
import com.melravex.bicycle.entity.message.ActMsgEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;

import java.util.ArrayList;

/**
 * The rows of the older activity-message list: the activity, who the reminder is from, when the
 * activity starts and when the reminder came. A row's id is the activity's.
 */
public class ActMsgAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list object is not kept. The constructor and addItems copy its entries into
     * this list, so the caller's later changes to its own list don't reach the rows.
     */
    private final ArrayList<ActMsgEntity> messages = new ArrayList<ActMsgEntity>();

    public ActMsgAdapter(Context context, ArrayList<ActMsgEntity> messages) {
        this.context = context;
        // A null list starts the adapter with no rows instead of failing.
        if (messages != null) {
            this.messages.addAll(messages);
        }
    }

    /** Adds the next page of messages to the rows. */
    public void addItems(ArrayList<ActMsgEntity> page) {
        // page must not be null, since addAll throws NullPointerException on null. An empty page
        // only redraws the list.
        messages.addAll(page);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ActMsgEntity getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getHdid();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled row when the list offers one. Inflating with the parent but without
        // attaching sizes the row by the list's layout params.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.o10_item_act_msg, parent, false);
        }
        ActMsgEntity message = getItem(position);
        ((TextView) view.findViewById(R.id.o10_actMsg_name)).setText(message.getHdmc());
        ((TextView) view.findViewById(R.id.o10_actMsg_from)).setText(message.getLdnc());
        ((TextView) view.findViewById(R.id.o10_actMsg_start)).setText(
                "开始时间：" + DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, message.getKssj()));
        ((TextView) view.findViewById(R.id.o10_actMsg_time)).setText(
                DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, message.getSj()));
        ImageView head = (ImageView) view.findViewById(R.id.o10_actMsg_head);
        // Both branches set the picture, so a recycled row does not keep the previous message's
        // avatar.
        if (message.getTx() == null || message.getTx().isEmpty()) {
            head.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + message.getTx(), head);
        }
        return view;
    }
}
