/*
 * Shows a paged list of live broadcasts: the latest lives when the "type" argument is 1, otherwise
 * the user's own lives. onLoad wires the views, the load-more footer and the listeners, then sends
 * the first request. requestList builds each URL from pageIndex and sends it through the hosting
 * MainActivity with a tag string, and onTaskEvent switches on that tag to handle the reply.
 * First-page replies replace the shared lives list and next-page replies append to it. pageIndex
 * and loadFailed are shared between the two methods, so a failed page is asked for again instead
 * of skipped.
 */
package com.melravex.bicycle.view.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.live.LiveListBean;
import com.melravex.bicycle.entity.live.LiveOnlyCheck;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.custom.refresh.PullToRefreshBase;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.community2.LiveListAdapter;
import com.melravex.bicycle.view.live2.LiveStartFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 直播首页
 */
public class LiveListFragment extends BaseFragment {

    /**
     * Set from getActivity() in onLoad. Every request, toast and fragment switch goes through it,
     * so the fragment must be hosted by MainActivity or the cast throws.
     */
    private MainActivity activity;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private TextView createButton;
    private LiveListAdapter adapter;
    private LoadMoreFooter loadMoreController;
    /**
     * Zero-based page number written into the request URL. Request types 1 and 3 reset it to 0,
     * and types 2 and 4 advance it only when the previous load did not fail.
     */
    private int pageIndex = 0;
    /**
     * Set true on a null result, a "404" body or a failed next-page reply, and false after any
     * successful reply. Example: page 0 is loaded and load-more raises pageIndex to 1; if that
     * request fails, pageIndex stays 1, so the next load-more asks for page 1 again.
     */
    private boolean loadFailed;
    /**
     * The same list instance is handed to the adapter by updateAdapter, so adding to it and
     * calling notifyDataSetChanged shows the new rows. Item clicks index into it by position.
     */
    private List<LiveListBean.Result> lives;
    /**
     * Holds the most recently parsed list reply; each of the four list cases overwrites it.
     */
    private LiveListBean liveListBean;
    private ImageView backButton;
    /**
     * Any value other than 1 takes the own-lives branches, including the default 0 when no
     * arguments were given.
     */
    private int liveType;// 1:最新直播 2：我的直播
    /**
     * Copied from the current device when the create button passes its checks, then passed to
     * LiveStartFragment after CheckOnly or EndLive.
     */
    private int devId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.ft_live, container, false);
        return rootView;
    }

    private void initViews(View view) {
        // Created before any request is sent, so onTaskEvent can always clear it or add to it.
        lives = new ArrayList<LiveListBean.Result>();
        refreshListView = (PullToRefreshListView) view
                .findViewById(R.id.live_listview);
        // Only pull-down refresh is enabled; further pages come from the LoadMoreFooter instead.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads the first page in mode 0, so no loading dialog covers the list.
                if (liveType == 1) {
                    requestList(1, 0);
                } else {
                    requestList(3, 0);
                }

            }
        });
        createButton = (TextView) view.findViewById(R.id.tv_live_create);
        listView = refreshListView.getRefreshableView();
        // The divider is painted in the background colour, and setDividerHeight takes pixels.
        listView.setDivider(getResources().getDrawable(R.color.bg_color));
        listView.setDividerHeight(10);
        backButton = (ImageView) view.findViewById(R.id.iv_livelist_back);
    }

    @Override
    public void onLoad() {
        activity = (MainActivity) getActivity();
        // initViews reads getView(), so it relies on onCreateView having already returned the
        // layout. It must also run before the footer below, which is built on listView.
        initViews(getView());
        // Without arguments liveType keeps its default 0, and the fragment shows the user's own
        // lives.
        if (getArguments() != null) {
            liveType = getArguments().getInt("type");
        }
        // The footer's onLoadMore first shows the loading text, then asks for the next page (type
        // 2 or 4). The mode argument 1 has no effect for those types.
        loadMoreController = new LoadMoreFooter(getActivity(), listView) {
            @Override
            public void onLoadMore() {
                loadMoreController.setLoadingState(true, getResources()
                        .getString(R.string.onLoading));
                if (liveType == 1) {
                    requestList(2, 1);
                } else {
                    requestList(4, 1);
                }

            }
        };
        // Needs createButton, listView and backButton, which initViews has just looked up.
        bindListeners();
        // The first load uses mode 1, so a loading dialog is shown while it runs.
        if (liveType == 1) {
            requestList(1, 1);// 请求直播列表
        } else {
            requestList(3, 1);// 请求自己的直播列表
        }
    }

    @Override
    public void onResult(Object refreshData) {
        // Only a Bundle whose "refresh" value is 1 triggers a reload. That reload fetches the
        // list matching the liveType this fragment shows.
        if (refreshData instanceof Bundle) {
            Bundle data = new Bundle();
            data = (Bundle) refreshData;
            // Bundle.getInt returns 0 for a missing key, so a Bundle without "refresh" triggers
            // nothing.
            int type = data.getInt("refresh");
            if (type == 1) {
                if (liveType == 1) {
                    requestList(1, 0);
                } else {
                    requestList(3, 0);
                }
            }
        }
    }

    /**
     * 请求直播列表
     *
     * @param requestType 1:最新直播 2:最新直播下一页 3:我的直播 4:我的直播下一页
     * @param mode        0:下拉刷新，1：带加载框请求
     */
    private void requestList(int requestType, int mode) {
        // If requestType matches no case, url and entity stay unused and no request is sent.
        String url = "";
        TaskEntity entity = null;
        switch (requestType) {
            case 1:
                pageIndex = 0;
                // With pageIndex 0 this builds SERVER_URL + "/app/live/queryList/0/10.do"; the
                // second path number is always 10.
                url = AppConstants.SERVER_URL + "/app/live/queryList/"
                        + pageIndex + "/10" + ".do";
                // The last argument is the tag that onTaskEvent switches on when the reply
                // arrives.
                entity = new TaskEntity(url, getTaskTag(), null, "liveList");
                entity.setHttpType(1);
                // Mode 0 sends the task without a dialog and ends the pull indicator right after
                // queueing it. Any other mode sends it with a loading dialog.
                if (mode == 0) {
                    activity.loadTask(entity);
                    refreshListView.onRefreshComplete();
                } else {
                    activity.loadWithDialog(entity,
                            getResources().getString(R.string.loadingData));
                }

                break;
            case 2:
                // A failed previous page leaves pageIndex where it was, so the same page is
                // requested again.
                if (loadFailed == false) {
                    pageIndex++;
                }
                url = AppConstants.SERVER_URL + "/app/live/queryList/"
                        + pageIndex + "/10" + ".do";
                entity = new TaskEntity(url, getTaskTag(), null, "ReliveList");
                entity.setHttpType(1);
                activity.loadTask(entity);
                break;
            case 3:
                // Own-lives paging shares pageIndex with the latest list, so a reset here restarts
                // paging from page 0.
                pageIndex = 0;
                url = AppConstants.SERVER_URL + "/app/live/queryMyList/"
                        + pageIndex + "/10" + ".do";
                entity = new TaskEntity(url, getTaskTag(), null, "MyLiveList");
                entity.setHttpType(1);
                if (mode == 0) {
                    activity.loadTask(entity);
                    refreshListView.onRefreshComplete();
                } else {
                    activity.loadWithDialog(entity,
                            getResources().getString(R.string.loadingData));
                }

                break;
            case 4:
                if (loadFailed == false) {
                    pageIndex++;
                }
                url = AppConstants.SERVER_URL + "/app/live/queryMyList/"
                        + pageIndex + "/10" + ".do";
                entity = new TaskEntity(url, getTaskTag(), null, "MyReLiveList");
                entity.setHttpType(1);
                activity.loadTask(entity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskEvent(String resultTag, TaskEntity result) {
        try {
            // A null result, or a null body, marks the load failed and sets the footer's retry
            // text, whatever tag the request had.
            if (result == null || result.getResult() == null) {
                ToastUtil.show(activity, "网络数据请求失败");
                loadMoreController.setLoadingState(false, "服务器请求失败,请下拉刷新再次请求...");
                loadFailed = true;
                return;
            }
            String data = result.getResult();
            // A body of exactly "404" is treated the same as a null result.
            if ("404".equals(data)) {
                loadMoreController.setLoadingState(false, "服务器请求失败,请下拉刷新再次请求...");
                loadFailed = true;
                return;
            }
            switch (resultTag) {
                case "liveList":
                    // On a successful first page, the rows are replaced and a new adapter is
                    // built. An empty result only shows a toast, so the rows already on screen
                    // stay.
                    if (ResultUtil.isSuccess(activity, data,
                            getResources().getString(R.string.loadError))) {
                        loadFailed = false;
                        liveListBean = JsonUtils.fromJsonClass(data,
                                LiveListBean.class);
                        if (liveListBean.result == null
                                || liveListBean.result.size() == 0) {
                            ToastUtil.show(activity, "当前没有直播");
                        } else {
                            lives.clear();
                            lives.addAll(liveListBean.result);
                            updateAdapter(lives);
                            loadMoreController.setLoadingState(false,
                                    getResources().getString(R.string.loadMore));
                        }
                    }
                    break;
                case "ReliveList":
                    // A null message is passed for next pages. On failure the footer shows the
                    // retry text and loadFailed is set, so the next load-more repeats the same
                    // pageIndex.
                    if (ResultUtil.isSuccess(activity, data, null)) {
                        loadFailed = false;
                        liveListBean = JsonUtils.fromJsonClass(data,
                                LiveListBean.class);
                        if (liveListBean.result == null
                                || liveListBean.result.size() == 0) {
                            // An empty next page shows the end hint. loadFailed is already false,
                            // so a later load-more moves on to the following page.
                            loadMoreController.showEndHint(activity
                                    .getResources().getString(
                                            R.string.noMoreData));
                        } else {
                            lives.addAll(liveListBean.result);
                            loadMoreController.setLoadingState(false,
                                    getResources().getString(R.string.loadMore));
                            // The adapter already holds lives, so notifying it is enough to show
                            // the added rows.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        loadMoreController.setLoadingState(false,
                                getResources()
                                        .getString(R.string.loadError_again));
                        loadFailed = true;
                    }
                    break;
                case "MyLiveList":
                    if (ResultUtil.isSuccess(activity, data,
                            getResources().getString(R.string.loadError))) {
                        loadFailed = false;
                        liveListBean = JsonUtils.fromJsonClass(data,
                                LiveListBean.class);
                        if (liveListBean.result == null
                                || liveListBean.result.size() == 0) {
                            ToastUtil.show(activity, "当前没有直播");
                        } else {
                            lives.clear();
                            lives.addAll(liveListBean.result);
                            updateAdapter(lives);
                            loadMoreController.setLoadingState(false,
                                    getResources().getString(R.string.loadMore));
                        }
                    }
                    break;
                case "MyReLiveList":
                    if (ResultUtil.isSuccess(activity, data, null)) {
                        loadFailed = false;
                        liveListBean = JsonUtils.fromJsonClass(data,
                                LiveListBean.class);
                        if (liveListBean.result == null
                                || liveListBean.result.size() == 0) {
                            loadMoreController.showEndHint(activity
                                    .getResources().getString(
                                            R.string.noMoreData));
                        } else {
                            lives.addAll(liveListBean.result);
                            adapter.notifyDataSetChanged();
                            loadMoreController.setLoadingState(false, activity
                                    .getResources().getString(R.string.loadMore));
                        }
                    } else {
                        loadMoreController.setLoadingState(false,
                                getResources()
                                        .getString(R.string.loadError_again));
                        loadFailed = true;
                    }
                    break;
                // A non-empty result means a live is still open. The first entry's liveId goes to
                // the confirm dialog, and an empty result opens the start screen directly with
                // devId.
                case "CheckOnly": // 检查是否能开启直播
                    if (ResultUtil.isSuccess(activity, data, null)) {
                        LogUtil.log(getTaskTag() + "isLive111111111", data);
                        ArrayList<LiveOnlyCheck> results = JsonUtils
                                .getJsonList(data, "result",
                                        LiveOnlyCheck.class);
                        if (results.size() != 0) {
                            showEndLiveDialog(results.get(0).liveId);
                        } else {
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("devId", devId);
                            activity.showFragment(
                                    LiveStartFragment.class.getName(), bundle1,
                                    true, R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                        }
                    }
                    break;
                // Once the open live is closed, the same start screen opens that CheckOnly opens
                // when no live is open.
                case "EndLive":
                    if (ResultUtil.isSuccess(activity, data, "停止直播失败,请稍后再试...")) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("devId", devId);
                        activity.showFragment(
                                LiveStartFragment.class.getName(), bundle1,
                                true, R.anim.slide_in_right,
                                R.anim.slide_out_left);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ToastUtil.show(activity, getResources().getString(R.string.loadError));
            CrashReporter.reportException(e);
        }

    }

    /**
     * Called only for first-page replies. It builds a fresh adapter over the given list and sets
     * it on listView.
     */
    private void updateAdapter(List<LiveListBean.Result> results) {
        adapter = new LiveListAdapter(activity, results);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // No current device and a devId of 0 both get the same toast. Only a non-zero
                // devId goes on to the server check.
                if (activity.getDeviceManager().getCurrentDevice() != null) {
                    devId = activity.getDeviceManager().getCurrentDevice()
                            .getDevId();
                    if (devId == 0) {
                        ToastUtil.show(
                                activity,
                                "未查询到您的设备码,请先绑定一个有效设备,如果您已经绑定了设备，请到设置里面的车辆管理获取设备码！");
                        return;
                    }
                    checkLiveOnly();
                } else {
                    ToastUtil
                            .show(activity,
                                    "未查询到您的设备码,请先绑定一个有效设备,如果您已经绑定了设备，请到设置里面的车辆管理获取设备码！");
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Bundle bundle = new Bundle();
                // arg2 is the clicked row's position in lives. The detail screen gets the live's
                // id, type 2 and the creator's accId.
                bundle.putInt("liveId", lives.get(arg2).liveId);
                bundle.putInt("type", 2);
                bundle.putInt("createId", lives.get(arg2).creator.accId);
                activity.showFragment(LiveDetailFragment.class.getName(),
                        bundle, true, R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pops this fragment with a slide-out animation; null is passed as the data.
                activity.popFragment(LiveListFragment.this, null, R.anim.slide_out_right);
            }
        });
    }

    /**
     * Asks the server whether this user still has a live open. The reply comes back tagged
     * "CheckOnly" and onTaskEvent handles it.
     */
    private void checkLiveOnly() {
        String url = AppConstants.SERVER_URL + "/app/live/findStatus.do";
        TaskEntity entity = new TaskEntity(url, getTaskTag(), null, "CheckOnly");
        entity.setHttpType(1);
        activity.loadWithDialog(entity, "正在请求数据");
    }

    /**
     * The confirm button sends a close request for liveId, tagged "EndLive", and then dismisses
     * the dialog. onTaskEvent opens the start screen once the close succeeds.
     */
    private void showEndLiveDialog(final int liveId) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.setContent("创建提醒", "创建新的直播将结束当前您还未结束的直播", "继续创建");
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 停止直播
                TaskEntity task = new TaskEntity();
                // For liveId 42 this builds SERVER_URL + "/app/live/close/42.do".
                task.setUrl(AppConstants.SERVER_URL + "/app/live/close/"
                        + liveId + ".do");
                task.setTag(getTaskTag());
                task.setType("EndLive");
                task.setHttpType(1);
                activity.loadTask(task);
                dialog.dismiss();
            }
        });
    }
}
