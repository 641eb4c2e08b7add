/*
 * Lists the user's insurance orders in a ListView backed by the orders list through
 * OrderListAdapter. Pull-to-refresh is off, and a LoadMoreFooter drives the requests. setupList
 * makes the first request right after the listeners are set, and the footer's onLoadMore reuses
 * requestOrders. Each reply appends to the same orders list the adapter reads. A tapped row is
 * routed by its status code: 0 and 1 open the policy step screens, 2 shows a toast, and 3 through
 * 7 open StolenVehicleFragment for the order's device.
 */
package com.melravex.bicycle.view.insurance2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.OrderListEntity;
import com.melravex.bicycle.entity.insurance.StepEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.custom.refresh.PullToRefreshBase;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.insurance.adapter.OrderListAdapter;
import com.melravex.bicycle.view.insurance.upload.step.InsuranceCache;
import com.melravex.bicycle.view.insurance.upload.step.StepBuilder;

import java.util.ArrayList;

public class OrderListFragment extends BaseFragment {

	private MainActivity activity;

	private View backButton;

	private ListView listView;
	private PullToRefreshListView refreshListView;
	/**
	 * The adapter holds this list by reference and onTaskEvent appends to it, so it must stay the
	 * same instance.
	 */
	private final ArrayList<OrderListEntity> orders = new ArrayList<OrderListEntity>();
	private OrderListAdapter adapter;
	private LoadMoreFooter loadMoreController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_order_list, container, false);
	}

	@Override
	public void onLoad() {
		try {
			activity = (MainActivity) getActivity();
			findViews();
			setListeners();
			setupList();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}
	
	private void findViews() {
		backButton = getView().findViewById(R.id.iv_orderList_back);
		refreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.live_listview);
		// Pull gestures are disabled; the wrapper is used only for its inner ListView.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.color.bg_color));
		// Rows are separated by the background colour drawable at a height of 10 pixels.
		listView.setDividerHeight(10);
	}
	
	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeFragment(OrderListFragment.this, null, R.anim.slide_out_right);
			}
		});
		// The footer is created here, and setupList calls setLoadingState on it, so onLoad must
		// call setListeners before setupList.
		loadMoreController = new LoadMoreFooter(getActivity(), listView) {
			@Override
			public void onLoadMore() {
				loadMoreController.setLoadingState(true,
						getResources().getString(R.string.onLoading));
				requestOrders();
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long i) {
				OrderListEntity order = (OrderListEntity)adapter.getItem(position);
				openOrderDetail(order);
			}
		});
	}
	
	private void setupList() {
		adapter = new OrderListAdapter(getActivity(), orders);
		listView.setAdapter(adapter);
		loadMoreController.setLoadingState(true, getResources().getString(
				R.string.loadingData));
		requestOrders();
	}
	
	/**
	 * 打开订单详情页面
	 */
	private void openOrderDetail(OrderListEntity order){
		String nextPage = null;
		switch (order.getStatus()) {
		case 0:
		case 1:
			ArrayList<StepEntity> steps = new ArrayList<StepEntity>();
			boolean notShowState = false;
			// A financed value of 1 uses the default steps and sets notShowState to true for the
			// next screen; any other value builds steps from the order itself.
			if (order.getFinanced() == 1) {
				// 先享后缴
				nextPage = StepBuilder.buildDefaultSteps(getActivity(), steps);
				notShowState = true;
			} else {
				// 先缴后享
				nextPage = StepBuilder.buildStepsForOrder(getActivity(), steps, order);
			}
			
			// 清空进度，防止使用缓存数据
			int policyId = order.getPolicyId();
			// Same cache rule as the repair flow: the progress saved for one policy is dropped as
			// soon as another policy is opened.
			if (policyId != InsuranceCache.getInstance().getPolicyId()) {
				InsuranceCache.getInstance().clear();
			}
			
			Bundle b = new Bundle();
			b.putInt("ins_id", order.getPolicyId());
			b.putBoolean("notShowState", notShowState);
			b.putSerializable("steps", steps);
			
			// If StepBuilder returns an empty name nothing opens, but the cache clear above has
			// already happened.
			if (ToastUtil.isEmpty(nextPage)) {
				return;
			}
			
			openFragment(nextPage, b, true, R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case 2:
			ToastUtil.show(getActivity(), this.getResources().getString(R.string.policy_invalid));
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// Statuses 3 to 7 pass only the device id, under "devId", to the stolen-vehicle
			// screen.
			Bundle b1 = new Bundle();
			b1.putInt("devId", order.getDeviceId());
			openFragment(StolenVehicleFragment.class.getName(), b1, true, R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		// Status values outside 0 to 7 do nothing on tap.
		default:
			break;
		}
	}

	/**
	 * 获取保单列表
	 */
	private void requestOrders() {
		String url = AppConstants.SERVER_URL
				+ "/app/policy/findPolicyList.do";
		TaskEntity task = new TaskEntity(url, getTaskTag(), null,
				"orderList");
		task.setHttpType(1);
		// BaseFragment.request sends the task without the loading dialog; the footer shows the
		// progress instead.
		request(task);
	}

	@Override
	public void onTaskEvent(String url, TaskEntity task) {
		try {
			// ResultUtil.isSuccess decides success from the raw reply, with activity as context.
			if (ResultUtil.isSuccess(activity, task.getResult(), null)) {
				ArrayList<OrderListEntity> orderList = JsonUtils
						.getJsonList(task.getResult(), "result",
								OrderListEntity.class);
				// A missing or empty list leaves orders and the adapter unchanged.
				if (orderList != null && !orderList.isEmpty()) {
					orders.addAll(orderList);
					adapter.notifyDataSetChanged();
				}
				// Every successful reply shows the end hint, so the whole list is treated as one
				// page; a failed reply puts the footer back into its retry text instead.
				loadMoreController.showEndHint(getResources()
						.getString(R.string.noMoreData));
			} else {
				loadMoreController.setLoadingState(false, getResources()
						.getString(R.string.loadError_again));
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}
}
