/*
 * Keeps its own list of live items, filled from the constructor's list and extended by addItems,
 * each change followed by a redraw request. getView reuses a recycled row or inflates one, then
 * sets every field on each call, since a recycled row still holds another live's text, colour,
 * visibility and picture.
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
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;

import java.util.ArrayList;

/**
 * The rows of the older live list: each live's name, its rider (not shown in the user's own
 * list), start time, state (in progress, paused, ended) and viewers. A row's id is the live's.
 */
public class LiveListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's items are copied into this list rather than held; a null list starts it empty.
     */
    private final ArrayList<LiveRequest.LiveItem> items = new ArrayList<LiveRequest.LiveItem>();
    /**
     * False until setMyLive is called; true hides the nickname in every row.
     */
    private boolean myLive;

    public LiveListAdapter(Context context, ArrayList<LiveRequest.LiveItem> items) {
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setMyLive(boolean myLive) {
        this.myLive = myLive;
        notifyDataSetChanged();
    }

    /** Adds the next page of lives to the rows. */
    public void addItems(ArrayList<LiveRequest.LiveItem> page) {
        // page must not be null, as ArrayList.addAll throws on null.
        items.addAll(page);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LiveRequest.LiveItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list's click listener reads this id as the live to open.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.o10_item_live, parent, false);
        }
        LiveRequest.LiveItem live = getItem(position);
        ((TextView) view.findViewById(R.id.o10_live_name)).setText(live.getMc());
        TextView nickname = (TextView) view.findViewById(R.id.o10_live_nickname);
        // Visibility is set on every bind, not only to hide, so a recycled row shows the nickname
        // again.
        nickname.setVisibility(myLive ? View.GONE : View.VISIBLE);
        nickname.setText(live.getNc());
        ((TextView) view.findViewById(R.id.o10_live_time)).setText(
                DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, live.getKssj()));
        TextView state = (TextView) view.findViewById(R.id.o10_live_state);
        // A state of 0 shows in progress in green and 2 paused in orange; any other value shows
        // ended in red.
        switch (live.getZt()) {
            case 0:
                state.setText("进行中");
                state.setTextColor(context.getResources().getColor(R.color.green));
                break;
            case 2:
                state.setText("已暂停");
                state.setTextColor(context.getResources().getColor(R.color.orange));
                break;
            default:
                state.setText("已结束");
                state.setTextColor(context.getResources().getColor(R.color.red));
                break;
        }
        ((TextView) view.findViewById(R.id.o10_live_viewers)).setText(live.getGkrc() + "人");
        ImageView head = (ImageView) view.findViewById(R.id.o10_live_head);
        // A null or empty picture name falls back to the default head; otherwise the name is
        // appended to the upload address.
        if (live.getTx() == null || live.getTx().isEmpty()) {
            head.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + live.getTx(), head);
        }
        return view;
    }
}
