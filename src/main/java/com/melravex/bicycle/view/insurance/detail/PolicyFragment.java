/*
 * Shows the insurance policy as one detail step: it builds a StepNavigator from the arguments,
 * then uses PolicyDetailView to request and show the policy for the id in "ins_id". Unlike
 * ConfirmationLetterFragment, it passes the "steps" argument to StepNavigator without checking it
 * for null or emptiness.
 */
package com.melravex.bicycle.view.insurance.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.view.insurance.upload.step.StepNavigator;

import java.util.ArrayList;

/**
 * 【保险详情步骤】保险保单
 *
 */
public class PolicyFragment extends BaseFragment {

    private View backButton;

    private int insId;
    private PolicyDetailView detailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_policy, container, false);
    }

    @Override
    public void onLoad() {
        // Setup errors, such as missing arguments, are reported instead of crashing the screen.
        try {
            initViews();
            initData();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = getView().findViewById(R.id.iv_ins_back);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeFragment(PolicyFragment.this, null, 0);
            }

        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        insId = getArguments().getInt("ins_id");
        // The step list is passed as it stands, even when the argument is absent.
        ArrayList steps = (ArrayList) getArguments().getSerializable("steps");
        boolean notShowState = getArguments().getBoolean("notShowState");
        new StepNavigator(this, steps, insId, notShowState);

        // The policy layout must contain the view ids that PolicyDetailView looks up.
        detailView = new PolicyDetailView(getView());
        detailView.requestPolicy(PolicyFragment.this, insId);
    }

    @Override
    public void onTaskEvent(String tag, TaskEntity entity) {
        // Each task result is parsed as the policy reply; this fragment sends no other request.
        detailView.parsePolicyResult((MainActivity) getActivity(), entity.getResult());
    }

}
