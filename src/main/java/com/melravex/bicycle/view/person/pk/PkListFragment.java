/*
 * Shows a paged ranking list of 30 rows per request, which the user can switch between friends and
 * the user's own city. onLoad wires the views and listeners, attaches a PkRankAdapter over the
 * shared rankList, and requests page 0 of the city list. switchType clears that list and restarts
 * at page 0 for the other type, and the footer's load-more asks for page pageIndex of currentType.
 * Each request carries its type name, so onTaskEvent can drop replies for a type no longer shown,
 * append accepted rows and advance pageIndex. Like replies from the adapter arrive under the
 * separate "AddZan" action.
 */
package com.melravex.bicycle.view.person.pk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.rank.RankListBean;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.LoginManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.custom.refresh.PullToRefreshBase;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.person.friend.AddFriendFragment;
import com.melravex.bicycle.view.person.pk.adapter.PkRankAdapter;

import java.util.ArrayList;
import java.util.List;

public class PkListFragment extends BaseFragment {

    private ImageView backButton;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private RadioButton friendRadio, cityRadio;
    private View addFriendView;
    private PkRankAdapter adapter;
    private LoadMoreFooter loadingHelper;
    /**
     * Next page to request for currentType; it is reset to 0 on a type switch and incremented only
     * after a non-empty page is appended.
     */
    private int pageIndex;
    /**
     * Read from the account in onLoad; the city list is requested only when this is neither empty
     * nor the literal text "null".
     */
    private String cityCode;
    /**
     * These two task names serve both as URL path segments and as the actions that onTaskEvent
     * compares against currentType.
     */
    private final String friendsType = "findPKListInFriends";//好友
    private final String cityType = "findPKListInCity";//当前城市
    /**
     * Starts as the city type to match the first request made by onLoad.
     */
    private String currentType = "findPKListInCity";

