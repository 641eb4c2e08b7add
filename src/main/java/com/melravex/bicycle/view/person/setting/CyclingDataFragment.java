/*
 * Shows cycling statistics for the current device over the current week, month or year. Choosing a
 * tab sets mode and sends two tagged HTTP requests: one for period totals and one for per-day or
 * per-month curve data. Both answers arrive in onTaskEvent, which drops any not tagged for the
 * active mode and counts the rest. After the second answer, fillChartLists builds four value
 * series, and bindStatistics draws them into the curves, the text fields and two wave levels. The
 * wave animators start in initViews, are cancelled in onPause and are restarted after each bind.
 */
package com.melravex.bicycle.view.person.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.graph.CyclingCurData;
import com.melravex.bicycle.entity.person.graph.CyclingGraphData;
import com.melravex.bicycle.entity.person.graph.CyclingGraphYearData;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DeviceSettingReminder;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.motion.MotionCurveWithLine;
import com.melravex.bicycle.view.custom.wave.WaveAnimator;
import com.melravex.bicycle.view.custom.wave.WaveView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 人>>骑行
 */

public class CyclingDataFragment extends com.hd.hdframe.base.BaseFragment {
    /**
     * Codes for the three periods. They serve both as tab codes and as the mode values switched on
     * by loadData, belongsToMode, parseGraphData, fillChartLists and bindStatistics.
     */
    private static final int PERIOD_WEEK = 1;
    private static final int PERIOD_MONTH = 2;
    private static final int PERIOD_YEAR = 3;
    /**
     * Not a period; it only selects the back branch in PeriodClickListener.
     */
    private static final int ACTION_BACK = 4;

    private TextView weekTab;
    private TextView monthTab;
    private TextView yearTab;

    private TextView distanceView;
    private TextView timeView;
    private TextView climbingView;
    private TextView averageView;
    private TextView paceView;
    private ImageView backButton;

    private WaveView primaryWave;
    private WaveView secondaryWave;

    private MotionCurveWithLine distanceCurve;
    private MotionCurveWithLine timeCurve;
    private MotionCurveWithLine climbingCurve;
    private MotionCurveWithLine averageCurve;

    private WaveAnimator primaryWaveAnimator;
    private WaveAnimator secondaryWaveAnimator;

    /**
     * Curve data with one slot per weekday (7), per day of the current month (28–31) or per month
     * (12). Each list is rebuilt whenever its curve response is parsed.
     */
    private ArrayList<CyclingGraphData> weekGraphData;
    private ArrayList<CyclingGraphData> monthGraphData;
    private ArrayList<CyclingGraphYearData> yearGraphData;

    /**
     * Series for the four curves. fillChartLists rebuilds them for the current mode just before
     * bindStatistics reads them.
     */
    private List<Float> mileValues;
    private List<Float> timeValues;
    private List<Float> speedValues;
    private List<Float> upMileValues;

    /**
     * Set from the current device in onLoad. It stays 0 when there is no device, which makes
     * loadData return without requesting anything.
     */
    private int devId;
    /**
     * The active period; belongsToMode tests incoming response tags against it.
     */
    private int mode = PERIOD_WEEK;
    /**
     * Counts responses accepted for the current mode; reaching two completes a load.
     */
    private int requestCount;
    private int waveColor = Color.parseColor("#44FFFFFF");
    private int waveLevel = 2;

