/*
 * Shows a merchant's request to receive the claim payout as payment toward a purchase, and lets
 * the user approve or reject it. The request object comes from the "claimPay" argument, and either
 * button sends a bodiless request to a URL built from its pay id. On success the screen goes back
 * with a Boolean result, true only for approval, which ClaimValueFragment reads in its onResult.
 * On a failed answer the guard flag is cleared so the user can press again.
 */
package com.melravex.bicycle.view.claim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.claims.ClaimPayEty;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ToastUtil;

/**
 * 商户理赔支付确认界面
 */
public class ClaimPayFragment extends com.hd.hdframe.base.BaseFragment {

    private MainActivity activity;

    private View backView;
    private View cancelView;
    private View confirmView;
    private TextView detailText;

    /**
     * Payout request passed in by the caller; its outlet name, money and pay id are used here.
     */
    private ClaimPayEty claimPayEty;
    /**
     * Set when a decision is sent so that a second press cannot send another request; it is
     * cleared only when the answer is not a success.
     */
    private boolean submitting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_claim_pay, container, false);
    }

    @Override
    public void onLoad() {
        try {
            activity = (MainActivity) getActivity();
            initViews();
            initListeners();
            initData();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void initViews() {
        backView = getView().findViewById(R.id.iv_claimPay_back);
        cancelView = getView().findViewById(R.id.tv_claimPay_cancel);
        confirmView = getView().findViewById(R.id.tv_claimPay_confrim);
        detailText = (TextView) getView().findViewById(R.id.tv_claimPay_detail);
    }

    private void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backWithResult(ClaimPayFragment.this, null, R.anim.slide_out_right);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayDecision(0);
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayDecision(1);
            }
        });
    }

    private void initData() {
        claimPayEty = (ClaimPayEty) getArguments().getSerializable("claimPay");
        String outlet = claimPayEty.getOutletName();
        int money = claimPayEty.getMoney();
        // For example an outlet name and a money value of 500 produce text asking the user to
        // confirm that 500 yuan of the claim goes to that outlet, which cannot be changed
        // afterwards.
        detailText.setText(""
                + outlet + "\"" + "向你发起确认，请确保已同意" + money + "元的理赔额作为购车费用转给该商家，一旦确定，将不可更改。");
    }

    private void submitPayDecision(int decision) {
        // While a decision is still outstanding, another press only shows the loading dialog again
        // and sends nothing.
        if (submitting) {
            activity.showLoading(getResources().getString(R.string.loadingData));
            return;
        }
        submitting = true;
        String taskUrl = null, tag = null;
        // Only 0 (reject) and 1 (approve) are passed by the buttons; each picks the URL and also
        // the tag that onTaskEvent later turns into the result.
        switch (decision) {
        // 否决指定的理赔赔付请求 http://<server_url>/app/claim/pay/cancel/{payId}
            case 0:
                taskUrl = AppConstants.SERVER_URL + "/app/claim/pay/cancel/" + claimPayEty.getPayId() + "";
                tag = "cancel";
                break;
            // 同意指定的理赔赔付请求 http://<server_url>/app/claim/pay/approve/{payId}
            case 1:
                taskUrl = AppConstants.SERVER_URL + "/app/claim/pay/approve/" + claimPayEty.getPayId() + "";
                tag = "approve";
                break;
        }
        TaskEntity taskEntity = new TaskEntity(taskUrl, getTaskListener(), null, tag);
        // No body is sent; the same setHttpType(1) is used for the claim queries in
        // ClaimValueFragment.
        taskEntity.setHttpType(1);
        activity.loadWithDialog(taskEntity, getResources().getString(R.string.loadingData));
    }

    @Override
    public void onTaskEvent(String tag, TaskEntity taskEntity) {
        try {
            String result = taskEntity.getResult();
            if (ResultUtil.isSuccess(activity, result, "")) {
                // The result is true for the "approve" tag and false for "cancel", so the caller
                // can tell which decision went through.
                backWithResult(this, "approve".equals(tag), R.anim.slide_out_right);
            } else {
                // Clearing the flag lets the user try either button again after a failed answer.
                submitting = false;
                ToastUtil.showToast(getContext(), "");
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    @Override
    public boolean isBackInterceptedFlag() {
        // Answers true on every call; unlike ClaimValueFragment, this method does not go back with
        // a result itself.
        return true;
    }
}
