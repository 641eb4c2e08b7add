/*
 * Shows the payout of a completed claim. After binding its views it requests the completed-payment
 * record for the "ins_id" argument. When the "reqData" reply passes ResultUtil's check, it fills
 * in the amount, confirmation time, outlet name and a fixed completed label.
 */
package com.melravex.bicycle.view.claim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.claims.CompletePayEty;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.JsonUtils;

/**
 * 理赔成功界面
 *
 */
public class ClaimSuccessFragment extends BaseFragment {
    private MainActivity activity;
    private View backView;
    private TextView agreeMoneyText;
    private TextView agreeTimeText;
    private TextView storeIdText;
    private TextView stateText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_claim_success, container,
                false);
	}

	@Override
	public void onLoad() {
		try {
			// bindViews must run before setListeners, because setListeners also starts the request
			// and the reply writes into the bound text views.
			activity = (MainActivity) getActivity();
			bindViews();
			setListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    private void bindViews() {
        backView = getView().findViewById(R.id.iv_claimSuccess_back);
        agreeMoneyText = (TextView) getView().findViewById(R.id.tv_claimSuccess_agreeMoney);
        agreeTimeText = (TextView) getView().findViewById(R.id.tv_claimSuccess_agreeTime);
        storeIdText = (TextView) getView().findViewById(R.id.tv_claimSuccess_storeId);
        stateText = (TextView) getView().findViewById(R.id.tv_claimSuccess_state);
    }

    private void setListeners() {
        backView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                closeFragment(ClaimSuccessFragment.this, null, R.anim.slide_out_right);
            }
        });

        // 请求服务器数据
        requestCompletePay();

    }

    /**
     * 请求完赔信息
     */
    private void requestCompletePay() {
        // Bundle.getInt returns 0 when the key is absent, so a missing argument produces a URL
        // with 0 as the id.
        int insId = getArguments().getInt("ins_id");
        String url = AppConstants.SERVER_URL + "/app/claim/completePay/query/" + insId + ".do";

        TaskEntity entity = new TaskEntity(url, getTaskListener(), null, "reqData");
        entity.setHttpType(1);

        // The request runs through the activity behind a loading dialog; its reply comes back to
        // onTaskEvent tagged "reqData".
        activity.loadWithDialog(entity, getResources().getString(R.string.loadingData));
    }

    private void showPayInfo(CompletePayEty pe) {
        // The amount is printed as-is with the yuan suffix, so 1200 becomes "1200元".
        agreeMoneyText.setText(pe.getMoney() + "元");
        agreeTimeText.setText(DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, pe.getAckTime()));
        storeIdText.setText(pe.getOutletName());
        stateText.setText(getResources().getString(R.string.claim_complete));
    }

    @Override
    public void onTaskEvent(String taskTag, TaskEntity taskEntity) {
        try{
            String jsonStr = taskEntity.getResult();
            // Both the tag and ResultUtil's success check must pass. On failure ResultUtil is
            // given the loadError text, and nothing is shown.
            if ("reqData".equals(taskTag)
                    && ResultUtil.isSuccess(activity, jsonStr, getResources().getString(R.string.loadError))) {
                CompletePayEty pe = JsonUtils.getJsonObject(jsonStr, "result", CompletePayEty.class);
                showPayInfo(pe);
            }
        } catch (Exception e){
        }
    }
}
