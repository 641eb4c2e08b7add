/*
 * Shows the insurance entry screen with back, order-list and repair buttons. The repair button
 * fetches the user's current policy from the server. On success it builds that policy's step
 * sequence and opens the step screen StepBuilder names. onLoad must run after the view exists,
 * because findViews reads getView() and setListeners uses the fields findViews fills. The request
 * goes through the host MainActivity with a loading dialog, and onTaskEvent handles the reply.
 * When the shared InsuranceCache holds progress for another policy, or no policy comes back,
 * onTaskEvent clears that cache first.
 */
package com.melravex.bicycle.view.insurance2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.OrderListEntity;
import com.melravex.bicycle.entity.insurance.StepEntity;
import com.melravex.bicycle.model.LoginManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.insurance.upload.step.InsuranceCache;
import com.melravex.bicycle.view.insurance.upload.step.StepBuilder;

import java.util.ArrayList;

public class InsuranceListFragment extends BaseFragment {

	private MainActivity activity;
	private View repairButton;
	private View backButton;
	private View orderListButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_insurancelist, container, false);
	}

	@Override
	public void onLoad() {
		try {

			// The cast requires the host to be MainActivity; if this or a later step throws, the
			// error is reported and the buttons keep no listeners.
			activity = (MainActivity) getActivity();
			findViews();
			setListeners();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	private void findViews() {
		repairButton = getView().findViewById(R.id.rl_insuranceList_repair);
		backButton = getView().findViewById(R.id.iv_insuranceList_back);
		orderListButton = getView().findViewById(
				R.id.tv_insuranceList_orderList);
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeFragment(InsuranceListFragment.this, null, R.anim.slide_out_right);
			}
		});
		repairButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestPolicy();
			}
		});
		orderListButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFragment(OrderListFragment.class.getName(), null, true,
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	/**
	 * 获取保单
	 */
	private void requestPolicy() {
		String url = AppConstants.SERVER_URL
				+ "/app/policy/findPolicyByUserId.do";
		TaskEntity task = new TaskEntity(url, getTaskTag(), null, "reqValue");
		task.setHttpType(1);
		activity.loadWithDialog(task, getResources()
				.getString(R.string.loadingData));
	}

	@Override
	public void onTaskEvent(String url, TaskEntity task) {
		try {
			String result = task.getResult();
			// An empty reply counts as a network failure: the toast shows and nothing opens.
			if (ToastUtil.isEmpty(result)) {
				ToastUtil.show(getActivity(), "网络异常，获取数据失败");
				return;
			} else {
				ResultUtil.Result r = JsonUtils.fromJsonClass(result, ResultUtil.Result.class);
				if (r.success) {
					OrderListEntity order = null;
					Bundle b = new Bundle();
					String orderEtyStr = JsonUtils.getJsonString(
							task.getResult(), "result");
					// With an empty "result" field, order stays null, the cache is cleared, and
					// the bundle carries no "ins_id", so StepBuilder builds steps from a null
					// order.
					if (ToastUtil.isEmpty(orderEtyStr)) {
						InsuranceCache.getInstance().clear();
					} else {
						order = JsonUtils.getJsonObject(task.getResult(),
								"result", OrderListEntity.class);
						b.putInt("ins_id", order.getPolicyId());

						// 清空进度，防止使用缓存数据
						int policyId = order.getPolicyId();
						// Saved progress survives only for the same policy: a cached id of 12 and
						// a returned id of 15 clears the cache, so the step screens never show
						// another policy's data.
						if (InsuranceCache.getInstance().getPolicyId() != policyId) {
							InsuranceCache.getInstance().clear();
						}
					}

					ArrayList<StepEntity> steps = new ArrayList<StepEntity>();
					// StepBuilder fills steps in place and returns the fragment class name to
					// open, so the list is put into the bundle only after this call.
					String fragment = StepBuilder.buildStepsForOrder(
							getActivity(), steps, order);

					b.putSerializable("steps", steps);
					openFragment(fragment, b, true, R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else {

					// LoginManager gets the error code first; if it handles it, no toast follows,
					// and error codes matched neither there nor below show nothing.
					if (LoginManager.handleAuthError(activity, r.errorCode)) {
						return;
					}
					// Two server error codes each get their own toast: one for having no bound
					// device, one for all devices already being covered.
					if (r.errorCode.equals("024044")) {
						ToastUtil.show(getActivity(), "您还没有绑定设备");
					} else if (r.errorCode.equals("024045")) {
						ToastUtil.show(getActivity(), "您的设备都已经购买丢车保障服务，请勿重复购买");
					}
				}
			}
		} catch (Exception e) {
			// A malformed reply that makes parsing fail lands here and shows the same toast as an
			// empty reply.
			ToastUtil.show(getActivity(), "网络异常，获取数据失败");
			CrashReporter.reportException(e);
		}
	}
}
