/*
 * Renders each ranking row from the list the fragment passes in, which the adapter reads directly,
 * and posts like requests from a row's icon. getViewAt reuses a ViewHolder stored in the row's tag
 * and shows the rank as position + 1, with the first three in green. It also converts mileage to
 * kilometres, picks the like icon from isLiked and highlights the signed-in user's own row. Each
 * bind attaches a new LikeClickListener for that position, which marks the entry liked and sends
 * an "AddZan" task through the hosting MainActivity; the fragment redraws when that reply
 * succeeds.
 */
package com.melravex.bicycle.view.person.pk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.rank.RankListBean;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.BaseListAdapter;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.person.pk.PkListFragment;

import java.text.DecimalFormat;
import java.util.List;

public class PkRankAdapter extends BaseListAdapter<RankListBean.Result> {

    private Context context;
    /**
     * The constructor casts the context to MainActivity, so the adapter can only be built with
     * that activity; it is used to run like tasks.
     */
    private MainActivity activity;
    private List<RankListBean.Result> rankList;
    /**
     * Built once in the constructor and reused for every avatar load.
     */
    private RoundedBitmapTransform imageOptions;

    public PkRankAdapter(Context context, List<RankListBean.Result> rankList) {
        super(context, rankList);
        this.context = context;
        this.rankList = rankList;
        activity = (MainActivity) context;
        imageOptions = new RoundedBitmapTransform(context, 4);
    }

    @Override
    protected View getViewAt(int position, View v, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A null convertView means a fresh row, so it is inflated and its child views are cached
        // in a ViewHolder tag; recycled rows reuse that tag.
        if (v == null) {
            mViewHolder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.ft_pk_item, parent, false);
            mViewHolder.distanceView = (TextView) v.findViewById(R.id.rank_item_distance);
            mViewHolder.numberView = (TextView) v.findViewById(R.id.rank_item_number);
            mViewHolder.nameView = (TextView) v.findViewById(R.id.rank_item_username);
            mViewHolder.iconView = (ImageView) v.findViewById(R.id.rank_item_usericon);
            mViewHolder.attentionView = (ImageView) v.findViewById(R.id.rank_item_attention);
            mViewHolder.levelView = (ImageView) v.findViewById(R.id.rank_item_lever);
            mViewHolder.itemLayout = (LinearLayout) v.findViewById(R.id.pk_item_ll);
            v.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) v.getTag();
        }
        // 1,2,3名次的成员的序号变成绿色
        if (position == 0 || position == 1 || position == 2) {
            mViewHolder.numberView.setTextColor(context.getResources().getColor(R.color.home_green_font));
        }
        // other num is white
        else {
            mViewHolder.numberView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // Both colour branches above set a value, so a recycled row never keeps the green of an
        // earlier top-three row; the rank shown is 1-based, so position 0 shows 1.
        mViewHolder.numberView.setText(position + 1+"");
        mViewHolder.nameView.setText(rankList.get(position).nickname);
		ImageLoader.displayImage(context, AppConstants.TFS_UPLOAD_URL + rankList.get(position).headPhoto,
				imageOptions, mViewHolder.iconView);

        // 米转公里
        double distance = rankList.get(position).mileage / 1000.0;
        // With the pattern 0.0, a mileage of 12340 becomes 12.34 and shows as 12.3.
        DecimalFormat df = new DecimalFormat("0.0");

        mViewHolder.distanceView.setText(df.format(distance));
        // Set in both branches so a recycled row does not keep another entry's icon; 1 means
        // already liked.
        if (rankList.get(position).isLiked == 1) {
            mViewHolder.attentionView.setImageResource(R.drawable.ic_community_zan);
        } else {
            mViewHolder.attentionView.setImageResource(R.drawable.ic_attention);
        }

        // 自己背景色
        if (rankList.get(position).userId == AccountManager.getInstance().getAccountId()) {
            mViewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.community_rb_bg_checked));
        } else {
            mViewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.pk_transparent));
        }
        // A new listener per bind captures this position, so a click acts on the entry the row
        // currently shows.
        mViewHolder.attentionView.setOnClickListener(new LikeClickListener(mViewHolder, 1, position));
        return v;
    }

    private class ViewHolder {
        private TextView distanceView;
        private TextView numberView;
        private TextView nameView;
        private ImageView iconView;
        private ImageView attentionView;
        private ImageView levelView;
        private LinearLayout itemLayout;
    }

    @Override
    protected long getItemIdAt(int position) {
        // The item id is simply the position, so ids are not stable when the list changes.
        return position;
    }

    private class LikeClickListener implements View.OnClickListener {

        private int type;
        private int position;
        private ViewHolder holder;

        public LikeClickListener(ViewHolder holder, int type, int position) {
            this.type = type;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Only an unliked entry sends a request, and a click on a liked one does nothing;
            // isLiked is set to 1 before the reply, so a second tap cannot send another like, and
            // the icon changes on the next redraw.
            if (rankList.get(position).isLiked == 0) {
                // 点赞
                String url = AppConstants.SERVER_URL + "/app/social/likePK/" + rankList.get(position).userId + ".do";
                rankList.get(position).isLiked = 1;
                // Carries the fragment's class name as its tag and the "AddZan" action that
                // PkListFragment.onTaskEvent checks for.
                TaskEntity mTaskEntity = new TaskEntity(url, PkListFragment.class.getName(), "", "AddZan");
                mTaskEntity.setHttpType(1);
                activity.executeTask(mTaskEntity);

            }
            int likedNum = rankList.get(position).isLiked;

        }
    }
}
