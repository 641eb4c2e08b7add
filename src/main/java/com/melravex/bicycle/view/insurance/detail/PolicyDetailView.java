/*
 * Binds five policy text views inside a given root view, requests a policy's details on behalf of
 * a fragment, and fills the views from the reply. A fragment calls requestPolicy and then passes
 * the task result to parsePolicyResult, which checks for success, parses the "result" object as
 * UndMsgEty and calls showPolicy.
 */
package com.melravex.bicycle.view.insurance.detail;

import android.view.View;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.UndMsgEty;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.HtmlUtils;
import com.melravex.bicycle.util.JsonUtils;

/**
 * 保险保单详情单元
 *
 */
public class PolicyDetailView {

	/** 保险保单-编号 */
	private TextView policyIdText;
	/** 保险保单-姓名 */
	private TextView nameText;
	/** 保险保单-责任人 */
	private TextView responsiblePersonText;
	/** 保险保单-保险详情 */
	private TextView detailText;
	/** 保险保单-有效期 */
	private TextView validPeriodText;

	/**
	 * The root view must contain all five policy detail ids; each lookup casts the found view to
	 * TextView.
	 */
	public PolicyDetailView(View rootView) {
		policyIdText = (TextView) rootView
				.findViewById(R.id.tv_policyDetail_policyId);
		nameText = (TextView) rootView.findViewById(R.id.tv_policyDetail_name);
		responsiblePersonText = (TextView) rootView
				.findViewById(R.id.tv_policyDetail_ResponsiblePerson);
		detailText = (TextView) rootView
				.findViewById(R.id.tv_policyDetail_detail);
		validPeriodText = (TextView) rootView
				.findViewById(R.id.tv_policyDetail_vtyPeriod);
	}

	/**
	 * 显示保险信息
	 * 
	 * @param policy
	 *            保险人数据
	 */
	public void showPolicy(UndMsgEty policy) {
		policyIdText.setText("保单号：" + policy.getPolicyNO());
		nameText.setText("尊敬的\t" + policy.getName() + "\t车主：");
		// The signature line comes from a string resource, read through the text view's own
		// context because this class holds no context.
		responsiblePersonText.setText(responsiblePersonText.getContext()
				.getResources().getString(R.string.policy_inscribe));
		detailText.setText(buildDetailText(policy));
		// Tab characters separate the start and end dates from the surrounding words.
		validPeriodText.setText("保障服务期间为：" + policy.getStartDate() + "\t起，至\t"
				+ policy.getEndDate() + "\t止");
	}

	/**
	 * 生成保险内容
	 * 
	 * @param policy
	 *            保险说明
	 * @return 返回保险内容串
	 */
	private String buildDetailText(UndMsgEty policy) {
		// The text goes through HtmlUtils.toHalfWidth, which leaves its two leading tabs (a
		// paragraph indent) as they are.
		return HtmlUtils.toHalfWidth("\t\t示例保险机构已收到您的车辆\t"
				+ policy.getBrand() + "（星航设备编号：" + policy.getImei() + "）的投保。祝您骑行愉快！");
	}

	/**
	 * For policy id 8 the URL is SERVER_URL + "/app/policy/queryPolicyInfo/8.do"; the reply is
	 * tagged "reqData" and goes back to the fragment's onTaskEvent. The fragment's activity must
	 * be a MainActivity.
	 */
	public void requestPolicy(BaseFragment fragment, int insId) {
		String url = AppConstants.SERVER_URL + "/app/policy/queryPolicyInfo/"
				+ insId + ".do";
		TaskEntity entity = new TaskEntity(url, fragment.getPageTag(), null, "reqData");
		entity.setHttpType(1);
		((MainActivity) fragment.getActivity()).runTaskWithLoading(entity, fragment
				.getResources().getString(R.string.loadingData));
	}

	/**
	 * An unsuccessful reply passes the load-error text to ResultUtil and leaves the views
	 * unchanged; parse errors are reported rather than thrown to the caller.
	 */
	public void parsePolicyResult(MainActivity activity, String result) {
		try {
			if (ResultUtil.isSuccess(activity, result, activity.getResources()
					.getString(R.string.loadError))) {
				showPolicy(JsonUtils.getJsonObject(result, "result",
						UndMsgEty.class));
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

}
