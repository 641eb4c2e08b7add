package com.melravex.bicycle.view.community3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.community.CommunityListBean;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.comment.CommunityListAdapter2;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.custom.refresh.PullToRefreshBase;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.home.MainTabs;
import com.melravex.bicycle.view.live2.CreateTextFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区：骑友圈动态列表（图文、直播、轨迹分享、路线），下拉刷新、上拉加载更多；发布图文。
 * One of the four kept-alive tab pages.
 */
public class CommunityFragment extends BaseFragment {

    /** 每页条数 */
    private static final int PAGE_SIZE = 10;

    private MainActivity activity;
    private MainTabs mainTabs;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private LoadMoreFooter loadMoreFooter;
    private CommunityListAdapter2 adapter;
    /** The adapter shows this same list. */
    private List<CommunityListBean.Result> dynamics = new ArrayList<CommunityListBean.Result>();
    /** Page of the next load-more; a page is counted only once it came back non-empty. */
    private int pageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a5_ft_community, container, false);
    }

    @Override
    public void onLoad() {
        try {
            activity = (MainActivity) getActivity();
            View view = getView();
            mainTabs = new MainTabs(this, 1);
            refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_community_list);
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    requestDynamics(false, false);
                }
            });
            listView = refreshListView.getRefreshableView();
            adapter = new CommunityListAdapter2(activity, dynamics, activity);
            listView.setAdapter(adapter);
            loadMoreFooter = new LoadMoreFooter(activity, listView) {
                @Override
                public void onLoadMore() {
                    loadMoreFooter.setLoadingState(true, getResources().getString(R.string.onLoading));
                    requestDynamics(true, false);
                }
            };
            // 发布图文（普通图文，不属于直播）
            view.findViewById(R.id.tv_community_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFragment(CreateTextFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            loadMoreFooter.setLoadingState(true, getResources().getString(R.string.loadingData));
            requestDynamics(false, true);
            mainTabs.refreshMessageCount();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * 请求动态列表
     *
     * @param more        true: the next page; false: the first page again
     * @param withLoading show the loading dialog (first load)
     */
    private void requestDynamics(boolean more, boolean withLoading) {
        int page = more ? pageIndex : 0;
        String url = AppConstants.SERVER_URL + "/app/social/queryDynamics/" + page + "/" + PAGE_SIZE + ".do";
        TaskEntity task = new TaskEntity(url, getFragmentTag(), null, more ? "communityListMore" : "communityList");
        task.setHttpType(1);
        if (withLoading) {
            activity.loadWithDialog(task, getResources().getString(R.string.loadingData));
        } else {
            sendTask(task);
        }
    }

    @Override
    public void onTaskEvent(String type, TaskEntity task) {
        try {
            String result = task.getResult();
            if ("communityList".equals(type)) {
                refreshListView.onRefreshComplete();
                if (ResultUtil.isSuccess(activity, result, getResources().getString(R.string.loadError))) {
                    List<CommunityListBean.Result> page = JsonUtils.getJsonList(result, "result", CommunityListBean.Result.class);
                    dynamics.clear();
                    if (page != null) {
                        dynamics.addAll(page);
                    }
                    adapter.notifyDataSetChanged();
                    pageIndex = 1;
                    if (page == null || page.size() < PAGE_SIZE) {
                        loadMoreFooter.showEndHint(getResources().getString(R.string.noMoreData));
                    } else {
                        loadMoreFooter.setLoadingState(false, getResources().getString(R.string.loadMore));
                    }
                } else if (dynamics.isEmpty()) {
                    // Nothing shown yet: the footer offers the first page again
                    loadMoreFooter.setLoadingState(false, getResources().getString(R.string.loadError_again));
                }
            } else if ("communityListMore".equals(type)) {
                if (ResultUtil.isSuccess(activity, result, null)) {
                    List<CommunityListBean.Result> page = JsonUtils.getJsonList(result, "result", CommunityListBean.Result.class);
                    if (page == null || page.isEmpty()) {
                        loadMoreFooter.showEndHint(getResources().getString(R.string.noMoreData));
                    } else {
                        pageIndex++;
                        dynamics.addAll(page);
                        adapter.notifyDataSetChanged();
                        loadMoreFooter.setLoadingState(false, getResources().getString(R.string.loadMore));
                    }
                } else {
                    loadMoreFooter.setLoadingState(false, getResources().getString(R.string.loadError_again));
                }
            } else if ("addZan".equals(type)) {
                ResultUtil.isSuccess(activity, result, "点赞失败,请稍后重试！");
            } else if ("delZan".equals(type)) {
                ResultUtil.isSuccess(activity, result, "取消失败,请稍后重试！");
            }
        } catch (Exception e) {
            ToastUtil.show(activity, getResources().getString(R.string.loadError));
            CrashReporter.reportException(e);
        }
    }

    /**
     * A page that changed the feed (a new post: refreshView 1; a deleted one: refresh 1) hands back
     * a Bundle; the first page is then loaded again.
     */
    @Override
    public void onResult(Object data) {
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            if (bundle.getInt("refreshView") == 1 || bundle.getInt("refresh") == 1) {
                requestDynamics(false, false);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A tab page shown again refreshes its prompts.
        if (isVisibleToUser && mainTabs != null) {
            mainTabs.refreshMessageCount();
        }
    }

    @Override
    public void onDestroy() {
        if (mainTabs != null) {
            mainTabs.unregisterEvents();
        }
        super.onDestroy();
    }
}
