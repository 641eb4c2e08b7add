/*
 * Tracks the two pieces of evidence a claim needs, the police receipt and a photo near where the
 * bike was last seen. It reads the policy from the arguments, shows its number, and writes a
 * coloured status line for each piece. Taps open the matching upload screen with the current
 * policy. When a child screen returns a policy through onResult, it replaces the held one, the
 * status lines are redrawn, and hasNewPolicy is set. After that, leaving by the back button or
 * system back hands the updated policy to the previous screen.
 */
package com.melravex.bicycle.view.claim;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.insurance.claims.ClaimPolicyEty;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.LogUtil;

/**
 * 获取证据界面
 */
public class ObtainEvidenceFragment extends BaseFragment {
    private View backView;
    private View alarmReceiptView;
    private View photographView;
    private View cancelClaimView;
    private TextView policyIdText;
    private TextView receiptMsgText;
    private TextView photographMsgText;

    // 从上个界面传入的参数
    private ClaimPolicyEty claimPolicy;
    // 是否从证据上传界面返回
    private boolean hasNewPolicy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_obtain_evidence, container,
                false);
    }

    @Override
    public void onLoad() {
        // showPolicyId runs last because it loads claimPolicy and writes into views that bindViews
        // looks up. The listeners only read claimPolicy when clicked.
        try {
            bindViews();
            setListeners();
            showPolicyId();

        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void bindViews() {
        backView = getView().findViewById(R.id.tv_obtainEvidence_back);
        alarmReceiptView = getView().findViewById(R.id.tv_obtainEvidence_alarmReceipt);
        photographView = getView().findViewById(R.id.tv_obtainEvidence_photograph);
        cancelClaimView = getView().findViewById(R.id.tv_obtainEvidence_cancelClaim);
        policyIdText = (TextView) getView().findViewById(R.id.tv_obtainEvidence_policyID);
        receiptMsgText = (TextView) getView().findViewById(R.id.tv_obtainEvidence_receiptMsg);
        photographMsgText = (TextView) getView().findViewById(R.id.tv_obtainEvidence_photographMsg);
    }

    private void showPolicyId() {
        Bundle args = getArguments();
        // Without a "claimPolicy" argument this throws, and onLoad reports the exception.
        claimPolicy = (ClaimPolicyEty) args.getSerializable("claimPolicy");
        policyIdText.setText("保单号：" + claimPolicy.getPlcNo());

        // 更新证据状态
        updateEvidenceStatus();
    }

    private void setListeners() {
        // 后退
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // 上传接警回执
        alarmReceiptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(AlarmReceiptUploadFragment.class.getName());
            }
        });

        // 失窃车辆当前所在处图片
        photographView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(PhotoEvidenceFragment.class.getName());
            }
        });

        // 取消理赔
        cancelClaimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle args = new Bundle();
                args.putSerializable("clmId", claimPolicy.getClmId());
                openFragment(CancelClaimFragment.class.getName(), args, true,
                        R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    // 返回上个界面
    private void goBack() {
        // The previous screen gets the policy only if a child screen returned one; otherwise the
        // result is null.
        if (hasNewPolicy) {
            closeFragment(this, claimPolicy, R.anim.slide_out_right);
        } else {
            closeFragment(this, null, R.anim.slide_out_right);
        }
    }

    // 打开其他理赔界面
    private void openPage(String className) {
        // Every child screen receives the currently held policy, which may be one an earlier child
        // returned.
        Bundle args = new Bundle();

        // 传入数据并打开界面
        args.putSerializable("claimPolicy", claimPolicy);
        // The policy object goes to the child screen, and that screen's result replaces it in
        // onResult.
        openFragment(className, args, true,
                R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 更新图片状态
     */
    private void updateEvidenceStatus() {

        // One builder is reused for both status texts and cleared after the first one is set.
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // LinkMovementMethod is what makes the ClickableSpan react to touches in this TextView.
        receiptMsgText.setMovementMethod(LinkMovementMethod.getInstance());
        if (claimPolicy.getAlarmReceiptUploaded() == 1) {

            // Either uploaded piece of evidence reveals the cancel option; this method never hides
            // it again.
            cancelClaimView.setVisibility(View.VISIBLE);

            spannable.append("状态：").append("待审核");
            // "状态：" is 3 characters, so 3 to 6 covers the three-character status word; for
            // "已上传1张图片", 7 characters, the span runs from 3 to 10.
            spannable.setSpan(new NoUnderlineSpan(), 3, 6,
                    0);
        } else {
            spannable.append("状态：").append("未上传");
            spannable.setSpan(new NoUnderlineSpan(), 3, 6,
                    0);
        }

        // After the status line come a blank line and two tabs, then the fixed guidance text.
        spannable.append("\n\n\t\t")
                .append("请报警后尽快拿到立案回执并及时上传，立案回执是理赔时的必要证据，上传时请仔细核对回执日期。");
        receiptMsgText.setText(spannable);

        spannable.clear();

        photographMsgText.setMovementMethod(LinkMovementMethod.getInstance());
        if (claimPolicy.getLostLocationUploaded() == 1) {

            cancelClaimView.setVisibility(View.VISIBLE);

            spannable.append("状态：").append("已上传1张图片");
            spannable.setSpan(new NoUnderlineSpan(), 3, 10,
                    0);
        } else {
            spannable.append("状态：").append("未上传");
            spannable.setSpan(new NoUnderlineSpan(), 3, 6,
                    0);
        }

        spannable.append("\n\n\t\t")
                .append("丢车后，需要立即追车，直到车辆最后消失地点300米范围内并拍照取证；若车辆再次移动，需要再次进行追车并取证。");
        photographMsgText.setText(spannable);
    }

    // 去除超链接的下划线
    private class NoUnderlineSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Colours the span blueFont and removes the underline. onClick is empty, so the span
            // only styles the status word.
            ds.setColor(getResources().getColor(R.color.blueFont));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }

    @Override
    public boolean isBackInterceptedFlag() {
        // The back key takes the same path as the back button, so an updated policy is returned
        // either way; true is handed back to the base class.
        goBack();
        return true;
    }

    @Override
    public void onResult(Object object) {
        hasNewPolicy = true;
        // The result is cast straight to ClaimPolicyEty, so a result of any other type throws
        // ClassCastException here.
        claimPolicy = (ClaimPolicyEty) object;
        LogUtil.log("onResultDtat",claimPolicy.toString());
        updateEvidenceStatus();
    }
}
