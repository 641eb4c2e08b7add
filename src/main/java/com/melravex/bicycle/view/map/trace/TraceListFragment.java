/*
 * Shows one device's traces as a paged list, and returns the chosen day or days to the main
 * activity as a start and end time in milliseconds. onLoad binds the views, builds the adapter and
 * footer loader, and then requests the first page. Each loaded page is added to the shared traces
 * list. Taps, the back-to-today button and the confirm button each close the fragment with a
 * Bundle holding startTime and endTime. The adapter shares the traces, selectedPositions and
 * dateNames lists with this fragment, so changing them and calling notifyDataSetChanged is how the
 * rows refresh.
 */
package com.melravex.bicycle.view.map.trace;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.map.trace.TraceList;
import com.melravex.bicycle.entity.map.trace.TraceListBean;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DeviceSettingReminder;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.model.span.SimpleTextWatcher;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;
import com.melravex.bicycle.view.map.trace.adapter.TraceListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轨迹列表页面
 *
 */
public class TraceListFragment extends BaseFragment {
    /**
     * Stays -1 until onLoad reads the "devId" argument, and -1 means no device is set.
     */
    private int deviceId = -1;

    /**
     * 主窗口
     */
    private MainActivity activity;

    /**
     * 加载布局
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_trace_list, container, false);
    }

    /**
     * 绑定组件
     * @param view 根视图
     */
    private void findViews(View view) {
        traceListView = (ListView)view.findViewById(R.id.tracesel_list);
        backToTodayButton = (TextView)view.findViewById(R.id.trace_backtoday);
        backButton = (TextView)view.findViewById(R.id.tracesel_back);
        confirmButton = (TextView)view.findViewById(R.id.tracesel_confrim);
        filterEdit = (EditText)view.findViewById(R.id.tracesel_edit);
    }

