/*
 * Lists the current account's routes fetched from the server and lets the user open a route's
 * details, add a route, or see one removed. loadRoutes sends a request tagged "routeList", and
 * onTaskEvent dispatches on the tag. "routeList" parses the JSON into routeListBean and builds a
 * RouteListAdapter. "routeDel" rebuilds the adapter from the local list after a successful delete.
 * routeListBean is the state that the click listeners, the delete handler and both branches share.
 */
package com.melravex.bicycle.view.map.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.map.route.RouteListBean;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.bikeroute.NaviBikeFragment;
import com.melravex.bicycle.view.map.route.adapter.RouteListAdapter;
import com.melravex.bicycle.view.map.routedetail.RouteDetailFragment;

public class RouteListFragment extends BaseFragment {

    private ListView routeList;
    private TextView titleView;
    private MainActivity mainActivity;
    private RouteListAdapter adapter;
    /**
     * Holds the last parsed response; the delete listener removes entries from its result list in
     * place, and the routeDel branch reuses that same list.
     */
    private RouteListBean routeListBean;
    private ImageView backButton, addButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_collect_route, container, false);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_collectRoute_title);
        routeList = (ListView) view.findViewById(R.id.collect_route_list);

        titleView.setText(getString(R.string.ft_mine_my_journey));

        backButton = (ImageView) view.findViewById(R.id.iv_routelist_back);
        addButton = (ImageView) view.findViewById(R.id.iv_add);
    }

    @Override
    public void onLoad() {
        // Requires the host activity to be MainActivity; it is cached before loadRoutes, which
        // needs it to start the request.
        mainActivity = (MainActivity) getActivity();
        initViews(getView());
        bindClicks();
        loadRoutes();
    }

    private void loadRoutes() {
        // The account id is part of the path, so the list belongs to whichever account
        // AccountManager holds when this runs.
        String url = AppConstants.SERVER_URL + "/app/route/queryRoutes/" + AccountManager.getInstance().getAccountId() + ".do";
        TaskEntity task = new TaskEntity(url, getReceiverName(), "", "routeList");
        task.setHttpType(1);
        // Runs behind a loading dialog; the reply returns through onTaskEvent with the "routeList"
        // tag.
        mainActivity.loadWithDialog(task, mainActivity.getResources().getString(R.string.onLoading));
    }

    @Override
    public void onResult(Object obj) throws Exception {
        // Any result delivered to this fragment triggers a full reload of the list.
        loadRoutes();
    }

    @Override
    public void onTaskEvent(String tag, TaskEntity task) {
        try {
            if (task != null) {
                String ruslt = task.getResult();
                // A result of exactly "404" counts as a server failure for either tag and ends
                // handling there.
                if (ruslt.equals("404")) {
                    ToastUtil.showToast(mainActivity, "服务器似乎迷路了····");
                    return;
                }
                switch (tag){
                    case "routeList":
                        // ResultUtil decides success and gets the load-error text; on failure
                        // nothing below runs and the old adapter stays.
                        if (ResultUtil.isSuccess(mainActivity, ruslt, getResources().getString(R.string.loadError))) {
                            routeListBean = JsonUtils.fromJsonClass(ruslt, RouteListBean.class);
                            // When the result is null or empty, a toast is shown and the previous
                            // adapter is cleared from the list.
                            if (routeListBean.result==null||routeListBean.result.size()==0){
                                routeList.setAdapter(null);
                                ToastUtil.showToast(mainActivity, "您还没有创建过骑行路线!");
                                return;
                            }
                            adapter = new RouteListAdapter(mainActivity,routeListBean.result);
                            adapter.setItemClickListener(new RouteListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Bundle bundle = new Bundle();
                                    // The route id is read from the current list at the clicked
                                    // position and passed to RouteDetailFragment under "routeId".
                                    bundle.putInt("routeId", routeListBean.result.get(position).routeId);
                                    mainActivity.pushFragment(RouteDetailFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                            });
                            adapter.setDeleteClickListener(new RouteListAdapter.OnDeleteClickListener() {
                                @Override
                                public void onDeleteClick(int position) {
                                    // Removing by position shifts later entries: with three
                                    // routes, deleting position 1 makes the former position 2 the
                                    // new position 1.
                                    routeListBean.result.remove(position);
                                }
                            });
                            routeList.setAdapter(adapter);
                        }
                        break;

                    case "routeDel":
                        // No error text is passed here; on failure only the delete-failed toast
                        // below is shown and the adapter is left as it was.
                        if (ResultUtil.isSuccess(mainActivity, ruslt, null)) {
                            // The list was already shortened by the delete listener, so the
                            // rebuilt adapter shows the routes without the removed one, with both
                            // listeners set again.
                            adapter = new RouteListAdapter(mainActivity,routeListBean.result);
                            routeList.setAdapter(adapter);
                            adapter.setItemClickListener(new RouteListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("routeId", routeListBean.result.get(position).routeId);
                                    mainActivity.pushFragment(RouteDetailFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                            });
                            adapter.setDeleteClickListener(new RouteListAdapter.OnDeleteClickListener() {
                                @Override
                                public void onDeleteClick(int position) {
                                    routeListBean.result.remove(position);
                                }
                            });
                        }else {
                            ToastUtil.showToast(mainActivity, "删除失败,请检查您的网络！");
                        }
                        break;
                }

            } else {
                ToastUtil.showToast(mainActivity, "服务器似乎迷路了····");
            }
        } catch (Exception e) {
            // Any exception raised while handling, including from JSON parsing, goes to
            // CrashReporter and no message reaches the user.
            CrashReporter.reportException(e);
        }
    }


    private void bindClicks() {

        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.hideFragment(RouteListFragment.this, null, R.anim.slide_out_right);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens NaviBikeFragment with no arguments, on top of this list.
                mainActivity.pushFragment(NaviBikeFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

}
