/*
 * Shows the insurance confirmation letter for the policy id in "ins_id", using PolicyDetailView to
 * request the policy info and fill the letter's text views. Unlike PolicyFragment, it accepts a
 * missing "steps" argument and creates a StepNavigator only when the step list is non-empty. Every
 * task result is handed to the detail view for parsing.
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
 * 【保险详情步骤】保险确认函
 *
 */
public class ConfirmationLetterFragment extends BaseFragment {

    private View backButton;

    /**
     * Policy id read from the "ins_id" argument and used for the policy request.
     */
    private int insId;
    private PolicyDetailView detailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_confirmation_letter, container, false);
    }

    @Override
    public void onLoad() {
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
                // The back button passes 0 as the close animation, where BikePicFragment passes a
                // slide-out animation.
                closeFragment(ConfirmationLetterFragment.this, null,
                        0);
            }

        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        insId = getArguments().getInt("ins_id");
        // Starting from an empty list lets the size check below run when no "steps" argument was
        // passed.
        ArrayList steps = new ArrayList<>();
        if (getArguments().getSerializable("steps") != null) {
            steps = (ArrayList) getArguments().getSerializable("steps");
        }
        boolean notShowState = getArguments().getBoolean("notShowState");
        if (steps.size() != 0) {
            new StepNavigator(this, steps, insId, notShowState);
        }

        // The detail view looks up its text views in this fragment's root view, so the letter
        // layout must contain the policy detail ids.
        detailView = new PolicyDetailView(getView());
        detailView.requestPolicy(ConfirmationLetterFragment.this, insId);
    }

    @Override
    public void onTaskEvent(String tag, TaskEntity entity) {
        // Every result goes to parsePolicyResult without a tag check, since the only request sent
        // is the policy request.
        detailView.parsePolicyResult((MainActivity) getActivity(), entity.getResult());
    }

}
