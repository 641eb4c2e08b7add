/*
 * Lets the user search other users by keyword and follow or unfollow them from the result list.
 * Pressing confirm sends a "SearchFriend" request for page 0. Reaching the list footer sends
 * "SearchFriendMore" requests for the pages after it. Every reply comes back through onTaskEvent,
 * which branches on the task type string. The friends list is shared with a FriendListAdapter
 * built in mode 2, whose follow clicks call back here to flip a row's relation value, and found
 * users are also written to the local IMUserDao store. onLoad must have run before any click or
 * reply, because it sets activity, friends and the views.
 */
package com.melravex.bicycle.view.person.friend;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.database.IMUserDao;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.chat.IMUser;
import com.melravex.bicycle.entity.person.friend.FriendListBean;
import com.melravex.bicycle.model.span.SimpleTextWatcher;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.custom.refresh.PullToRefreshBase;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.person.friend.adapter.FriendListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友
 */
public class AddFriendFragment extends BaseFragment {
    /**
     * Host activity, set in onLoad. Requests go out through its sendTask or loadWithDialog, tagged
     * with getFragmentTag(), and their replies arrive in onTaskEvent.
     */
    private MainActivity activity;

    private TextView tvBack;
    private EditText etSearch;
    private TextView btnConfirm;
    private PullToRefreshListView refreshListView;
    private ListView listView;

    private FriendListAdapter adapter;
    /**
     * Last parsed reply. The background store thread started for a search reply iterates this
     * field's result list.
     */
    private FriendListBean friendList;
    /**
     * Rows shown by the adapter. Each successful search clears and refills it, load-more appends
     * to it, and the relation callback mutates its entries in place.
     */
    private List<FriendListBean.Result> friends;
    /**
     * Created in onActivityCreated rather than onLoad. The search and findUser replies write users
     * through it.
     */
    private IMUserDao imUserStore;

    /**
     * Footer that drives paging. Its onLoadMore is defined in bindViews, and the reply branches
     * below switch its state and text.
     */
    private LoadMoreFooter loadMoreHelper;
    /**
     * Reset to false on every non-null reply before any type branch is checked.
     */
    private boolean loading;
    /**
     * Page number for load-more URLs. searchFriends resets it to 0, and loadMoreFriends increments
     * it before building the URL, so after a search the first load-more asks for page 1 and the
     * next one for page 2.
     */
    private int pageIndex = 0;
    private View contentView;