    /**
     * Totals for each period. Each stays null until a successful totals response, and
     * bindStatistics substitutes an empty object in that case.
     */
    private CyclingCurData weekData;
    private CyclingCurData monthData;
    private CyclingCurData yearData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cycling_data_layout, container, false);
        return root;
    }

    @Override
    public void onLoad() {
        View root = getView();
        initViews(root);
        initListeners();

        // Without a current device, the reminder is shown and no data is requested.
        if (activity.getDeviceManager().getCurrentDevice() == null) {
            DeviceSettingReminder.showDeviceSettingReminder(this);
        } else {
            devId = activity.getDeviceManager().getCurrentDevice().getDevId();
            loadData(mode);
        }
    }

    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.cycling_back);
        weekTab = (TextView) view.findViewById(R.id.cycling_title_week);
        // Week is preselected to match the initial mode of PERIOD_WEEK.
        weekTab.setSelected(true);

        monthTab = (TextView) view.findViewById(R.id.cycling_title_month);

        yearTab = (TextView) view.findViewById(R.id.cycling_title_year);

        distanceView = (TextView) view.findViewById(R.id.cycling_data_distance);
        timeView = (TextView) view.findViewById(R.id.cycling_data_time);
        climbingView = (TextView) view.findViewById(R.id.cycling_data_climbing);
        averageView = (TextView) view.findViewById(R.id.cycling_data_average);
        paceView = (TextView) view.findViewById(R.id.cycling_data_trace_pace);

        primaryWave = (WaveView) view.findViewById(R.id.data_wave);
        primaryWave.setType(1);
        primaryWave.setBorder(waveLevel, waveColor);
        primaryWave.setWaveColors(Color.parseColor("#4000a0e9"), Color.parseColor("#8000ff4e"));

        secondaryWave = (WaveView) view.findViewById(R.id.data_wave1);
        secondaryWave.setType(2);
        secondaryWave.setBorder(waveLevel, waveColor);
        secondaryWave.setWaveColors(Color.parseColor("#4000a0e9"), Color.parseColor("#8000ff4e"));

        distanceCurve = (MotionCurveWithLine) view.findViewById(R.id.CurveWithLineDistance);
        timeCurve = (MotionCurveWithLine) view.findViewById(R.id.CurveWithLineTime);
        climbingCurve = (MotionCurveWithLine) view.findViewById(R.id.CurveWithLineClimbing);
        averageCurve = (MotionCurveWithLine) view.findViewById(R.id.CurveWithLineAverage);

        // Both animators start at level 0; bindStatistics sets the real levels and starts them
        // again.
        secondaryWaveAnimator = new WaveAnimator(secondaryWave, 0.0F);
        secondaryWaveAnimator.start();
        primaryWaveAnimator = new WaveAnimator(primaryWave, 0.0F);
        primaryWaveAnimator.start();
    }

    private void initListeners() {
        weekTab.setOnClickListener(new PeriodClickListener(PERIOD_WEEK));
        monthTab.setOnClickListener(new PeriodClickListener(PERIOD_MONTH));
        yearTab.setOnClickListener(new PeriodClickListener(PERIOD_YEAR));
        backButton.setOnClickListener(new PeriodClickListener(ACTION_BACK));
    }

    /**
     * One listener class serves all four buttons; the code given to the constructor picks the
     * branch.
     */
    private class PeriodClickListener implements View.OnClickListener {
        private int period;

        public PeriodClickListener(int period) {
            this.period = period;
        }

        @Override
        public void onClick(View v) {
            switch (period) {
                case PERIOD_WEEK:
                    weekTab.setSelected(true);
                    monthTab.setSelected(false);
                    yearTab.setSelected(false);
                    // Resetting the counter before changing mode drops the progress of an earlier
                    // load. Late answers from another period are then rejected by belongsToMode.
                    requestCount = 0;
                    mode = PERIOD_WEEK;
                    loadData(mode);
                    break;
                case PERIOD_MONTH:
                    weekTab.setSelected(false);
                    monthTab.setSelected(true);
                    yearTab.setSelected(false);
                    requestCount = 0;
                    mode = PERIOD_MONTH;
                    loadData(mode);
                    break;
                case PERIOD_YEAR:
                    weekTab.setSelected(false);
                    monthTab.setSelected(false);
                    yearTab.setSelected(true);
                    requestCount = 0;
                    mode = PERIOD_YEAR;
                    loadData(mode);
                    break;
                case ACTION_BACK:
                    removeFragment(CyclingDataFragment.this, null, R.anim.slide_out_right);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Sends the totals request and the curve request for the given period. Both carry
     * getHandler(), so each result returns to onTaskEvent with the tag given to its TaskEntity.
     */
    private void loadData(int mode) {
        // With no device id, nothing is requested and the loading dialog is not shown.
        if (devId <= 0) {
            return;
        }

        // The dialog is dismissed in onTaskEvent only after both responses arrive.
        activity.showLoading(getResources().getString(R.string.onLoading));

        switch (mode) {
            case PERIOD_WEEK:
                requestCurWeek();
                requestGraphWeek();
                break;
            case PERIOD_MONTH:
                requestCurMonth();
                requestGraphMonth();
                break;
            case PERIOD_YEAR:
                requestCurYear();
                requestGraphYear();
                break;
            default:
                break;
        }
    }

    /*
     * 获取骑行数据--当年统计曲线（包括月平均）数据接口
     * {baseUrl}/app/dev/static/graph/curyear/{devId}.do
     */
    private void requestGraphYear() {
        // URL from the server base plus device id; for example, device 15 gives
        // ".../graph/curyear/15.do". The fourth TaskEntity argument is the tag that onTaskEvent
        // and belongsToMode match on.
        String url = AppConstants.SERVER_URL + "/app/dev/static/graph/curyear/" + devId + ".do";
        TaskEntity task = new TaskEntity(url, getHandler(), null, "getgraphcuryear");
        task.setHttpType(1);
        executeTask(task);
    }

    /*
     * 获取骑行数据--当年统计数据接口
     * {baseUrl}/app/dev/static/curyear/{devId}.do
     */
    private void requestCurYear() {
        String url = AppConstants.SERVER_URL + "/app/dev/static/curyear/" + devId + ".do";
        TaskEntity task = new TaskEntity(url, getHandler(), null, "getcuryear");
        task.setHttpType(1);
        executeTask(task);
    }

    /*
     * 获取骑行数据--当月统计曲线（包括日平均）数据接口
     * {baseUrl}/app/dev/static/graph/curmonth/{devId}.do
     */
    private void requestGraphMonth() {
        String url = AppConstants.SERVER_URL + "/app/dev/static/graph/curmonth/" + devId + ".do";
        TaskEntity task = new TaskEntity(url, getHandler(), null, "getgraphcurmonth");
        task.setHttpType(1);
        executeTask(task);
    }

    /*
     * 获取骑行数据--当月统计数据接口
     * {baseUrl}/app/dev/static/curmonth/{devId}.do
     */
    private void requestCurMonth() {
        String url = AppConstants.SERVER_URL + "/app/dev/static/curmonth/" + devId + ".do";
        TaskEntity task = new TaskEntity(url, getHandler(), null, "getcurmonth");
        task.setHttpType(1);
        executeTask(task);
    }

    /*
     * 获取骑行数据--当周统计曲线数据接口
     * {baseUrl}/app/dev/static/graph/curweek/{devId}.do
     */
    private void requestGraphWeek() {
        String url = AppConstants.SERVER_URL + "/app/dev/static/graph/curweek/" + devId + ".do";
        TaskEntity task = new TaskEntity(url, getHandler(), null, "getgraphcurweek");
        task.setHttpType(1);
        executeTask(task);
    }

    /*
     * 获取骑行数据--当周统计数据接口
     * {baseUrl}/app/dev/static/curweek/{devId}.do
     */
    private void requestCurWeek() {
        String url = AppConstants.SERVER_URL + "/app/dev/static/curweek/" + devId + ".do";
        TaskEntity task = new TaskEntity(url, getHandler(), null, "getcurweek");
        task.setHttpType(1);
        executeTask(task);
    }

    @Override
    public void onTaskEvent(String param, TaskEntity object) throws Exception {
        try {
            // Responses tagged for another period are neither handled nor counted, so a late
            // answer from a previous tab cannot complete the current load.
            if (!belongsToMode(param)) {
                return;
            }
            // The count rises before the success check, so a failed response still counts toward
            // the two and the dialog is still dismissed.
            requestCount++;
            String response = object.getResult();

            if ("getcurweek".equals(param)
                    && ResultUtil.isSuccess(activity, response, null)) {
                String content = JsonUtils.getJsonString(response, "result");

                // Week totals are stored only when "result" is non-empty; the month and year
                // branches store their totals directly.
                if (!ToastUtil.isEmpty(content)) {
                    // 本周统计数据
                    weekData = JsonUtils.getJsonObject(response, "result", CyclingCurData.class);
                }
            } else if ("getgraphcurweek".equals(param)
                    && ResultUtil.isSuccess(activity, response, null)) {
                // 当周统计曲线数据
                parseGraphData(mode, response);
            } else if ("getcurmonth".equals(param)
                    && ResultUtil.isSuccess(activity, response, null)) {
                // 当月统计数据接口
                monthData = JsonUtils.getJsonObject(response, "result", CyclingCurData.class);
            } else if ("getgraphcurmonth".equals(param)
                    && ResultUtil.isSuccess(activity, response, null)) {
                // 当月统计曲线（包括日平均）数据接口
                parseGraphData(mode, response);
            } else if ("getcuryear".equals(param)
                    && ResultUtil.isSuccess(activity, response, null)) {
                // 当年统计数据接口
                yearData = JsonUtils.getJsonObject(response, "result", CyclingCurData.class);
            } else if ("getgraphcuryear".equals(param)
                    && ResultUtil.isSuccess(activity, response, null)) {
                // 当年统计曲线（包括月平均）数据接口
                parseGraphData(mode, response);
            }

            // 两次请求结束才将数据填充到表
            if (requestCount == 2) {
                // Runs once both the totals and curve answers for this mode are in, in either
                // order, for example getgraphcurweek then getcurweek. The charts are then
                // refreshed once and the counter reset.
                fillChartLists(mode);
                bindStatistics(mode);
                requestCount = 0;
                activity.dismissLoading();
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            // An exception after both answers were counted still resets the counter and closes the
            // dialog. An exception on the first answer leaves that to the second.
            if (requestCount >= 2) {
                requestCount = 0;
                activity.dismissLoading();
            }
        }
    }

    /**
     * Maps the active mode to its two request tags; any other mode accepts nothing.
     */
    private boolean belongsToMode(String param) {
        switch (mode) {
            case PERIOD_WEEK:
                return "getcurweek".equals(param) || "getgraphcurweek".equals(param);
            case PERIOD_MONTH:
                return "getcurmonth".equals(param) || "getgraphcurmonth".equals(param);
            case PERIOD_YEAR:
                return "getcuryear".equals(param) || "getgraphcuryear".equals(param);
            default:
                return false;
        }
    }

    /**
     * Builds a list of fixed length with one default entry per slot, then puts each server entry
     * into the slot given by its createTime. Slots without data keep the default, and a later
     * entry for the same slot replaces an earlier one.
     */
    private void parseGraphData(int mode, String response) throws Exception {
        switch (mode) {
            case PERIOD_WEEK:
                weekGraphData = new ArrayList<CyclingGraphData>();

                // 填充默认0数据
                for (int i = 0; i < 7; i++) {
                    weekGraphData.add(new CyclingGraphData());
                }

                ArrayList<CyclingGraphData> weekList = new ArrayList<CyclingGraphData>();
                weekList = JsonUtils.getJsonList(response, "result", CyclingGraphData.class);

                // 填充曲线list，如果本周无数据则用0填充曲线
                for (int i = 0; i < weekList.size(); i++) {
                    // The index is used as 1-based, so an index of 3 fills slot 2. An index
                    // outside 1..7 makes set throw, and onTaskEvent catches it.
                    int weekIndex = DateUtils.getWeekdayIndex(new Date(weekList.get(i)
                            .getCreateTime()));
                    weekGraphData.set(weekIndex - 1, weekList.get(i));
                }
                break;
            case PERIOD_MONTH:
                monthGraphData = new ArrayList<CyclingGraphData>();
                ArrayList<CyclingGraphData> monthList = new ArrayList<CyclingGraphData>();
                monthList = JsonUtils.getJsonList(response, "result", CyclingGraphData.class);

                // 填充默认0数据
                int month = DateUtils.getMonth(new Date());
                if (month == 1 || month == 3 || month == 5
                        || month == 7 || month == 8 || month == 10
                        || month == 12) {
                    for (int i = 0; i < 31; i++) {
                        monthGraphData.add(new CyclingGraphData());
                    }
                } else if (month == 2) {
                    // 当月无数据时按当前日期取年份
                    int year = DateUtils.getYear(monthList.isEmpty() ? new Date()
                            : new Date(monthList.get(0).getCreateTime()));

                    // Gregorian leap rule: a year divisible by 4 and not by 100, or divisible by
                    // 400, gets 29 slots. A year divisible by 100 but not by 400 gets 28.
                    if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                        for (int i = 0; i < 29; i++) {
                            monthGraphData.add(new CyclingGraphData());
                        }
                    } else {
                        for (int i = 0; i < 28; i++) {
                            monthGraphData.add(new CyclingGraphData());
                        }
                    }
                } else {
                    for (int i = 0; i < 30; i++) {
                        monthGraphData.add(new CyclingGraphData());
                    }
                }

                // 填充曲线list，如果当月无数据则用0填充曲线
                for (int i = 0; i < monthList.size(); i++) {
                    // The day of the month is 1-based; day 31 goes to slot 30, which exists only
                    // in a 31-slot list.
                    int monthIndex = DateUtils.getDayOfMonth(new Date(monthList.get(i)
                            .getCreateTime()));
                    monthGraphData.set(monthIndex - 1, monthList.get(i));
                }
                break;
            case PERIOD_YEAR:
                yearGraphData = new ArrayList<CyclingGraphYearData>();

                // 填充默认0数据
                for (int i = 0; i < 12; i++) {
                    yearGraphData.add(new CyclingGraphYearData());
                }

                ArrayList<CyclingGraphYearData> yearList = new ArrayList<CyclingGraphYearData>();
                yearList = JsonUtils.getJsonList(response, "result", CyclingGraphYearData.class);

                // 填充曲线list，如果本年无数据则用0填充曲线
                for (int i = 0; i < yearList.size(); i++) {
                    // Month 12 goes to slot 11; the list always has 12 slots here.
                    int monthIndex = DateUtils.getMonth(new Date(yearList.get(i).getCreateTime()));
                    yearGraphData.set(monthIndex - 1, yearList.get(i));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the parsed curve list for the mode into four parallel float series of the same length,
     * with zeros when nothing has been parsed yet.
     */
    private void fillChartLists(int mode) {
        mileValues = new ArrayList<Float>();
        timeValues = new ArrayList<Float>();
        speedValues = new ArrayList<Float>();
        upMileValues = new ArrayList<Float>();

        switch (mode) {
            case PERIOD_WEEK:
                if (weekGraphData == null || weekGraphData.isEmpty()) {
                    for (int i = 0; i < 7; i++) {
                        mileValues.add(0f);
                        timeValues.add(0f);
                        speedValues.add(0f);
                        upMileValues.add(0f);
                    }
                } else {
                    for (int i = 0; i < weekGraphData.size(); i++) {
                        mileValues.add(weekGraphData.get(i).getDailyMile());
                        // Time is divided by 3600, so a raw value of 5400 becomes 1.5.
                        timeValues.add(weekGraphData.get(i).getDailyTime() / 3600.0f);
                        upMileValues.add(weekGraphData.get(i).getDailyUpMile());
                        speedValues.add(weekGraphData.get(i).getDailyAvgSpeed());
                    }
                }
                break;
            case PERIOD_MONTH:
                if (monthGraphData == null || monthGraphData.isEmpty()) {
                    // The zero fallback is sized by the days in the current month.
                    for (int i = 0; i < DateUtils.getDaysInMonth(Calendar.getInstance().getTime()); i++) {
                        mileValues.add(0f);
                        timeValues.add(0f);
                        speedValues.add(0f);
                        upMileValues.add(0f);
                    }
                } else {
                    for (int i = 0; i < monthGraphData.size(); i++) {
                        mileValues.add(monthGraphData.get(i).getDailyMile());
                        timeValues.add(monthGraphData.get(i).getDailyTime() / 3600.0f);
                        upMileValues.add(monthGraphData.get(i).getDailyUpMile());
                        speedValues.add(monthGraphData.get(i).getDailyAvgSpeed());
                    }
                }
                break;
            case PERIOD_YEAR:
                if (yearGraphData == null || yearGraphData.isEmpty()) {
                    for (int i = 0; i < 12; i++) {
                        mileValues.add(0f);
                        timeValues.add(0f);
                        speedValues.add(0f);
                        upMileValues.add(0f);
                    }
                } else {
                    for (int i = 0; i < yearGraphData.size(); i++) {
                        mileValues.add(yearGraphData.get(i).getMonthlyMile());
                        // Year entries use the monthly getters in place of the daily ones.
                        timeValues.add(yearGraphData.get(i).getMonthlyTime() / 3600.0f);
                        upMileValues.add(yearGraphData.get(i).getMonthlyUpMile());
                        speedValues.add(yearGraphData.get(i).getMonthlyAvgSpeed());
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Pushes the four series into their curves, then writes the totals for the mode into the text
     * views and wave levels. It needs fillChartLists to have run first for the same mode.
     */
    private void bindStatistics(int mode) {
        distanceCurve.setAmount(mileValues.size());
        // Each curve's maximum is the largest value in its series; for example, distances 0, 4.5
        // and 12 give 12. An empty series would make Collections.max throw.
        distanceCurve.setMax(Collections.max(mileValues));
        distanceCurve.setValues(mileValues);

        timeCurve.setAmount(timeValues.size());
        timeCurve.setMax(Collections.max(timeValues));
        timeCurve.setValues(timeValues);

        climbingCurve.setAmount(upMileValues.size());
        climbingCurve.setMax(Collections.max(upMileValues));
        climbingCurve.setValues(upMileValues);

        averageCurve.setAmount(speedValues.size());
        averageCurve.setMax(Collections.max(speedValues));
        averageCurve.setValues(speedValues);

        switch (mode) {
            case PERIOD_WEEK:
                // A missing totals response leaves weekData null, so a fresh object supplies the
                // values shown.
                if (weekData == null) {
                    weekData = new CyclingCurData();
                }

                distanceView.setText(DistanceFormatter.formatDecimalOneOrTwo(weekData.getTotalMile()));
                // Total time gets the same division by 3600 as the curve series.
                timeView.setText(DistanceFormatter.formatDecimalOneOrTwo(weekData.getTotalTime() / 3600.0f));
                climbingView.setText(DistanceFormatter.formatDecimalOneOrTwo(weekData.getUpMile()));
                averageView.setText(DistanceFormatter.formatDecimalOneOrTwo(weekData.getAvgSpeed()));
                paceView.setText(DistanceFormatter.formatDecimalOneOrTwo(weekData.getPace()));

                // The primary wave shows up mileage as a share of the total, and the secondary
                // wave shows down mileage.
                primaryWaveAnimator.setLevel(calculateRatio(weekData.getUpMile(),
                        weekData.getTotalMile()));
                secondaryWaveAnimator.setLevel(calculateRatio(weekData.getDownMile(),
                        weekData.getTotalMile()));
                break;
            case PERIOD_MONTH:
                if (monthData == null) {
                    monthData = new CyclingCurData();
                }
                distanceView.setText(DistanceFormatter.formatDecimalOneOrTwo(monthData.getTotalMile()));
                timeView.setText(DistanceFormatter.formatDecimalOneOrTwo(monthData.getTotalTime() / 3600.0f));
                climbingView.setText(DistanceFormatter.formatDecimalOneOrTwo(monthData.getUpMile()));
                averageView.setText(DistanceFormatter.formatDecimalOneOrTwo(monthData.getAvgSpeed()));
                paceView.setText(DistanceFormatter.formatDecimalOneOrTwo(monthData.getPace()));

                primaryWaveAnimator.setLevel(calculateRatio(monthData.getUpMile(),
                        monthData.getTotalMile()));
                secondaryWaveAnimator.setLevel(calculateRatio(monthData.getDownMile(),
                        monthData.getTotalMile()));
                break;
            case PERIOD_YEAR:
                if (yearData == null) {
                    yearData = new CyclingCurData();
                }

                distanceView.setText(DistanceFormatter.formatDecimalOneOrTwo(yearData.getTotalMile()));
                timeView.setText(DistanceFormatter.formatDecimalOneOrTwo(yearData.getTotalTime() / 3600.0f));
                climbingView.setText(DistanceFormatter.formatDecimalOneOrTwo(yearData.getUpMile()));
                averageView.setText(DistanceFormatter.formatDecimalOneOrTwo(yearData.getAvgSpeed()));
                paceView.setText(DistanceFormatter.formatDecimalOneOrTwo(yearData.getPace()));

                primaryWaveAnimator.setLevel(calculateRatio(yearData.getUpMile(),
                        yearData.getTotalMile()));
                secondaryWaveAnimator.setLevel(calculateRatio(yearData.getDownMile(),
                        yearData.getTotalMile()));
                break;
            default:
                break;
        }

        // Restarted so that the levels just set are animated.
        primaryWaveAnimator.start();
        secondaryWaveAnimator.start();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both animations when paused; only the next bindStatistics starts them again.
        secondaryWaveAnimator.cancel();
        primaryWaveAnimator.cancel();
    }

    private float calculateRatio(float partialMile, float totalMile) {
        float ratio = 0.0f;
        // Returns partialMile / totalMile only when partialMile is non-zero and totalMile is at
        // least 100. For example, 30 and 120 give 0.25, while 30 and 80 give 0. The guard also
        // keeps a zero total out of the division.
        if (partialMile != 0 && !(totalMile < 100)){
            ratio = partialMile / totalMile;
        }
        return ratio;
    }
}