    @Override
    public void onLoad() {
        try {
            activity = (MainActivity) getActivity();
            // The order matters: views must be found before listeners are bound, and setupAdapter
            // must create listLoader before the else branch below uses it.
            findViews(getView());
            bindListeners();
            setupAdapter();
            // Bundle.getInt returns 0 when the key is absent, so only an explicit -1 reaches the
            // reminder branch.
            deviceId=getArguments().getInt("devId");
            if(deviceId==-1){

                DeviceSettingReminder.showDeviceSettingReminder(this);

            }else{
                // The footer shows the loading text before the first page request goes out, and
                // onTaskEvent later replaces it.
                listLoader.setLoadingState(true, activity.getResources().getString(R.string.onLoading));
                loadTraces();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeFragment(TraceListFragment.this, null, R.anim.slide_out_right);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Selections are list positions, not dates, so the branches below look each one up
                // in traces.
                if (selectedPositions.size() == 0) {
                    ToastUtil.showToast(activity, "请至少选择一天");
                    return;
                } else if (selectedPositions.size() == 1) {
                    // A single selected day gives that day's bounds, from the start of the day to
                    // its end.
                    bundle.putLong("startTime", DateUtils.getDayStartMillis(traces.get(selectedPositions.get(0)).date));
                    bundle.putLong("endTime", DateUtils.getDayEndMillis(traces.get(selectedPositions.get(0)).date));
                } else {
                    // Sorting makes neighbouring entries comparable, so a difference of exactly 1
                    // between them means adjacent rows.
                    Collections.sort(selectedPositions);
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        // Only the last pass decides the final bundle, because it overwrites the
                        // values from earlier passes. For sorted positions [2,3,4], the last pass
                        // puts endTime as the day end of traces[2] and startTime as the day start
                        // of traces[4].
                        if (i == selectedPositions.size() - 1) {
                            if (selectedPositions.get(i) - selectedPositions.get(i - 1) == 1) {
                                bundle.putLong("endTime", DateUtils.getDayEndMillis(traces.get(selectedPositions.get(0)).date));
                                bundle.putLong("startTime", DateUtils.getDayStartMillis(traces.get(selectedPositions.get(selectedPositions.size() - 1)).date));
                            } else {
                                ToastUtil.showToast(activity, "请选择连续的日期，谢谢！");
                                return;
                            }
                        } else {
                            // On every earlier pass, any gap between neighbours, such as [2,4],
                            // shows the toast and returns without closing the fragment.
                            if (Integer.valueOf(selectedPositions.get(i + 1)) - Integer.valueOf(selectedPositions.get(i)) == 1) {
                                bundle.putLong("endTime", traces.get(selectedPositions.get(0)).date);
                                bundle.putLong("startTime", traces.get(selectedPositions.get(selectedPositions.size() - 1)).date);
                            } else {
                                ToastUtil.showToast(activity, "请选择连续的日期，谢谢！");
                                return;
                            }
                        }
                    }
                }
                // Reached only when every selected position passed the adjacency check.
                activity.closeFragment(TraceListFragment.this, bundle, R.anim.slide_out_left);
            }
        });

        filterEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text can change before setupAdapter has run, so there is nothing to update yet.
                if (traceAdapter == null) {
                    return;
                }
                // An empty box clears the keyword and turns highlighting back on. Any other text
                // is trimmed and used as the keyword with highlighting off.
                if (s.length() == 0) {
                    traceAdapter.keyword = "";
                    traceAdapter.highlightEnabled = true;
                } else {
                    traceAdapter.keyword = s.toString().trim();
                    traceAdapter.highlightEnabled = false;
                }
                traceAdapter.notifyDataSetChanged();
            }
        });

        backToTodayButton.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                    // Uses the current time, so openDay sends today's start and end bounds.
                    openDay(System.currentTimeMillis());
                }
            });

        traceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's date comes from the adapter item, not from traces, so the value
                    // follows whatever getItem returns for that position.
                    long date = ((TraceList) (traceAdapter.getItem(position))).date;
                    openDay(date);
                }
            });
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        traces = new ArrayList<TraceList>();
        selectedPositions = new ArrayList<Integer>();
        dateNames = new ArrayList<String>();
        traceAdapter = new TraceListAdapter(activity, traces, selectedPositions, dateNames) {
            @Override
            public void onSelect(int position) {
                // The first selection is just added, and later taps toggle the position in or out
                // of the list.
                if (selectedPositions.size() == 0) {
                    selectedPositions.add(position);
                    traceAdapter.notifyDataSetChanged();
                    return;
                } else {
                    if (selectedPositions.contains(position)) {
                        // Boxing to Integer makes remove match by value; remove(int) would delete
                        // by index instead.
                        selectedPositions.remove(Integer.valueOf(position));
                    } else {
                        selectedPositions.add(position);
                    }
                    traceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEdit(final int position) {
                final ConfirmDialog2 dialog2 = new ConfirmDialog2(activity);
                // The dialog caps the input at 10 characters, with "确定" as the confirm text.
                dialog2.showInput("更改名称", "输入您想修改的名称", 10, "确定");
                dialog2.setConfirmListener(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The new name goes into the URL path percent-encoded, and its length is
                        // capped at 10 by showInput.
                        String TESPURL = AppConstants.SERVER_URL + "/app/dev/track/rename/" + traces.get(position).id + "/" + Uri.encode(dialog2.getInputText()) + ".do";
                        TaskEntity entity = new TaskEntity(TESPURL, TraceListFragment.this.getTaskListener(), null, "rename");
                        entity.setHttpType(1);
                        activity.executeTask(entity);
                        // The name changes locally right after the request is queued. The "rename"
                        // reply in onTaskEvent only refreshes the list on success.
                        traces.get(position).name = dialog2.getInputText();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        };
        traceListView.setAdapter(traceAdapter);
        // Scrolling to the footer requests the next page with the current pageIndex.
        listLoader = new LoadMoreFooter(getActivity(), traceListView) {
            @Override
            public void onLoadMore() {
                listLoader.setLoadingState(true, TraceListFragment.this.getResources().getString(R.string.onLoading));
                loadTraces();
            }
        };
    }

    /**
     * 打开某天轨迹
     *
     * @param timestamp 毫秒时间戳
     */
    private void openDay(long timestamp) {
        try {
            Bundle bundle = new Bundle();
            // Both bounds come from the same timestamp, so a tap always selects exactly one
            // calendar day.
            bundle.putLong("startTime", DateUtils.getDayStartMillis(timestamp));
            bundle.putLong("endTime", DateUtils.getDayEndMillis(timestamp));
            // Closes this fragment and passes the range to the activity with a left slide-out.
            activity.closeFragment(this, bundle, R.anim.slide_out_left);
        } catch (Exception e) {
        }
    }

    /**
     * 按页加载轨迹
     */
    private void loadTraces() {
        String TESPURL =  AppConstants.SERVER_URL+"/app/dev/track/list.do";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deviceId", deviceId);
        // Page size is sent as the string "20", while deviceId and pageIndex are sent as numbers.
        map.put("pageSize", "20");
        // pageIndex starts at 0 and is advanced only in onListLoaded after a non-empty page. A
        // failed request therefore retries the same page.
        map.put("pageIndex", pageIndex);
        map.put("date", new Date(System.currentTimeMillis()).getTime());
        String jsonString = JsonUtils.toJson2(map);
        TaskEntity entity = new TaskEntity(TESPURL, getTaskListener(), jsonString, "TraceList");
        activity.executeTask(entity);

    }

    @Override
    public void onTaskEvent(String taskId, TaskEntity target) {
        try {
            String jsonResult = target.getResult();
            // Replies are told apart by the task id given to each TaskEntity: "TraceList" for
            // pages and "rename" for renames.
            if ("TraceList".equals(taskId)){
                if (ResultUtil.isSuccess(activity, jsonResult, null)) {
                    String data = JsonUtils.getJsonString(jsonResult, "result");
                    onListLoaded(data, jsonResult);
                } else {
                    // On failure the footer shows the retry text and pageIndex is unchanged.
                    listLoader.setLoadingState(false, activity.getResources().getString(R.string.loadError_again));
                }
            }else if("rename".equals(taskId)){
                // "修改失败" is passed to ResultUtil.isSuccess, and the local rename only becomes
                // visible on success.
                if(ResultUtil.isSuccess(activity, jsonResult, "修改失败")){
                    traceAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * 处理轨迹加载时（翻页获取到数据后）
     *
     * @param jsonData JSON数据
     * @param jsonResult 返回数据
     */
    private void onListLoaded(String jsonData, String jsonResult) {
        if (!ToastUtil.isEmpty(jsonData)) {
            // The whole reply is parsed again into TraceListBean; the extracted jsonData is only
            // used to test for emptiness.
            TraceListBean result = JsonUtils.fromJsonClass(jsonResult, TraceListBean.class);
            // An empty page ends paging without touching pageIndex or traces.
            if (result.result == null|| result.result.isEmpty()) {// 没有更多
                listLoader.showEndHint(getResources().getString(R.string.noMoreData));
                return;
            }
            traces.addAll(result.result);
            traceAdapter.notifyDataSetChanged();
            listLoader.setLoadingState(false, getResources().getString(R.string.loadMore));
            // Advanced only after the rows are added, so the next loadTraces asks for the
            // following page.
            pageIndex++;
        } else if (ToastUtil.isEmpty(jsonData)&&traces.isEmpty()) {// 一开始就没有数据
            listLoader.showEndHint("您还没有相关轨迹数据哦~");
        }else if(ToastUtil.isEmpty(jsonData)&&!traces.isEmpty()){//加载结束
            listLoader.showEndHint(getResources().getString(R.string.noMoreData));
        }
    }


    /**
     * 轨迹列表适配器
     */
    private TraceListAdapter traceAdapter;

    private int pageIndex;
    /**
     * 返回按钮
     */
    private TextView backButton;
    /**
     * 确认按钮
     */
    private TextView confirmButton;
    /**
     * 跳转到今天按钮
     */
    private TextView backToTodayButton;

    /**
     * 筛选框
     */
    private EditText filterEdit;
    /**
     * 轨迹列表
     */
    private ListView traceListView;
    /**
     * 底部加载器
     */
    private LoadMoreFooter listLoader;
    /**
     * 轨迹数据
     */
    private List<TraceList> traces;
    /**
     * 已选中天数的位置
     */
    private ArrayList<Integer> selectedPositions;
    /**
     * 交给适配器的文字列表
     */
    private ArrayList<String> dateNames;
}
