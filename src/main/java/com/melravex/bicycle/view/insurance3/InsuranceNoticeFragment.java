/*
 * Shows the insurance purchase notice as one step of a multi-step flow, and lets the user move on
 * to the basic-data step once they tick the claim clause. onLoad finds the views and binds the
 * listeners, then loadData reads the step list and ins_id from the arguments and builds a
 * StepNavigator over them. It takes the notice text from InsuranceCache, or requests it from the
 * server when the cache is empty. A successful response stores the text back in the cache and
 * renders it, so a later load of this screen can skip the request. The agreed flag decides whether
 * confirm fetches the notice or advances.
 */
package com.melravex.bicycle.view.insurance3;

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
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.StepEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PageNavigator;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.insurance.adapter.NoticeTextAdapter;
import com.melravex.bicycle.view.insurance.upload.step.InsuranceCache;
import com.melravex.bicycle.view.insurance.upload.step.StepNavigator;
import com.melravex.bicycle.view.customView.NoScrollListView;

import java.util.ArrayList;
import java.util.Collections;

public class InsuranceNoticeFragment extends BaseFragment {
    private StepNavigator flow;
    private ArrayList<StepEntity>steps;
    private int insId;
    private MainActivity mainActivity;
    private View backButton;
    private View confirmButton;
    private View claimClauseIcon;
    private TextView claimClauseText;
    private NoScrollListView noticeListView;
    private View claimClauseLayout;
    private TextView promptText;
    /**
     * Set once notice text is shown, either from the cache or from a successful response; until
     * then the confirm button fetches the notice instead of advancing.
     */
    private boolean agreed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_insurance_notice, container, false);
    }

    @Override
    public void onLoad() {
        try {
            // The order matters: views must be found before listeners are bound, and loadData uses
            // the buttons, the clause row and the list. Any exception is reported rather than
            // thrown.
            mainActivity = (MainActivity) getActivity();
            initViews();
            bindListeners();
            loadData();
        }
        catch (Exception e){
            CrashReporter.reportException(e);
        }
    }

    private void initViews() {
        backButton = getView().findViewById(R.id.iv_ins_back);
        confirmButton = getView().findViewById(R.id.tv_ins_notice_confirm);
        noticeListView = (NoScrollListView) getView().findViewById(R.id.lv_notice_purchasePrice);
        claimClauseIcon = (ImageView) getView().findViewById(R.id.iv_ins_claimClause);
        claimClauseText = (TextView) getView().findViewById(R.id.tv_ins_claimClause);
        claimClauseLayout = getView().findViewById(R.id.ll_ins_claimClause);
        promptText = (TextView) getView().findViewById(R.id.iv_ins_prompt);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment(InsuranceNoticeFragment.this, null, R.anim.slide_out_right);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!agreed) {
                    requestNotice();
                }
                else{
                    proceedToNext();
                }
            }
        });

        claimClauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state is the checkbox value that proceedToNext checks; no
                // separate boolean holds it.
                claimClauseIcon.setSelected(!claimClauseIcon.isSelected());
            }
        });

        claimClauseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guide page is chosen by the trimmed clause label text itself.
                PageNavigator.openProblemGuide(InsuranceNoticeFragment.this, claimClauseText.getText().toString().trim());
            }
        });

    }

    private void loadData(){
        Bundle arguments = getArguments();
        steps = (ArrayList<StepEntity>) arguments.getSerializable("steps");
        // When ins_id is absent it defaults to -1, which proceedToNext treats as no id to pass on.
        insId = arguments.getInt("ins_id", -1);
        flow = new StepNavigator(this, steps, insId);
        StepEntity step = flow.getCurrentStep();
        // A state above 1 means this step was already finished (proceedToNext sets 2), so the
        // screen becomes read-only: confirm and the clause row are hidden.
        if (step.getState() > 1) {
            confirmButton.setVisibility(View.GONE);
            claimClauseLayout.setVisibility(View.GONE);
            // 这里要置为可以跳转
            flow.setEnabled(true);
        }
        String notice = InsuranceCache.getInstance().getQrCode();
        if(!ToastUtil.isEmpty(notice)) {
            agreed = true;
            showNoticeList(notice);
        }
        else{
            requestNotice();
        }
    }

    // 结束当前流程，跳转到下一流程
    private void proceedToNext() {
        // The clause icon must be selected; otherwise a toast names the clause and no state
        // changes.
        if(!claimClauseIcon.isSelected()){
            ToastUtil.showToast(getActivity(), "请勾选" + claimClauseText.getText().toString().trim());
            return;
        }
        // Marks this step done and unlocks the next step only if it is still 0. For example,
        // current 1 and next 0 become current 2 and next 1, while a next step already at 1 or
        // beyond keeps its state.
        flow.getCurrentStep().setState(2);
        if (flow.getNextStep().getState() == 0) {
            flow.getNextStep().setState(1);
        }
        Bundle toArgs = new Bundle();
        // Only a positive id is forwarded, so the default -1 is left out of the next fragment's
        // arguments.
        if (insId > 0) {
            toArgs.putInt("ins_id", insId);
        }
        // The step list with the updated states is passed on, so the next screen sees this step as
        // finished.
        toArgs.putSerializable("steps", steps);
        openFragment(InsBasicDataFragment.class.getName(), toArgs, false, 0, 0);
    }

    private void showNoticeList(String notices){
        // The text is ';'-separated, with the last field as the prompt: "a;b;c;note" gives the
        // list [a, b, c] and the prompt "note".
        String prompt = notices.substring(notices.lastIndexOf(";") + 1);
        String[] noticeArr = notices.substring(0,notices.lastIndexOf(";")).split(";");
        ArrayList<String>list = new ArrayList<>();
        Collections.addAll(list, noticeArr);
        NoticeTextAdapter noticeTextAdapter = new NoticeTextAdapter(getActivity(), list);
        noticeListView.setAdapter(noticeTextAdapter);
        promptText.setText(prompt);
    }

    // 请求投保须知
    private void requestNotice() {
        String reqUrl = AppConstants.SERVER_URL + "/app/policy/queryPolicyNoticeDesc.do";
        TaskEntity entity = new TaskEntity(reqUrl, getTaskCallback(), null, "reqData");
        entity.setHttpType(1);
        // A loading indicator shows while the request runs; the answer arrives in onTaskEvent.
        mainActivity.requestWithLoading(entity, getResources().getString(R.string.loadingData));
    }

    @Override
    public void onTaskEvent(String reqId, TaskEntity task) {
        try {
            // Only one kind of request is made here, so reqId is not checked. The notice text sits
            // at result.payDesc in the response JSON.
            if (ResultUtil.isSuccess(mainActivity, task.getResult(), null)) {
                agreed = true;
                String result = task.getResult();
                String jsonString = JsonUtils.getJsonString(result, "result");
                String payDesc = JsonUtils.getJsonString(jsonString, "payDesc");
                InsuranceCache.getInstance().setQrCode(payDesc);
                showNoticeList(payDesc);
            }
        }
        catch (Exception e){
            CrashReporter.reportException(e);
        }
    }
}