    /**
     * Owned here and handed to the adapter, which reads this same list object, so clearing or
     * appending here followed by notifyDataSetChanged updates the rows.
     */
    private List<RankListBean.Result> rankList = new ArrayList<RankListBean.Result>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ft_pk, container,
                false);
        return view;
    }

    private void initViews(View v) {
        addFriendView = v.findViewById(R.id.addFriend);
        backButton = (ImageView) v.findViewById(R.id.pk_back);
        friendRadio = (RadioButton) v.findViewById(R.id.rb_pk_friend);
        cityRadio = (RadioButton) v.findViewById(R.id.rb_pk_city);
        refreshListView = (PullToRefreshListView) v.findViewById(R.id.pk_listview);
        listView = refreshListView.getRefreshableView();
        // Pull-to-refresh is turned off; paging comes only from the LoadMoreFooter.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void setListeners() {
        addFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(AddFriendFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment(PkListFragment.this, null, R.anim.slide_out_right);
            }
        });
        friendRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchType(friendsType);
            }
        });
        cityRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchType(cityType);
            }
        });

        // Load-more requests pageIndex of the type currently shown: after two accepted friend
        // pages pageIndex is 2 and the URL ends in findPKListInFriends/2/30.do.
        loadingHelper = new LoadMoreFooter(getActivity(), listView) {
            @Override
            public void onLoadMore() {
                loadingHelper.setLoadingState(true, PkListFragment.this.getResources().getString(R.string.onLoading));
                loadList(currentType, pageIndex);
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards taps beyond the data rows, including the footer at position getCount().
                if (position >= adapter.getCount())
                    return;
                Bundle b = new Bundle();
                // The tapped row's userId is passed as accId to open that user's community page.
                b.putInt("accId", ((RankListBean.Result) adapter.getItem(position)).userId);
                openFragment(PersonalCommunityFragment.class.getName(), b, true, R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onLoad() {
        // Views are looked up only here, so the listeners and the adapter must be set after this
        // call and before any load.
        initViews(getView());
        setListeners();
        adapter = new PkRankAdapter(getActivity(), rankList);
        listView.setAdapter(adapter);
        if (AccountManager.getInstance().getUserInfo() != null) {
            cityCode = AccountManager.getInstance().getUserInfo()
                    .getCityCode();
        }
        // Without a usable city code the method returns before any request, leaving the list
        // empty.
        if (TextUtils.isEmpty(cityCode) || "null".equals(cityCode)) {
            ToastUtil.showToast(getActivity(), "您还未填写城市信息,请完善相关信息");
            return;
        }
        // Only the first city page is requested here; when offline the footer shows the no-network
        // text and nothing is fetched.
        if (ToastUtil.isNetworkAvailable(getActivity())) {
            loadingHelper.setLoadingState(true, getResources().getString(R.string.loadingData));
            loadList(cityType, 0);
        } else {
            loadingHelper.setLoadingState(false, getResources().getString(R.string.noNetwork));
        }
    }

    private void switchType(String taskName) {
        // Tapping the radio that is already selected does nothing, so the loaded pages are kept.
        if (currentType.equals(taskName))
            return;
        currentType = taskName;
        // Clearing and resetting before the new request keeps rows of the two types from mixing;
        // replies still in flight for the old type are dropped in onTaskEvent by the action check.
        if (rankList != null) {
            rankList.clear();
        }
        pageIndex = 0;
        adapter.notifyDataSetChanged();

        // Switching to city without a city code leaves the list empty and hides the footer instead
        // of making a request.
        if (currentType.equals(cityType) && (TextUtils.isEmpty(cityCode) || "null".equals(cityCode))) {
            ToastUtil.showToast(getActivity(), "您还未填写城市信息,请完善相关信息");
            loadingHelper.hideFooter();
            return;
        }

        loadingHelper.setLoadingState(true, getResources().getString(R.string.loadingData));
        loadList(taskName, 0);
    }

    private void loadList(String taskName, int currentPageIndex) {
        String url = "";
        // Example: city type, code C, page 0 gives
        // SERVER_URL/app/social/findPKListInCity/C/0/30.do; the friends URL has no code segment,
        // and 30 is the page size.
        if (taskName.equals(cityType)) {
            url = AppConstants.SERVER_URL + "/app/social/" + taskName + "/" + cityCode + "/"
                    + currentPageIndex + "/30.do";
        } else {
            url = AppConstants.SERVER_URL + "/app/social/" + taskName + "/" + currentPageIndex
                    + "/30.do";
        }

        // taskName is given to the task so that the reply can be told apart by type in
        // onTaskEvent.
        TaskEntity mTaskEntity = new TaskEntity(url, getTaskTag(), "", taskName);
        mTaskEntity.setHttpType(1);
        executeTask(mTaskEntity);
    }

    @Override
    public void onTaskEvent(String action, TaskEntity mTaskEntity) {
        // Any exception while handling a reply is reported and not rethrown.
        try {
            String json = mTaskEntity.getResult();
            // Like replies are handled first and never touch paging; on success only a redraw is
            // needed, because the adapter already set isLiked before sending.
            if (action.equals("AddZan")) {// 点赞
                if (!TextUtils.isEmpty(json) && JsonUtils.getJsonBoolean(json, "success")) {
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShortToast(getActivity(), "点赞失败");
                }
                return;
            }
            // A reply for a type other than the one shown is ignored, for example a city page that
            // arrives after the user switched to friends.
            if (!currentType.equals(action))
                return;

            if (TextUtils.isEmpty(json)) {
                loadingHelper.setLoadingState(false, getResources().getString(R.string.loadError_again));
                return;
            }

            if (!JsonUtils.getJsonBoolean(json, "success")) {
                // If the error code is handled as an auth error, the footer is left as it is.
                if(LoginManager.handleAuthError((MainActivity)getActivity(), JsonUtils.getJsonString(json, "errorCode")))
                	return;
                loadingHelper.setLoadingState(false, getResources().getString(R.string.loadError_again));
                return;
            }

            ArrayList<RankListBean.Result> result = null;
            // A result that fails to parse is treated like an empty page.
            try {
            	result = JsonUtils.getJsonList(json, "result", RankListBean.Result.class);
            } catch (Exception e) {
            	result = null;
            }
            // An empty page with nothing loaded yet shows a type-specific hint; after earlier
            // pages it shows the no-more-data text, and pageIndex is not advanced.
            if (result == null || result.isEmpty()) {
                if (rankList.isEmpty()) {
                    if (action.equals(friendsType)) {
                        loadingHelper.showEndHint("您还是孤身一人，去加点朋友吧！");
                    } else if (action.equals(cityType)) {
                        loadingHelper.showEndHint("城市只有你孤单的身影，去约上点盆友一起吧");
                    } else {
                        loadingHelper.showEndHint(getResources().getString(R.string.noMoreData));
                    }
                } else
                    loadingHelper.showEndHint(getResources().getString(R.string.noMoreData));
            } else {
                rankList.addAll(result);
                adapter.notifyDataSetChanged();
                loadingHelper.setLoadingState(false, getResources().getString(R.string.loadMore));
                // pageIndex advances only here, so a failed or empty reply leaves the next page to
                // request unchanged.
                pageIndex++;
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

}
