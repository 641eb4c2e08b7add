/*
 * Shows the stolen-bike claim flow for one device as three steps: report the theft, upload
 * evidence, then apply for the claim. Views are bound first. If arguments carry a devId, the
 * policy for that device is fetched and the last known location is cached. updateView rebuilds
 * every icon and the policyValid and stolenReported flags from claimPolicy, which onTaskEvent and
 * onResult replace. The click listeners then open the next page only when the earlier steps are
 * selected and the claim status still allows it.
 */
package com.melravex.bicycle.view.insurance2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.Position;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.claims.ClaimPolicyEty;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.PageNavigator;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.claim.ClaimStatusFragment;
import com.melravex.bicycle.view.claim.ObtainEvidenceFragment;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;
import com.melravex.bicycle.view.custom.TextHighlighter;

import java.util.HashMap;
import java.util.Map;

public class StolenVehicleFragment extends BaseFragment {
	/**
	 * 标题栏返回按钮
	 */
	private View backButton;
	/**
	 * 保单号布局
	 */
	private View policyIdLayout;
	/**
	 * 理赔须知
	 */
	private View claimClauseCheckBox, claimClauseLayout;
	/**
	 * 图标
	 */
	private ImageView stolenIcon, obtainEvidenceIcon, claimsIcon;
	/**
	 * 保单号、有效期、温馨提示
	 */
	private TextView policyIdText, validityPeriodText, promptText, purchaseInsuranceText, claimClauseText;

