/*
 * Animates a progress bar and a bike marker from zero up to the completed percentage of a mileage
 * target, one percent per main-looper Handler message. update works out the step count and the
 * interval, then posts the first message. advance moves one step, updates the running distance
 * label and posts again until it reaches the target step. At 100 steps the completion panel
 * replaces the progress view, and stop removes any pending message.
 */
package com.melravex.bicycle.view.person.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.util.DistanceFormatter;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 *按月任务进度显示
 */
public class MonthTaskProgress {

    private TextView endValueView;
    private TextView progressValueView;
    private ProgressBar progressBar;
    private View bikeView;
    private View proView;
    private View completeView;
    private TextView completeValueView;
    /**
     * The total animation budget; update divides it by the target in km to get the per-step
     * interval.
     */
    private int delayMillis = 1500;

    /**
     * The percentage to reach, capped at 100.
     */
    private int targetStep;
    /**
     * The current percentage; it starts at 0 and only increases.
     */
    private int step;
    private double stepWidth;
    private double distance;
    private int intervalMillis = 15;

    /**
     * Bound to the main looper, so advance updates the views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
               advance();
        }
    };


    public MonthTaskProgress(View rootView) {
        endValueView = (TextView) rootView.findViewById(R.id.monthTask_endValue);
        progressValueView = (TextView) rootView.findViewById(R.id.monthTask_progressValue);
        progressBar = (ProgressBar) rootView.findViewById(R.id.monthTask_progress);
        bikeView = rootView.findViewById(R.id.monthTask_bikeView);
        proView = rootView.findViewById(R.id.monthTask_proView);
        completeView = rootView.findViewById(R.id.monthTask_completeView);
        completeValueView = (TextView) rootView.findViewById(R.id.monthTask_completeValue);

    }


    /**
     * 更新公里进度，
     *
     * @param target   目标公里数
     * @param complete 完成公里数
     */
    public void update(double target, double complete) {
        // Completed mileage is capped at the target, so the percentage cannot pass 100.
        if (complete > target) complete = target;
        if (target > 0)
            intervalMillis = (int) (delayMillis / target);
        this.distance = complete;
        // For example, 12.5 completed of 50 gives 25 steps. With target 0 and complete 0 the
        // division gives NaN, which casts to 0, so nothing starts.
        targetStep = (int) (complete / target * 100);
        targetStep = (targetStep > 100) ? 100 : targetStep;
        // Pixels per percent, taken from the bar's width at the moment of the call.
        stepWidth = progressBar.getWidth() / 100f;
        endValueView.setText(DistanceFormatter.formatWithPattern(target, "#.#") + "km");

        if (targetStep>0)
            handler.sendEmptyMessage(0);
    }

    private void advance() {
        step++;
        // For example, 6 px per step at step 1 gives x = 6; with a 40 px marker, x is raised to
        // 20, half the marker's width.
        float bikeX = (float) stepWidth * step;
        if (bikeX < bikeView.getWidth() / 2)
            bikeX = bikeView.getWidth() / 2;
        bikeView.setX(bikeX);
        progressBar.setProgress(step);
        // The running label scales the distance by step/targetStep: distance 12.5, targetStep 25
        // and step 10 give "5.0km".
        String value = DistanceFormatter.formatWithPattern((distance * step / targetStep), "#.0") + "km";
        progressValueView.setText(value);

        // Posts again until the target step. At 100 the completion panel shows; otherwise the last
        // step prints the exact distance floored to two decimals, so 12.567 gives "12.56km".
        if (step < targetStep) {
            handler.sendEmptyMessageDelayed(0, intervalMillis);
        }else if (step >= 100)//已完成目标
            showComplete(distance);
        else if (step == targetStep && step != 100){
            DecimalFormat df = new DecimalFormat( "#0.##");
            df.setRoundingMode(RoundingMode.FLOOR);
            value = df.format(distance) + "km";
            Log.i("Count", "complete:"+distance);
            Log.i("Count", "value:"+value);
            progressValueView.setText(value);
        }
    }

    //目标值为完成值,以百分之百进度显示
    private void showComplete(double complete) {
        proView.setVisibility(View.GONE);
        completeView.setVisibility(View.VISIBLE);
        // This branch runs only when step and targetStep are both 100, so value equals complete.
        double value = complete * step/targetStep;
        String va = DistanceFormatter.formatWithPattern(value, "#.#") + "km";
        completeValueView.setText(va);

    }


    //停止进度刷新
    public void stop() {
        // Removing message 0 ends the chain, because advance only posts again from within a
        // handled message.
        if (handler.hasMessages(0))
            handler.removeMessages(0);
    }

}
