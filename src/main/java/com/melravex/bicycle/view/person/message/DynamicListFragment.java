package com.melravex.bicycle.view.person.message;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.message.DynamicEty;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.community.CommunityDetailFragment;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.live.LiveDetailFragment;
import com.melravex.bicycle.view.map.routedetail.RouteDetailFragment;
import com.melravex.bicycle.view.map.trace.TraceDetailFragment;
import com.melravex.bicycle.view.person.message.adapter.DynamicAdapter;

import java.util.ArrayList;

/**
 * 文件功能描述：个人消息-动态消息
 */
public class DynamicListFragment extends BaseFragment {
    /**
     * Cast once in onLoad; passed to ResultUtil and ToastUtil, so it stays null until onLoad
     * runs.
     */
    private MainActivity activity;
    private View backView;
    private SwipeMenuListView listView;
    private LoadMoreFooter loadingView;

    private DynamicAdapter adapter;
    private ArrayList<DynamicEty> dynamicList;

    /**
     * Zero-based page number for the next list request; it grows only when a page comes back
     * non-empty, so an empty or failed page is asked for again on the next load-more.
     */
    private int pageIndex;
    /**
     * Row whose delete request is in flight; onTaskEvent removes this same object, so a second
     * swipe-delete before the reply changes which row goes.
     */
    private DynamicEty selectedDynamic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_dynamic, container, false);
    }

    /**
     * Needs the inflated ft_dynamic layout; the menu creator must be set before the adapter so
     * each row is built with its delete item.
     */
    private void bindViews(View view) {
        backView = view.findViewById(R.id.tv_dynamic_back);
        listView = (SwipeMenuListView) view.findViewById(R.id.dynamic_list);
        listView.setMenuCreator(createMenuCreator());
    }

    /**
     * Order matters: views, then adapter, then listeners, because setListeners builds loadingView
     * and the first page request uses it. Any exception here is swallowed, leaving the screen
     * empty with no report.
     */
    @Override
    public void onLoad() {
        try {
            activity = (MainActivity) getActivity();
            bindViews(getView());

            dynamicList = new ArrayList<>();
            // The adapter holds the same list instance, so later addAll and remove calls on
            // dynamicList show up after notifyDataSetChanged.
            adapter = new DynamicAdapter(getActivity(), dynamicList) {
                @Override
                public void onAvatarClick(int accId) {
                    openUserPage(accId);
                }
            };
            listView.setAdapter(adapter);
            setListeners();

            // Shows the loading state before the first page request (page 0) goes out.
            loadingView.setLoadingState(true, getResources().getString(R.string.loadingData));
            requestDynamics(0);
        } catch (Exception e) {
        }
    }

    private void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(DynamicListFragment.this, null, R.anim.slide_out_right);
            }
        });
        // There is only one menu item, so index is ignored and any menu click means delete.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                try {
                    selectedDynamic = adapter.getItem(position);
                    requestDynamics(1);
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    openDynamicDetail(position);
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                }
            }
        });
        // The footer is created last because it attaches to listView; a load-more asks for the
        // page at the current pageIndex.
        loadingView = new LoadMoreFooter(getActivity(), listView) {
            @Override
            public void onLoadMore() {
                loadingView.setLoadingState(true, getResources().getString(R.string.loadingData));
                requestDynamics(0);
            }
        };
    }

    /**
     * Each swiped row gets one red delete button 75 dp wide.
     */
    private SwipeMenuCreator createMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(getActivity());
                item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                item.setWidth(dpToPx(75));
                item.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(item);
            }
        };
        return creator;
    }

    /**
     * Converts dp to whole pixels for the current screen density, truncating; for example 75 dp at
     * density 2.0 gives 150 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 打开消息对应的动态详情
     */
    private void openDynamicDetail(int index) {
        // A null item, such as a tap on the footer row, is ignored.
        DynamicEty dynamic = adapter.getItem(index);
        if (dynamic == null) {
            return;
        }
        // A message whose social object is null points at content that no longer exists, so only a
        // toast is shown.
        if (dynamic.getSocialObject() == null) {
            ToastUtil.showToast(activity, getResources().getString(R.string.this_dynamic_has_been_deleted));
            return;
        }

        Bundle args = new Bundle();
        String fragName = null;
        // msgType picks the detail screen and the argument key for msgSrcId; types 0 and 1 also
        // pass a "type" flag. Any other value leaves fragName null and still calls startFragment.
        switch (dynamic.getMsgType()) {
            case 0:
                args.putInt("accId", dynamic.getMsgSrcId());
                args.putInt("type", 0);
                fragName = CommunityDetailFragment.class.getName();
                break;
            case 1:
                args.putInt("liveId", dynamic.getMsgSrcId());
                args.putInt("type", 1);
                fragName = LiveDetailFragment.class.getName();
                break;
            case 2:
                args.putInt("shareId", dynamic.getMsgSrcId());
                fragName = TraceDetailFragment.class.getName();
                break;
            case 3:
                args.putInt("routeId", dynamic.getMsgSrcId());
                fragName = RouteDetailFragment.class.getName();
                break;
        }
        startFragment(fragName, args, true, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openUserPage(int accId) {
        Bundle args = new Bundle();
        args.putInt("accId", accId);
        startFragment(PersonalCommunityFragment.class.getName(), args, true, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * type 0 fetches the next page of 50 social messages at pageIndex; type 1 deletes
     * selectedDynamic, which must be set first or getMsgId throws. Any other type leaves url and
     * reqType null.
     */
    private void requestDynamics(int type) {
        String url = null;
        String reqType = null;
        switch (type) {
            //获取动态消息
            case 0:
                url = AppConstants.SERVER_URL + "/app/social/querySocialMsg/" + pageIndex + "/50.do";
                reqType = "querySocialMsg";
                break;
            case 1:
                url = AppConstants.SERVER_URL + "/app/social/deleteMsg/" + selectedDynamic.getMsgId() + ".do";
                reqType = "deleteMsg";
                break;
        }

        LogUtil.debug(getRequestTag(), url);
        TaskEntity task = new TaskEntity(url, getRequestTag(), null, reqType);
        // HTTP type 1 is used for both requests here.
        task.setHttpType(1);
        executeTask(task);
    }

    /**
     * requestType is the reqType string set in requestDynamics, so the two branches must match
     * those literals.
     */
    @Override
    public void onTaskEvent(String requestType, TaskEntity task) {
        try {
            String result = task.getResult();
            if ("querySocialMsg".equals(requestType)) {
                if (ResultUtil.isSuccess(activity, result, null)) {
                    ArrayList<DynamicEty> list = null;
                    String json = JsonUtils.getJsonString(result, "result");
                    // An empty "result" leaves list null, which is treated the same as an empty
                    // page: the end hint shows.
                    if (!ToastUtil.isEmpty(json)) {
                        list = JsonUtils.getJsonList(json, "", DynamicEty.class);
                    }

                    // The end hint shows on an empty page, and pageIndex stays as it is.
                    if (list == null || list.isEmpty()) {
                        loadingView.showEndHint(getResources().getString(R.string.noMoreData));
                    } else {
                        pageIndex++;
                        dynamicList.addAll(list);
                        adapter.notifyDataSetChanged();
                        loadingView.setLoadingState(false, getResources().getString(R.string.loadMore));
                    }
                } else {
                    // A failed reply keeps pageIndex, so retrying from the footer asks for the
                    // same page.
                    loadingView.setLoadingState(false, getResources().getString(R.string.loadError_again));
                }
            } else if ("deleteMsg".equals(requestType)) {
                if (ResultUtil.isSuccess(activity, result, getResources().getString(R.string.delete_success))) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.delete_success));
                    // Removal is by object identity, so if the list was rebuilt in the meantime,
                    // nothing is removed.
                    dynamicList.remove(selectedDynamic);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }
}
