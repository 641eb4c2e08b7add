/*
 * Loads one relation list in a single request and shows it through FriendListAdapter, filtered
 * live by the text box. onLoad reads the type, wires the views and calls requestRelations.
 * onTaskEvent refills the shared relations list and calls showList, which builds a fresh adapter
 * over it and applies any filter text already typed. Follow changes made in a row are sent by the
 * adapter and copied into the list by the listener that showList sets.
 */
package com.melravex.bicycle.view.person.relation;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.friend.FriendListBean;
import com.melravex.bicycle.model.span.SimpleTextWatcher;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.person.friend.adapter.FriendListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注 / 我的粉丝 / 我的好友：by the "type" argument, 1 follows, 0 fans, 2 friends. The whole
 * list is loaded at once and filtered by nickname as typed; each row can be followed or
 * unfollowed, its photo opens the user's page and the row a chat with the user.
 */
public class RelationListFragment extends BaseFragment {

    private MainActivity activity;
    /**
     * Read once from the arguments; without arguments it stays 0, the fans list. It is also the
     * path segment of the request URL.
     */
    private int type;
    private EditText filterEdit;
    private ListView listView;
    private FriendListAdapter adapter;
    /** The adapter shows this list until a filter runs. */
    private List<FriendListBean.Result> relations = new ArrayList<FriendListBean.Result>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a5_ft_relation_list, container, false);
    }

    @Override
    public void onLoad() {
        try {
            activity = (MainActivity) getActivity();
            if (getArguments() != null) {
                type = getArguments().getInt("type");
            }
            View view = getView();
            TextView titleView = (TextView) view.findViewById(R.id.tv_relation_title);
            // Any type other than 1 or 0 gets the friends title.
            titleView.setText(type == 1 ? "我的关注" : type == 0 ? "我的粉丝" : "我的好友");
            view.findViewById(R.id.iv_relation_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBack(RelationListFragment.this, null, R.anim.slide_out_right);
                }
            });
            listView = (ListView) view.findViewById(R.id.lv_relation_list);
            filterEdit = (EditText) view.findViewById(R.id.et_relation_filter);
            filterEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Typing before the first load ends finds no adapter; showList applies the
                    // text later.
                    if (adapter != null) {
                        adapter.getFilter().filter(editable.toString().trim());
                    }
                }
            });
            requestRelations();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void requestRelations() {
        String url = AppConstants.SERVER_URL + "/app/social/findRelations/" + type + ".do";
        TaskEntity task = new TaskEntity(url, getFragmentTag(), null, "relationList");
        task.setHttpType(1);
        // The answer comes back through onTaskEvent under the type relationList.
        activity.loadWithDialog(task, getResources().getString(R.string.loadingData));
    }

    @Override
    public void onTaskEvent(String taskType, TaskEntity task) {
        try {
            String result = task.getResult();
            if ("relationList".equals(taskType)) {
                // On failure the list and adapter are left as they were.
                if (ResultUtil.isSuccess(activity, result, getResources().getString(R.string.loadError))) {
                    FriendListBean bean = JsonUtils.fromJsonClass(result, FriendListBean.class);
                    // The same list object is cleared and refilled, so the listener's index
                    // lookups read the current data.
                    relations.clear();
                    if (bean.result != null) {
                        relations.addAll(bean.result);
                        // The chat screens show these users by name
                        ToastUtil.saveFriendsToIm(bean.result);
                    }
                    showList();
                }
            } else if ("addAttention".equals(taskType)) {
                // Follow and unfollow answers only show a toast on failure; the list is not
                // reloaded.
                ResultUtil.isSuccess(activity, result, "关注失败,请稍后重试！");
            } else if ("cancelAttention".equals(taskType)) {
                ResultUtil.isSuccess(activity, result, "取消关注失败,请稍后重试！");
            }
        } catch (Exception e) {
            ToastUtil.show(activity, getResources().getString(R.string.loadError));
            CrashReporter.reportException(e);
        }
    }

    // A new adapter per load, so its filter starts from the new list
    private void showList() {
        adapter = new FriendListAdapter(activity, relations, 1);
        adapter.setOnRelationChangedListener(new FriendListAdapter.OnRelationChangedListener() {
            @Override
            public void onRelationChanged(int position) {
                // An index outside the list is ignored.
                if (position < 0 || position >= relations.size()) {
                    return;
                }
                // The adapter has sent the follow or unfollow. Following back a fan or a former
                // friend makes a mutual follow; unfollowing leaves no follow of mine.
                FriendListBean.Result user = relations.get(position);
                // Example: on the follows list (type 1) a relation of 0 becomes 1; on the fans
                // list (type 0) or the friends list it becomes 2; any non-zero relation becomes 0.
                user.relation = user.relation == 0 ? (type == 1 ? 1 : 2) : 0;
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        String filter = filterEdit.getText().toString().trim();
        // A new adapter starts unfiltered, so text typed before this load is applied again.
        if (filter.length() > 0) {
            adapter.getFilter().filter(filter);
        }
    }
}