	/**
	 * Lazily loaded in updateView; index 0 is the report prompt, 1 is the already-reported toast
	 * and 2 is the follow-up shown after a successful report.
	 */
	private String[] reasonArray;
	/**
	 * 是否有效保单、是否已报失
	 */
	private boolean policyValid, stolenReported;
	/**
	 * 纬度、经度、车辆ID
	 */
	private double latitude, longitude;
	/**
	 * Stays 0 when the fragment is opened without arguments; it is copied into claimPolicy on each
	 * updateView and sent with the report request.
	 */
	private int devId;
	/**
	 * Null means no usable policy: none was returned, or it came back with policyEffect 1 and was
	 * dropped in onTaskEvent.
	 */
	private ClaimPolicyEty claimPolicy;

	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		return inflater.inflate(R.layout.ft_stolen_vehicle, group, false);
	}

	@Override
	public void onLoad() {
		try {
			// The cast is needed for locationHelper and loadWithDialog; any failure here or below
			// is only reported, and the page stays partly set up.
			mainActivity = (MainActivity) getActivity();

			// Views must be found before listeners are bound and before loadArguments can call
			// updateView.
			initViews();
			bindClickListeners();
			loadArguments();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backButton = getView().findViewById(R.id.iv_stolenVehicle_back);
		policyIdLayout = getView().findViewById(R.id.ll_stolenVehicle_policyId);

		validityPeriodText = (TextView) getView().findViewById(R.id.tv_stolenVehicle_validityPeriod);

		stolenIcon = (ImageView) getView().findViewById(R.id.iv_stolenVehicle_stolen);
		obtainEvidenceIcon = (ImageView) getView().findViewById(R.id.iv_stolenVehicle_obtainEvidence);
		claimsIcon = (ImageView) getView().findViewById(R.id.iv_stolenVehicle_claims);

		policyIdText = (TextView) getView().findViewById(R.id.tv_stolenVehicle_policyId);
		promptText = (TextView) getView().findViewById(R.id.tv_stolenVehicle_prompt1);
		purchaseInsuranceText = (TextView) getView().findViewById(R.id.tv_stolenVehicle_PurchaseInsurance);

		claimClauseCheckBox = (ImageView) getView().findViewById(R.id.iv_ins_claimClause);
		claimClauseText = (TextView) getView().findViewById(R.id.tv_ins_claimClause);
		claimClauseLayout = getView().findViewById(R.id.ll_ins_claimClause);
	}

	/**
	 * 添加点击监听
	 */
	private void bindClickListeners() {
		backButton.setOnClickListener(new ButtonClickListener(0));
		stolenIcon.setOnClickListener(new ButtonClickListener(1));
		obtainEvidenceIcon.setOnClickListener(new ButtonClickListener(2));
		claimsIcon.setOnClickListener(new ButtonClickListener(3));
		purchaseInsuranceText.setOnClickListener(new ButtonClickListener(4));
		claimClauseCheckBox.setOnClickListener(new ButtonClickListener(5));
		claimClauseText.setOnClickListener(new ButtonClickListener(6));
	}

	/**
	 * 加载参数
	 */
	private void loadArguments() {
		if (getArguments() == null || getArguments().isEmpty()) {
			// No device was passed, so the page is drawn in its not-insured state with claimPolicy
			// still null.
			updateView();
		} else {
			devId = getArguments().getInt("devId");

			// Caches the location before the policy request so a later report can reuse it if it
			// is still fresh.
			loadLocation();
			requestPolicy();
		}
	}

	/**
	 * 刷新保单信息
	 */
	@Override
	public void refreshData() {
		requestPolicy();
	}

	/**
	 * 获取位置
	 */
	private void loadLocation() {
		Position position = mainActivity.locationHelper.getLastPosition();
		// 位置是否失效
		if (position != null && System.currentTimeMillis() - position.getTime() <= 5 * 60 * 1000) {
			latitude = position.getLat();
			longitude = position.getLng();
		} else {
			mainActivity.locationHelper.requestLocation();
		}
	}

	/**
	 * 更新视图
	 */
	private void updateView() {
		// Loading here guarantees the array exists before any dialog, because the stolen button
		// does nothing until updateView has set policyValid.
		if (reasonArray == null) {
			reasonArray = getResources().getStringArray(R.array.stolen_vehicle);
		}

		// Every icon is reset to its disabled image and unselected state first, so a second call
		// never leaves stale progress showing.
		obtainEvidenceIcon.setImageResource(R.drawable.ic_claim_obtain_evidence_not);
		claimsIcon.setImageResource(R.drawable.ic_claim_claims_not);
		stolenIcon.setImageResource(R.drawable.ic_claim_stolen_not);
		stolenIcon.setSelected(false);
		obtainEvidenceIcon.setSelected(false);
		claimsIcon.setSelected(false);
		policyValid = false;
		stolenReported = false;

		if (claimPolicy == null) {
			promptText.setText(getResources().getString(R.string.stolenVehicle_not_ins_prompt));
			
			purchaseInsuranceText.setVisibility(View.VISIBLE);
			claimClauseLayout.setVisibility(View.GONE);
		} else {
			claimClauseLayout.setVisibility(View.VISIBLE);
			stolenIcon.setImageResource(R.drawable.ic_claim_stolen);
			
			String tipContent = getResources()
					.getString(R.string.important_tips_content);
			String tipText = TextHighlighter
					.highlight(promptText, tipContent);
			promptText.setText(tipText);
			purchaseInsuranceText.setVisibility(View.GONE);
			claimPolicy.setDevId(devId);
			policyIdLayout.setVisibility(View.VISIBLE);
			policyIdText.setText("保单号：" + claimPolicy.getPlcNo());

			// A policyEffect of 1 marks the policy as not in force; the step icons then stay
			// disabled.
			if (claimPolicy.getPolicyEffect() == 1) {
				validityPeriodText.setText("保单未失效或已过期");
			} else {
				String period = DateUtils.formatMillis("yyyy/MM/dd", claimPolicy.getEffectSTime()) + "-"
						+ DateUtils.formatMillis("yyyy/MM/dd", claimPolicy.getEffectETime());
				validityPeriodText.setText("有效期：" + period);

				policyValid = true;

				// Each step unlocks the next: a lost report enables evidence, and both uploads
				// (alarm receipt and lost location, each equal to 1) enable claims.
				if (claimPolicy.getLostReported() == 1) {
					stolenReported = true;
					stolenIcon.setSelected(true);
					claimClauseCheckBox.setSelected(true);
					stolenIcon.setImageResource(R.drawable.ic_claim_stolen_sel);
					obtainEvidenceIcon.setImageResource(R.drawable.ic_claim_obtain_evidence);

					if (claimPolicy.getAlarmReceiptUploaded() == 1 && claimPolicy.getLostLocationUploaded() == 1) {
						obtainEvidenceIcon.setSelected(true);
						obtainEvidenceIcon.setImageResource(R.drawable.ic_claim_obtain_evidence_sel);
						claimsIcon.setImageResource(R.drawable.ic_claim_claims);
						claimsIcon.setSelected(true);

						if (claimPolicy.getClaimEnable() == 1) {
							// 理赔状态为1时显示驳回图标
							claimsIcon.setImageResource(claimPolicy.getClmStatus() == 1
									? R.drawable.ic_claim_claims_rejest : R.drawable.ic_claim_claims_sel);
						}
					}
				}
			}
		}
	}

	/**
	 * 显示报失提示框
	 * 
	 * @param index 提示内容索引
	 */
	private void showReportDialog(final int index) {
		ConfirmDialog dialog = new ConfirmDialog(getActivity(), true);
		// Index 0 asks to confirm the report and index 2 follows a successful report; confirm and
		// cancel act differently for each.
		dialog.show("报失", reasonArray[index], "确定");
		dialog.setListener(new ConfirmListener() {
			@Override
			public void onConfirm() {
				if (index == 0) {
					reportStolen();
				} else if (index == 2) {
					// On the post-report prompt, confirming opens the dialer with 110 and
					// cancelling goes to the evidence page instead.
					callPhone("110");
				}
			}

			@Override
			public void onCancel() {
				if (index == 2) {
					openReportPage();
				}
			}
		});
	}

	/**
	 * 打开提交获取证据页面
	 */
	private void openReportPage() {
		// Evidence can be submitted only after a report and while clmStatus is at most 2.
		if (!stolenIcon.isSelected() || !stolenReported
				|| !checkClaimStatus(claimPolicy.getClmStatus(), 2)) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("claimPolicy", claimPolicy);
		openPage(ObtainEvidenceFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 打开提交理赔申请页面
	 */
	private void openClaimPage() {
		// The claim page needs all three icons selected, which updateView does only once both
		// evidence uploads are recorded, and clmStatus must be at most 4.
		if (!stolenIcon.isSelected() || !obtainEvidenceIcon.isSelected() || !claimsIcon.isSelected()
				|| !checkClaimStatus(claimPolicy.getClmStatus(), 4)) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("claimPolicy", claimPolicy);
		openPage(ClaimStatusFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 拨打号码
	 * 
	 * @param phoneNumber 电话号码
	 */
	private void callPhone(String phoneNumber) {
		Uri uri = Uri.parse("tel:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		// ACTION_DIAL only fills in the dialer; the user still has to place the call.
		startActivity(intent);
	}

	/**
	 * 按钮点击监听
	 */
	private class ButtonClickListener implements View.OnClickListener {
		/**
		 * Chosen in bindClickListeners: 0 back, 1 stolen icon, 2 evidence icon, 3 claims icon, 4
		 * buy insurance, 5 clause checkbox, 6 clause text.
		 */
		private int index;

		private ButtonClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			switch (index) {
			case 0: // 返回
				closePage(StolenVehicleFragment.this, null, R.anim.slide_out_right);
				break;

			case 1: // 报失
				// The stolen step works only for a policy in force and only after the clause
				// checkbox is ticked.
				if (!policyValid) {
					return;
				}

				if (!claimClauseCheckBox.isSelected()) {
					ToastUtil.showToast(getActivity(), "请勾选" + claimClauseText.getText().toString().trim());
					return;
				}

				// If the policy already records a report, reasonArray[1] is shown as a toast
				// instead of reporting again.
				if (claimPolicy.getLostReported() == 1) {
					ToastUtil.showToast(getActivity(), reasonArray[1]);
				} else {
					showReportDialog(0);
				}
				break;

			case 2: // 提交获取证据
				openReportPage();
				break;

			case 3: // 提交理赔申请
				openClaimPage();
				break;

			case 4:
				openPage(InsuranceListFragment.class.getName(), null, false, R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 5:
				// The checkbox is a plain view whose selected state is its checked state;
				// updateView also ticks it once a report exists.
				claimClauseCheckBox.setSelected(!claimClauseCheckBox.isSelected());
				break;
			case 6:
				PageNavigator.openProblemGuide(StolenVehicleFragment.this, claimClauseText.getText().toString());
			default:
				break;
			}
		}
	}

	/**
	 * 检测理赔状态
	 * 
	 * @param clmStatus 当前理赔状态
	 * @param targetStauts 允许操作的最大理赔状态
	 */
	private boolean checkClaimStatus(int clmStatus, int targetStauts) {
		// For example, clmStatus 3 with targetStauts 2 fails, shows the name at claim_status[3]
		// and returns false; clmStatus 2 passes silently.
		if (clmStatus <= targetStauts) {
			return true;
		}

		String[] statusArray = getResources().getStringArray(R.array.claim_status);
		ToastUtil.showToast(getActivity(), "理赔状态进入" + statusArray[clmStatus] + ",无法进行操作！");
		return false;
	}

	/**
	 * 请求保单信息
	 */
	private void requestPolicy() {
		// devId is part of the path; the "reqPolicy" tag is the cmd onTaskEvent checks when the
		// response arrives.
		String requestUrl = AppConstants.SERVER_URL + "/app/claim/dev/plc/" + devId + ".do";
		TaskEntity taskEntity = new TaskEntity(requestUrl, getPageTag(), null, "reqPolicy");
		taskEntity.setHttpType(1);
		mainActivity.loadWithDialog(taskEntity, getResources().getString(R.string.loadingData));
	}

	/**
	 * 报失
	 */
	private void reportStolen() {
		// The coordinates sent are whatever the fields hold when this runs: the cached fresh fix,
		// or the earlier values when a new fix was only just requested.
		loadLocation();

		String requestUrl = AppConstants.SERVER_URL + "/app/claim/lost/report.do";
		
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("lat", latitude);
		requestParams.put("lng", longitude);
		requestParams.put("plcId", claimPolicy.getPlcId());
		requestParams.put("devId",devId);
		TaskEntity taskEntity = new TaskEntity(requestUrl, getPageTag(), JsonUtils.toJson2(requestParams), "stolen");
		mainActivity.loadWithDialog(taskEntity, getResources().getString(R.string.uploading));
	}

	@Override
	public void onResult(Object object) {
		// A ClaimPolicyEty result replaces the policy and redraws the page. A Boolean true marks
		// the claim cancelled (status 5) and closes the page. Any other non-null result, including
		// a ClaimPolicyEty, leads to a fresh policy request.
		if (object != null) {
			if (object instanceof ClaimPolicyEty) { // 理赔信息
				claimPolicy = (ClaimPolicyEty) object;

				LogUtil.log(getPageTag(), claimPolicy.toString());

				updateView();
			}

			if (object instanceof Boolean && (boolean) object) { // 理赔已被取消
				claimPolicy.setClmStatus(5);
				ToastUtil.showToast(getActivity(), "该理赔已被取消");
				closePage(this, null, R.anim.slide_out_right);
			} else { // 重新请求网络数据
				requestPolicy();
			}
		}
	}

	@Override
	public void onTaskEvent(String cmd, TaskEntity taskEntity) {
		try {
			String serverData = taskEntity.getResult();

			if ("stolen".equals(cmd)) { // 报失
				// On success the server's result field is taken as the new claim id, and the local
				// policy is marked as reported so updateView keeps the stolen step selected; the
				// follow-up prompt at index 2 then offers dialing or evidence upload.
				if (ResultUtil.isSuccess(mainActivity, serverData, "报失失败，请重新报失")) {
					stolenIcon.setImageResource(R.drawable.ic_claim_stolen_sel);
					stolenIcon.setSelected(true);
					stolenReported = true;

					int clmId = JsonUtils.getJsonInt(serverData, "result");
					claimPolicy.setClmId(clmId);
					claimPolicy.setLostReported(1);
					updateView();
					showReportDialog(2);
				}
			} else if ("reqPolicy".equals(cmd)) {
				// On failure, or when the result is empty, the earlier claimPolicy is kept and
				// redrawn.
				if (ResultUtil.isSuccess(mainActivity, serverData, null)) { // 查询成功
					String claimPolicyStr = JsonUtils.getJsonString(serverData, "result");
					if (!ToastUtil.isEmpty(claimPolicyStr)) {
						claimPolicy = JsonUtils.fromJsonClass(claimPolicyStr, ClaimPolicyEty.class);
						
						// A policy that is not in force is dropped here, so updateView shows the
						// not-insured prompt rather than the policy details.
						if(claimPolicy.getPolicyEffect() == 1){ //保单未失效或已过期
							claimPolicy = null;
						}
					}
				} 
				
				// Runs whether or not the query succeeded, so the page always reflects the current
				// claimPolicy after a policy response.
				updateView();

			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

}
