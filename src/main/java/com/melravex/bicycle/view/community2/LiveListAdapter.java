package com.melravex.bicycle.view.community2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.live.LiveListBean;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.BaseListAdapter;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;

import java.util.List;

/**
 * 直播列表：封面、标题、主播、状态、开始时间和互动数。
 */
public class LiveListAdapter extends BaseListAdapter<LiveListBean.Result> {

    private RoundedBitmapTransform roundTransform;

    public LiveListAdapter(MainActivity activity, List<LiveListBean.Result> lives) {
        super(activity, lives);
        roundTransform = new RoundedBitmapTransform(activity, 4);
    }

    @Override
    protected long getItemIdAt(int position) {
        return position;
    }

    @Override
    protected View getViewAt(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.a5_live_list_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) view.findViewById(R.id.iv_liveItem_cover);
            holder.title = (TextView) view.findViewById(R.id.tv_liveItem_title);
            holder.head = (ImageView) view.findViewById(R.id.iv_liveItem_head);
            holder.nickname = (TextView) view.findViewById(R.id.tv_liveItem_nickname);
            holder.status = (TextView) view.findViewById(R.id.tv_liveItem_status);
            holder.time = (TextView) view.findViewById(R.id.tv_liveItem_time);
            holder.interact = (TextView) view.findViewById(R.id.tv_liveItem_interact);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LiveListBean.Result live = getItem(position);
        holder.title.setText(live.title);
        ImageLoader.display(context, AppConstants.TFS_UPLOAD_URL + live.imgUrl, holder.cover);
        if (live.creator != null) {
            holder.nickname.setText(live.creator.nickname);
            ImageLoader.display(context, AppConstants.TFS_UPLOAD_URL + live.creator.photoUrl, roundTransform, holder.head);
        } else {
            holder.nickname.setText("");
            holder.head.setImageDrawable(null);
        }
        holder.status.setText(getStatusText(live));
        holder.time.setText(DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, live.startTime));
        holder.interact.setText("互动 " + live.interactNum);
        return view;
    }

    // Status 1 paused, 2 closed; otherwise the times tell not started, running or over
    private String getStatusText(LiveListBean.Result live) {
        long now = System.currentTimeMillis();
        if (live.status == 2 || (live.endTime > 0 && live.endTime < now)) {
            return context.getString(R.string.status_stop);
        }
        if (live.status == 1) {
            return context.getString(R.string.satus_pause);
        }
        if (live.startTime > now) {
            return context.getString(R.string.status_unstart);
        }
        return context.getString(R.string.status_doing);
    }

    private class ViewHolder {
        private ImageView cover, head;
        private TextView title, nickname, status, time, interact;
    }
}
