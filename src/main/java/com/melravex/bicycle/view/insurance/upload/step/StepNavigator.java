/*
 * Binds a step list to the R.id.rv_steps GridView in the owning fragment's view, one column per
 * step, and turns taps on it into opening the tapped step's fragment with the list passed along.
 * Construction first finds the current index by matching step class names against
 * fragment.getFragmentName() and then builds the grid, so the fragment's view must already exist.
 * Forward taps open only steps whose state is above 0, and backward taps open unless
 * setBackLocked(true) was called. The constructors that take an insId also store it in
 * InsuranceCache as the policy id.
 */
package com.melravex.bicycle.view.insurance.upload.step;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.GridView;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.insurance.StepEntity;
import com.melravex.bicycle.view.insurance.adapter.StepAdapter;

import java.util.ArrayList;

/**
 * 步骤导航器，管理 GridView 步骤条的创建、每步状态的更新和跳转。
 */
public class StepNavigator {

    private GridView gridView;
    private StepAdapter adapter;
    /**
     * Stays 0 when no step's class name matches the fragment, so the first step is then treated as
     * current.
     */
    private int currentIndex;
    private BaseFragment fragment;
    private ArrayList<StepEntity> steps;
    private int insId;
    private boolean enabled, hideState;
    private boolean lockGoBack;

    /**
     * @param fragment 持有此导航器的 Fragment，用于获取 GridView 和跳转
     * @param steps    步骤列表
     */
    public StepNavigator(BaseFragment fragment, ArrayList<StepEntity> steps) {
        this.fragment = fragment;
        this.steps = steps;
        // Must run before setupGrid, which hands currentIndex to the adapter.
        findCurrentIndex();
        setupGrid();
    }

    /**
     * @param fragment 持有此导航器的 Fragment
     * @param steps    步骤列表
     * @param insId    保险/保单 ID，写入 InsuranceCache
     */
    public StepNavigator(BaseFragment fragment, ArrayList<StepEntity> steps, int insId) {
        this(fragment, steps);
        // insId is read only when a tap navigates, so setting it after the grid is built still
        // reaches every tap.
        this.insId = insId;
        InsuranceCache.getInstance().setPolicyId(insId);

    }

    /**
     * Repeats the setup instead of chaining to the two-argument constructor because hideState has
     * to be set before setupGrid passes it to the adapter.
     */
    public StepNavigator(BaseFragment fragment, ArrayList<StepEntity> steps, int insId, boolean notShowState) {
        this.fragment = fragment;
        this.steps = steps;
        this.insId = insId;
        this.hideState = notShowState;
        InsuranceCache.getInstance().setPolicyId(insId);

        findCurrentIndex();
        setupGrid();
    }

    /**
     * 初始化 GridView 步骤条
     */
    private void setupGrid() {
        gridView = (GridView) fragment.getView().findViewById(R.id.rv_steps);
        gridView.setNumColumns(steps.size());
        // ColorDrawable(0) is fully transparent, so tapped cells show no selector highlight.
        gridView.setSelector(new ColorDrawable(0));
        adapter = new StepAdapter(fragment.getActivity(), steps, hideState, currentIndex) {
            @Override
            public void onStepClick(int index) {
                if (index == StepNavigator.this.currentIndex) {
                    return;
                }
                // Example with current index 1: tapping 3 opens it only if its state is above 0,
                // and tapping 0 opens it unless back navigation is locked.
                if ((index > StepNavigator.this.currentIndex && StepNavigator.this.steps.get(index).getState() > 0)
                        || (index < StepNavigator.this.currentIndex && !StepNavigator.this.lockGoBack)) {
                    StepNavigator.this.navigateTo(StepNavigator.this.steps.get(index).getClassName());
                }
            }
        };
        gridView.setAdapter(adapter);
    }

    /**
     * 更新步骤状态列表并刷新 GridView
     */
    public void updateSteps(ArrayList<StepEntity> steps) {
        this.steps = steps;
        // currentIndex is not recomputed, so the new list must keep the same order of steps.
        adapter.refreshItems(steps);
    }

    /**
     * 获取当前步骤
     */
    public StepEntity getCurrentStep() {
        return steps.get(currentIndex);
    }

    /**
     * 获取上一步步骤
     */
    public StepEntity getPreviousStep() {
        // This and getNextStep throw IndexOutOfBoundsException on the first and on the last step
        // respectively.
        return steps.get(currentIndex -1);
    }

    public StepEntity getNextStep() {
        return steps.get(currentIndex +1);
    }

    private void findCurrentIndex() {
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getClassName().equals(fragment.getFragmentName())) {
                currentIndex = i;
                break;
            }
        }
    }

    private void navigateTo(String targetClassName) {
        if (targetClassName.equals(fragment.getFragmentName())) {
            return;
        }
        // The receiving fragment gets the same insId, the step list as a Serializable and the hide
        // flag, so it can build its own navigator from them.
        Bundle data = new Bundle();
        data.putInt("ins_id", insId);
        data.putSerializable("steps", steps);
        data.putBoolean("notShowState", hideState);
        fragment.openFragment(targetClassName, data, false, 0, 0);
    }

    public int getInsId() {
        return insId;
    }

    public void setInsId(int insId) {
        this.insId = insId;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public void setBackLocked(boolean b) {
        this.lockGoBack = b;
    }
}
