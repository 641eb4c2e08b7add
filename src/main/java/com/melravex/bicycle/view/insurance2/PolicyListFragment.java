/*
 * Lists the user's policies in a ListView driven by a LoadMoreFooter, and routes a tapped policy
 * by its status. onLoad binds the views, then registers the listeners, which also creates the
 * footer. setupList then attaches the adapter and makes the first request, and the footer's
 * onLoadMore reuses requestPolicies. Replies are appended to the policies list that the adapter
 * shares. An empty successful reply opens a dialog offering to buy protection: cancelling closes
 * this screen, and confirming opens InsuranceListFragment, as the add button also does.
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
import com.melravex.bicycle.entity.insurance.PolicyListEty;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;
import com.melravex.bicycle.view.insurance.adapter.PolicyListAdapter;
import com.melravex.bicycle.view.claim.ClaimSuccessFragment;
import com.melravex.bicycle.view.insurance.detail.ConfirmationLetterFragment;

import java.util.ArrayList;

public class PolicyListFragment extends BaseFragment {

	private MainActivity activity;

	private View backButton;

	private ListView policyListView;
	/**
	 * The adapter holds this list by reference and onTaskEvent appends to it, so it must stay the
	 * same instance.
	 */
	private final ArrayList<PolicyListEty> policies = new ArrayList<PolicyListEty>();
	private PolicyListAdapter adapter;
	private LoadMoreFooter loadMoreController;
	private View addButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_policy_list, container, false);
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

		backButton = getView().findViewById(R.id.iv_policyList_back);
		policyListView = (ListView) getView().findViewById(
				R.id.lv_policyList_policyS);
		addButton = getView().findViewById(R.id.iv_add);

	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeFragment(PolicyListFragment.this, null, R.anim.slide_out_right);
			}
		});
		loadMoreController = new LoadMoreFooter(getActivity(), policyListView) {
			@Override
			public void onLoadMore() {
				loadMoreController.setLoadingState(true,
						getResources().getString(R.string.onLoading));
				requestPolicies();
			}
		};
		policyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long i) {
				// Any exception while reading or opening the tapped policy is caught and dropped,
				// so a failed tap does nothing.
				try {
					PolicyListEty policy = (PolicyListEty) adapter
							.getItem(position);
					openPolicyDetail(policy);
				} catch (Exception e) {
				}
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFragment(InsuranceListFragment.class.getName(),
						null, false, R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	private void setupList() {
		adapter = new PolicyListAdapter(getActivity(), policies);
		policyListView.setAdapter(adapter);
		loadMoreController.setLoadingState(true, getResources().getString(
				R.string.loadingData));
		requestPolicies();
	}

	private void showNoPolicyDialog() {
		// The dialog's buttons read "back" and "go buy", around a message saying no protection has
		// been bought yet.
		ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), true);
		confirmDialog.show("返回","您还没有购买丢车保障服务，请立即购买!","去购买");
		confirmDialog.setListener(new ConfirmListener() {

			@Override
			public void onCancel() {
				closeFragment(PolicyListFragment.this, null, R.anim.slide_out_right);
			}

			@Override
			public void onConfirm() {
				openFragment(
						InsuranceListFragment.class.getName(),
						null, false, R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	/**
	 * 根据保单状态打开对应页面
	 */
	private void openPolicyDetail(PolicyListEty policy) {
		String nextPage = null;
		// Status 1 or 2 opens the confirmation letter, status 3 opens the claim-success screen,
		// and any other status leaves nextPage null.
		switch (policy.getPlcStatus()) {
		case 1:
		case 2:
			nextPage = ConfirmationLetterFragment.class.getName();
			break;
		case 3:
			nextPage = ClaimSuccessFragment.class.getName();
			break;
		default:
			break;
		}
		Bundle bundle = new Bundle();
		// Both target screens read the policy id from "ins_id".
		bundle.putInt("ins_id", policy.getPolicyId());
		openFragment(nextPage, bundle, true, R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * 获取保单列表
	 */
	private void requestPolicies() {
		String url = AppConstants.SERVER_URL
				+ "/app/policy/queryPolicyList.do";
		TaskEntity task = new TaskEntity(url, getTaskTag(), null,
				"orderList");
		task.setHttpType(1);
		request(task);
	}

	@Override
	public void onTaskEvent(String url, TaskEntity task) {
		try {
			if (ResultUtil.isSuccess(activity, task.getResult(), null)) {
				ArrayList<PolicyListEty> orderList = JsonUtils
						.getJsonList(task.getResult(), "result",
								PolicyListEty.class);
				// A non-empty reply is appended and the footer shows its end hint. An empty reply
				// shows the same hint and also opens the purchase dialog, so a user with no
				// policies is prompted on the first load.
				if (orderList != null && !orderList.isEmpty()) {
					policies.addAll(orderList);

					loadMoreController.showEndHint(getResources().getString(R.string.noMoreData));

					adapter.notifyDataSetChanged();
				} else {
					loadMoreController.showEndHint(getResources().getString(R.string.noMoreData));

					showNoPolicyDialog();
				}
			} else {
				// A failed reply returns the footer to its retry text so the user can load again.
				loadMoreController.setLoadingState(false, getResources()
						.getString(R.string.loadError_again));
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}
}