    String emptyHint = null;
    /**
     * This holds the trimmed search text and is updated on every edit. The search request reads
     * its current value; load-more uses the keyword of the last search.
     */
    private String keyword;
    /**
     * Set only when a search is actually sent with a non-empty keyword, so text typed after that
     * search does not change which keyword the next pages use.
     */
    private String searchedKeyword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up later in onLoad through getView().
        return inflater.inflate(R.layout.ft_person_list, container, false);
    }

    @Override
    public void onLoad() {
        // The cast requires a MainActivity host. friends is created before bindViews because the
        // footer callback and the click listeners read it.
        activity = (MainActivity) getActivity();
        friends = new ArrayList<FriendListBean.Result>();
        bindViews(getView());
        bindListeners();
    }
    //根据userId获取用户详情
    private void loadUserById(int userId){
        // Requests one user's details by id. The reply arrives as type "findUser" and is stored
        // locally by onTaskEvent.
        String url = AppConstants.SERVER_URL + "/app/social/findUser/" + userId + ".do";
        TaskEntity task = new TaskEntity(url, this.getFragmentTag(), null, "findUser");
        task.setHttpType(1);
        activity.sendTask(task);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imUserStore = new IMUserDao(getActivity());
    }

    @Override
    public void onTaskEvent(String type, TaskEntity task) {
        // The outer try sends any exception from the branches below to CrashReporter, so it does
        // not propagate to the caller of onTaskEvent.
        try {
        //网络异常
        if(task == null){
            ToastUtil.showShortToast(activity, "服务器似乎迷路了····");
            loadMoreHelper.setLoadingState(false, activity.getResources().getString(R.string.loadError));
            return;
        }
        final String json = task.getResult();
        loading = false;
        // A literal "404" body is handled exactly like a failed request.
        if(json.equals("404")){
            ToastUtil.showShortToast(activity, "服务器似乎迷路了····");
            loadMoreHelper.setLoadingState(false, activity.getResources().getString(R.string.loadError));
            return;
        }
        //搜索好友
        if(!loading && "SearchFriend".equals(type) && ResultUtil.isSuccess(activity, json, null)){
            friendList = JsonUtils.fromJsonClass(json, FriendListBean.class);
            if(friendList.result != null){
                if(friendList.result.size() != 0){
                    if (friends != null) {
                        friends.clear();
                    }
                    // Writes each found user to the local user table on a separate thread. When
                    // insert throws, the same user is written with update instead.
                    new Thread(){
                        @Override
                        public void run() {
                            for (FriendListBean.Result res : friendList.result) {
                                IMUser user = new IMUser();
                                user.setUserId(res.userId);
                                user.setCityCode(res.cityCode);
                                user.setHeadPhoto(res.headPhoto);
                                user.setNickname(res.nickname);
                                try {
                                    imUserStore.insert(user);
                                } catch (Exception e){
                                    imUserStore.update(user);
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                    }.start();
                    friends.addAll(friendList.result);
                    // A new mode-2 adapter is made for each search, and it receives the friends
                    // list object itself. Later friends.addAll calls therefore appear after a
                    // notifyDataSetChanged.
                    adapter = new FriendListAdapter(getActivity(), friends, 2);
                    adapter.setOnRelationChangedListener(new FriendListAdapter.OnRelationChangedListener() {
                        @Override
                        public void onRelationChanged(int position) {
                            // Flips the row's relation. A value of 0 (follow icon) becomes 1 and
                            // redraws at once. A value of 1, or any other value, becomes 0, and
                            // that redraw waits for the cancelAttention reply, which calls
                            // notifyDataSetChanged below.
                            if(friends.get(position).relation == 0){
                                friends.get(position).relation = 1;
                                adapter.notifyDataSetChanged();
                            }
                            else if(friends.get(position).relation == 1){
                                friends.get(position).relation = 0;
                            }
                            else {
                                friends.get(position).relation = 0;
                            }
                        }
                    });
                    listView.setAdapter(adapter);
                    loadMoreHelper.setLoadingState(false, getResources().getString(R.string.loadMore));
                }else{
                    ToastUtil.showShortToast(activity, "未查到此用户");
                    loadMoreHelper.hideFooter();
                }
            }else{
                ToastUtil.showShortToast(activity, "未查到此用户");
                loadMoreHelper.hideFooter();
            }
        }else if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        //关注
        if(type.equals("addAttention") && ResultUtil.isSuccess(activity, json, null)){
            adapter.notifyDataSetChanged();
        }
        //取消关注
        else if(type.equals("cancelAttention") && ResultUtil.isSuccess(activity, json, null)){
            adapter.notifyDataSetChanged();
        }
        //加载更多
        if("SearchFriendMore".equals(type) && ResultUtil.isSuccess(activity, json, getResources().getString(R.string.loadError))){
            friendList = JsonUtils.fromJsonClass(json, FriendListBean.class);
            if(friendList.result != null){
                if(friendList.result.size() != 0){
                    friends.addAll(friendList.result);
                    adapter.notifyDataSetChanged();
                    loadMoreHelper.setLoadingState(false, getResources().getString(R.string.loadMore));
                }else{
                    loadMoreHelper.showEndHint(activity.getResources().getString(R.string.noMoreData));
                }
            }else{
                loadMoreHelper.showEndHint(activity.getResources().getString(R.string.noMoreData));
            }
        }
        //根据userId获取用户详情
        else if(type.equals("findUser") && ResultUtil.isSuccess(activity, json, null)){
            try {
                String str = task.getResult();
                if(TextUtils.isEmpty(str)){
                    return;
                }
                // The body is read again from the task, and its success flag is checked before the
                // "result" object is mapped to an IMUser and inserted. Failures here are reported,
                // not thrown.
                if(JsonUtils.getJsonBoolean(str, "success")){
                    IMUser user = JsonUtils.getJsonObject(str, "result", IMUser.class);
                    imUserStore.insert(user);
                }
            } catch (Exception e){
                CrashReporter.reportException(e);
            }
        }
        } catch (Exception e){
            CrashReporter.reportException(e);
        }
    }

    private void bindViews(View view){
        tvBack = (TextView) view.findViewById(R.id.tv_personList_back);
        etSearch = (EditText) view.findViewById(R.id.et_personList_input);
        btnConfirm = (TextView) view.findViewById(R.id.tv_personList_confirm);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_personList_friends);
        // Pull-to-refresh is disabled, so new pages come only through the footer.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = refreshListView.getRefreshableView();
        loadMoreHelper = new LoadMoreFooter(activity, listView) {
            @Override
            public void onLoadMore() {
                //如果查到数据小于'10'，就不按着加载更多了
                if(friends.size() < 10){
                    loadMoreHelper.hideFooter();
                }else {
                    loadMoreHelper.setLoadingState(true, getResources().getString(R.string.onLoading));
                    loadMoreFriends(searchedKeyword);
                }
            }
        };
    }

    private void bindListeners(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.popBack(AddFriendFragment.this, null, R.anim.slide_out_right);

            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous results before searching so that old rows do not linger.
                // Before the first search the adapter is null and this step is skipped.
                if(friends.size() != 0 && adapter != null){
                    friends.clear();
                    adapter.notifyDataSetChanged();
                }
                // Sends the current trimmed text. The button is visible only while that text is
                // non-blank, and searchFriends also returns early on empty text.
                searchFriends(keyword);

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable){
                keyword = editable.toString().trim();
                if(!ToastUtil.isBlank(keyword)){
                    btnConfirm.setVisibility(View.VISIBLE);
                }else{
                    btnConfirm.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Maps type 1 to the no-such-user text and type 2 to the no-recommended-friends text. Any
     * other type leaves emptyHint unchanged.
     */
    private void setEmptyHint(int type){
        switch (type){
            case 1:
                emptyHint = "不存在此用户";
                break;
            case 2:
                emptyHint = "暂无推荐好友";
                break;
            default:
                break;
        }
    }

    //搜索好友
    private void searchFriends(String keyword){
        // For an empty keyword nothing is sent, and pageIndex and searchedKeyword keep their
        // previous values.
        if(TextUtils.isEmpty(keyword)){
            return;
        }
        pageIndex = 0;
        searchedKeyword = keyword;
        // The first search asks for page 0 with 10 rows, the size of the load-more pages.
        String url = AppConstants.SERVER_URL + "/app/social/findFriends/" + Uri.encode(keyword) + "/0/10.do";
        TaskEntity task = new TaskEntity(url, this.getFragmentTag(), "", "SearchFriend");
        task.setHttpType(1);
        // A search shows a loading-data dialog through loadWithDialog, while load-more uses plain
        // sendTask and shows its progress in the footer.
        activity.loadWithDialog(task, activity.getResources().getString(R.string.loadingData));
    }
    //加载更多
    private void loadMoreFriends(String keyword){
        pageIndex ++;
        String url = AppConstants.SERVER_URL + "/app/social/findFriends/" + Uri.encode(keyword) + "/" + pageIndex + "/10.do";
        TaskEntity task = new TaskEntity(url, this.getFragmentTag(), "", "SearchFriendMore");
        task.setHttpType(1);
        activity.sendTask(task);
    }
}
