/*
 * Renders user rows with avatar, nickname, city and follow state, and lets the user follow,
 * unfollow, open a profile, or start a chat from each row. mode selects the owning screen: in mode
 * 1 requests are tagged for RelationListFragment and filtered positions are handled, while any
 * other mode tags requests for AddFriendFragment. Unfollowing goes through a confirm dialog, and
 * both follow and unfollow report the changed row to the host via OnRelationChangedListener, which
 * must be set before any follow icon is clicked. A nickname-prefix filter swaps items for a list
 * built from a one-time snapshot and leaves out users recorded in removedIds.
 */
package com.melravex.bicycle.view.person.friend.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.friend.FriendListBean;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.BaseListAdapter;
import com.melravex.bicycle.view.chat.fragment.ChatFragment;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.person.friend.AddFriendFragment;
import com.melravex.bicycle.view.person.relation.RelationListFragment;
import com.melravex.bicycle.view.person.setting.CityCodeDatabase;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseListAdapter<FriendListBean.Result> implements Filterable {
    /**
     * Snapshot of items taken on the first filter run. Every later filter run works from it, so
     * rows added to items after that moment never appear in filtered results.
     */
    private ArrayList<FriendListBean.Result> originalList;//要匹配的数据
    /**
     * Guards the creation and copying of originalList inside the filter.
     */
    private final Object lock = new Object();
    /**
     * The single filter instance, created lazily in getFilter.
     */
    private FriendFilter position;
    private MainActivity activity;
    /**
     * 1 is used for the relation list screen, and AddFriendFragment passes 2. The value selects
     * the task tag, the filterPos handling, and the early redraw in showCancelDialog.
     */
    private int mode;
    /**
     * User ids unfollowed from a filtered row. Both filter paths drop these users, so re-running
     * the filter does not bring them back.
     */
    private List<Integer> removedIds = new ArrayList<>();

    /**
     * Rows currently shown. It starts as the caller's list object and is replaced by each
     * publishResults with the filtered list.
     */
    private List<FriendListBean.Result> items;
    private RoundedBitmapTransform transform;

    public FriendListAdapter(Context context, List<FriendListBean.Result> list, int mode) {
        super(context, list);
        this.items = list;
        activity = (MainActivity) context;
        this.mode = mode;
        this.transform = new RoundedBitmapTransform(context, 4);
    }

    @Override
    public int getCount() {
        // An empty list counts as one row so that getViewAt can show the placeholder; null gives
        // no rows at all.
        if(items == null) return 0;
        if(items.size() == 0){
            return 1;
        }else {
            return items.size();
        }
    }

    @Override
    protected long getItemIdAt(int position) {
        // The row index doubles as the item id, so ids change whenever rows are removed or the
        // list is filtered.
        return position;
    }
    @Override
    protected View getViewAt(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View v;
        // A recycled placeholder TextView carries no ViewHolder tag, so it is dropped and a real
        // row is inflated instead.
        if(view instanceof TextView){
            view = null;
        }
        if(view == null){
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_friendlist, viewGroup, false);
            holder.avatar = (ImageView) v.findViewById(R.id.firend_item_icon);
            holder.followIcon = (ImageView) v.findViewById(R.id.firend_item_follow);
            holder.locationText = (TextView) v.findViewById(R.id.firend_item_location);
            holder.nameText = (TextView) v.findViewById(R.id.firend_item_name);
            holder.layout = (LinearLayout) v.findViewById(R.id.friend_mian_ll);
            v.setTag(holder);
        }else {
            v = view;
            holder = (ViewHolder) view.getTag();
        }
        // When the list is empty, a new centred placeholder text is returned instead of the row.
        // The inflated row is used only if building that placeholder throws.
        if(items.size() == 0){
            try{
                TextView textView = new TextView(context);
                textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText("没有相关数据");
                return textView;
            }catch (Exception e){
                CrashReporter.reportException(e);
                return v;
            }
        }else {
        holder.nameText.setText(items.get(position).nickname);
        if(items.get(position).cityCode != null){
            // The city name is looked up in the city-code database on every bind of a row.
            holder.locationText.setText(getCityName(items.get(position).cityCode));
        } else {
            holder.locationText.setText("");
        }
        if(items.get(position).headPhoto != null){
            // headPhoto is a path appended to the upload base URL and drawn with the rounded
            // transform. A null headPhoto shows the bundled default head.
            ImageLoader.loadImage(context, AppConstants.TFS_UPLOAD_URL + items.get(position).headPhoto, transform, holder.avatar);
        } else {
            ImageLoader.loadResource(context, R.drawable.ic_default_head, holder.avatar);
        }
        // 1 shows the followed icon, 0 the follow icon, and any other value the mutual-follow
        // icon. FollowClickListener uses the same three-way split.
        if (items.get(position).relation == 1) {
            holder.followIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_followed));
        } else if (items.get(position).relation == 0) {
            holder.followIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_follow));
        }else{
            holder.followIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_followeachother));
        }
        // Listeners are recreated on every bind so that they capture this row's current position
        // rather than the one the recycled view held before.
        holder.followIcon.setOnClickListener(new FollowClickListener(position));
        holder.avatar.setOnClickListener(new ItemClickListener(position, 0));
        holder.layout.setOnClickListener(new ItemClickListener(position, 1));
        return v;
        }
    }
    private class ViewHolder {
        private ImageView avatar;
        private TextView nameText;
        private TextView locationText;
        private ImageView followIcon;
        private LinearLayout layout;

    }

    private class FollowClickListener implements View.OnClickListener {
        private int position;

        public FollowClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            TaskEntity task;
            // In mode 1, a row that came from a filtered list (filterPos not -1) passes both its
            // originalList index and its items index, so the dialog can remove it. Otherwise the
            // items index goes in as filterPos with -1 as position, and nothing is removed.
            if (mode == 1) {
                if (items.get(position).relation == 1) {
                    //判断过滤出来是否有数据，如果没有就从原list直接取消
                    if (items.get(position).filterPos != -1) {
                        showCancelDialog(items.get(position).userId, items.get(position).filterPos, position);
                    } else {
                        showCancelDialog(items.get(position).userId, position, -1);
                    }
                } else if (items.get(position).relation == 0) {
                    //关注
                    String url = AppConstants.SERVER_URL + "/app/social/addAttention/" + items.get(position).userId + ".do";
                    task = new TaskEntity(url, RelationListFragment.class.getName(), "", "addAttention");
                    task.setHttpType(1);
                    activity.sendTask(task);
                    listener.onRelationChanged(position);
                } else {
                    //判断过滤出来是否有数据，如果没有就从原list直接取消
                    if (items.get(position).filterPos != -1) {
                        showCancelDialog(items.get(position).userId, items.get(position).filterPos, position);
                    } else {
                        showCancelDialog(items.get(position).userId, position, -1);
                    }
                }
            } else {
                // Other modes never pass a removal position, so unfollowing only reports the items
                // index to the listener.
                if (items.get(position).relation == 1) {
                    showCancelDialog(items.get(position).userId, position, -1);
                } else if (items.get(position).relation == 0) {
                    String url = AppConstants.SERVER_URL + "/app/social/addAttention/" + items.get(position).userId + ".do";
                    task = new TaskEntity(url, AddFriendFragment.class.getName(), "", "addAttention");
                    task.setHttpType(1);
                    activity.sendTask(task);
                    listener.onRelationChanged(position);
                } else {
                    showCancelDialog(items.get(position).userId, position, -1);
                }
            }
        }
    }

    /**
     * filterPos is the index given to the listener; position is the items index to remove, or -1
     * to keep the row. Nothing is sent until the confirm button is pressed.
     */
    private void showCancelDialog(final int userId, final int filterPos, final int position) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.setup("取消关注", "您需要取消关注吗？", "确认");
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskEntity task = new TaskEntity();
                String url = AppConstants.SERVER_URL + "/app/social/cancelAttention/" + userId + ".do";
                if (mode == 1) {
                    task.setUrl(url);
                    task.setTag(RelationListFragment.class.getName());
                    task.setType("cancelAttention");
                } else {
                    task.setUrl(url);
                    task.setTag(AddFriendFragment.class.getName());
                    task.setType("cancelAttention");
                }
                // In mode 2 this redraw runs before the request is sent and before the listener
                // flips the relation. The fragment redraws again when the cancelAttention reply
                // arrives.
                if (mode == 2) {
                    notifyDataSetChanged();
                }
                task.setHttpType(1);
                activity.sendTask(task);
                dialog.dismiss();
                //记录已取消关注的用户，并从当前列表移除
                if (position != -1) {
                    // The id is recorded before the row is removed, so later filter runs keep this
                    // user out.
                    removedIds.add(items.get(position).userId);
                    removeItem(position);
                }
                listener.onRelationChanged(filterPos);
            }
        });
    }

    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private int clickType;

        public ItemClickListener(int position, int clickType) {
            this.position = position;
            this.clickType = clickType;
        }

        @Override
        public void onClick(View v) {
            // clickType 0 (the avatar) opens the profile screen with an int "accId". clickType 1
            // (the row layout) opens the chat screen with a prefixed string "userId" and chatType
            // 1.
            if (clickType == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("accId", items.get(position).userId);
                activity.navigateTo(PersonalCommunityFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (clickType == 1){
                Bundle bundle = new Bundle();
                bundle.putString("userId", "yunqi_"+items.get(position).userId);
                bundle.putInt("chatType", 1);
                activity.navigateTo(ChatFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }
    @Override
    public Filter getFilter() {
        if(position == null){
            position = new FriendFilter();
        }
        return position;
    }
    class FriendFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Under Android's Filter, this method runs on a worker thread while publishResults
            // runs on the UI thread.
            if (originalList == null) {
                synchronized (lock) {
                    originalList = new ArrayList<>(items);
                }
            }
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<FriendListBean.Result> newValues = new ArrayList<>(originalList);
                    //过滤到已取消的再添加到原list就会造成再过滤又会出现，所以最后添加的都要过滤到之前被取消的
                    for(int i=0;i<newValues.size();i++) {
                        for(int j=0;j<removedIds.size();j++) {
                            if(newValues.get(i).userId == removedIds.get(j)) {
                                newValues.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
            } else {
                // For a non-empty prefix, nicknames are matched case-insensitively with
                // startsWith. Each match stores its originalList index in filterPos; for example,
                // "al" matching "Alice" at index 4 sets filterPos to 4.
                String prefixString = prefix.toString().toLowerCase();
                final ArrayList<FriendListBean.Result> values = originalList;
                final int count = values.size();
                final ArrayList<FriendListBean.Result> newValues = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    final FriendListBean.Result value = values.get(i);
                    final String nickName = value.nickname.toLowerCase();
                    //匹配开头
                    if (nickName.startsWith(prefixString) && !removedIds.contains(value.userId)) {
                        value.setFilterPos(i);
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            items = (List<FriendListBean.Result>) results.values;
            // With zero matches the data set is invalidated. getCount then reports 1 and the
            // placeholder row shows.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
    /**
     * Removes from whatever list items currently refers to: the filtered copy after a filter run,
     * otherwise the caller's list.
     */
    private void removeItem(int position) {
        items.remove(position);
    }

    private String getCityName(String s_cityCode){
        String s_cityName = "";
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db_cityCode = CityCodeDatabase.openCityCodeDatabase(context);
        String sql_cityCode = "select city from map where code=?";
        if (db_cityCode != null) {
            // Each matching row overwrites the result, so the last row's city wins. No matching
            // row, or no database, gives "". The cursor and the database are closed on every call.
            Cursor cursor = db_cityCode.rawQuery(sql_cityCode, new String[]{s_cityCode.toString()});
            while (cursor.moveToNext()) {
                s_cityName = cursor.getString(0);
            }
            cursor.close();
            db_cityCode.close();
        }
        return s_cityName;
    }

    //取消关注位置变化
    private OnRelationChangedListener listener;

    public void setOnRelationChangedListener(OnRelationChangedListener listener) {
        this.listener = listener;
    }

    public interface OnRelationChangedListener {
        /**
         * position is the index the host should update: either an items index or the originalList
         * index passed as filterPos.
         */
        void onRelationChanged(int position);
    }
}
