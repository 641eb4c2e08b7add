/*
 * Shows a device's alarm history in two lists, movement alarms (type 1) and battery alarms (type
 * 2), and lets the user page back through older entries, delete one entry or delete all of them.
 * onLoad binds the views and asks for the newest page. Every server reply arrives in onTaskEvent,
 * keyed by the action string set in requestWarnings or deleteWarning. Page replies are split by
 * type into trackWarnings and batteryWarnings, which act as pending buffers: showWarnings hands
 * them to each list and empties them once the list holds their last item. selectedWarning carries
 * an item from the delete callback to the deleteItem reply, so a second delete started before that
 * reply overwrites it.
 */
package com.melravex.bicycle.view.person.warning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.wraning.WarningBean;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

public class WarningFragment extends BaseFragment {

	/** 返回按钮 */
	private View backButton;
	/** 删除全部按钮 */
	private View deleteAllButton;
	
	/** 布防报警信息列表 */
	private WarningListView trackList;
	/** 电量报警信息列表 */
	private WarningListView batteryList;
	
	/** 标记当前所选的报警信息 */
	private WarningBean selectedWarning;
	
	/**
	 * True until the first showWarnings call, and only then does a failed page load show the
	 * load-error toast.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Pending battery alarms from page replies, kept until batteryList already ends with their
	 * last item; trackWarnings below does the same for movement alarms.
	 */
	private ArrayList<WarningBean> batteryWarnings = new ArrayList<>();
	private ArrayList<WarningBean> trackWarnings = new ArrayList<>();

	/** Time of the oldest item received from the shared history request, in milliseconds. */
	private long oldestWarningTime = Long.MAX_VALUE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ft_warning, container, false);
		return view;
	}
	
    @Override
    public void onLoad() {
		initViews(getView());
        bindListeners();
        
        // The dialog is shown here rather than in requestWarnings, because action 0 also serves
        // load-more paging, which runs without a dialog.
        hostActivity.showLoading(getResources().getString(R.string.onLoading));
        
        //请求所有的报警数据
		requestWarnings(0, System.currentTimeMillis()/1000);
    }

	private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.warning_back);
        deleteAllButton = (TextView) view.findViewById(R.id.warning_delall);
        trackList = (WarningListView) view.findViewById(R.id.trackWarningListView);
        batteryList = (WarningListView)view.findViewById(R.id.batteryWarningListView);
	}

	private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishFragment(WarningFragment.this, null, R.anim.slide_out_right);
			}
		});
		deleteAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//请求删除所有的报警信息
		        requestWarnings(2, 0);
			}
		});
		// Both lists share one callback, so paging and delete requests from either list use the
		// same request methods and the same selectedWarning.
		trackList.setWarnCallback(warnListener );
		batteryList.setWarnCallback(warnListener );
	}
	
    /**
     * 请求报警信息
     * @param action 0-获取报警信息，2-删除所有的报警信息
     */
    private void requestWarnings(int action, long time) {
    	String url = null;
        String actionStr = null;
        switch (action) {
		// The time is in seconds and anchors the page, and the path fixes the page size at 20; for
		// example, time 1000 gives .../history/1000/20.do.
		case 0:
			//获取报警信息
	        url = AppConstants.SERVER_URL + "/app/dev/rmd/history/" + time + "/20.do";
	        actionStr = "reqData";
			break;
		case 2:
			//请求删除所有的报警信息
	        url = AppConstants.SERVER_URL + "/app/dev/deleteAllRmd.do";
	        actionStr = "deleteAll";
	        // Only delete-all raises the loading dialog here.
	        hostActivity.showLoading(getResources().getString(R.string.onLoading));
			break;
		}
        TaskEntity entity = new TaskEntity(url, getTaskHandler(), null, actionStr);
        entity.setHttpType(1);
        executeTask(entity);
    }
    
    /**
     * 删除指定的报警信息
     */
    private void deleteWarning(){
    	// The endpoint takes a JSON array of ids, so a one-element array removes just the selected
    	// item.
    	int ids[] = {selectedWarning.rmdId};
        String url = AppConstants.SERVER_URL + "/app/dev/deleteRmd.do";
        TaskEntity entity = new TaskEntity(url, getTaskHandler(), JsonUtils.toJson2(ids), "deleteItem");
        // Unlike requestWarnings, this passes the task and the loading text to the host activity
        // instead of calling executeTask directly.
        hostActivity.loadWithDialog(entity,getResources().getString(R.string.onLoading));
    }

    @Override
    public void onTaskEvent(String action, TaskEntity entity) {
        // Any exception while parsing a reply or updating the lists is reported and not rethrown.
        try {
            String result = entity.getResult();
            if ("reqData".equals(action)) {  
                if (ResultUtil.isSuccess(hostActivity, result, null)) {
                    // An empty result field still goes through showWarnings, so the pending
                    // buffers are checked and firstLoad is cleared.
                    if(ToastUtil.isEmpty(JsonUtils.getJsonString(result, "result"))){//服务器无数据时显示空列表
                    	showWarnings(new ArrayList<WarningBean>());
                    } else {
		                ArrayList<WarningBean> warningList = JsonUtils.getJsonList(result, "result", WarningBean.class);
		                // splitByType fills the pending buffers and lowers oldestWarningTime; it
		                // returns the unsplit list, which showWarnings only checks for null.
		                showWarnings(splitByType(warningList));
                    }
                } else {
                    // A null list marks a failed request: the buffers are not checked, and the
                    // error toast appears only on the first load.
                    showWarnings(null);
                }
            } else if ("deleteItem".equals(action)) {
                //删除指定的报警信息
                if (ResultUtil.isSuccess(hostActivity, result, null)) {
                    // 删除成功
                	if(selectedWarning.type == 1){
                		// An item whose type is neither 1 nor 2 is removed from no list but still
                		// gets the success toast.
                		trackList.removeWarning(selectedWarning);

                	}else if (selectedWarning.type == 2){
                		batteryList.removeWarning(selectedWarning);
                	}
                    ToastUtil.show(getActivity(), getResources().getString(R.string.delete_success));
                } else {
                    ToastUtil.show(getActivity(), getResources().getString(R.string.delete_fail));
                }
                // Cleared whatever the outcome, so the next delete works only on the item its
                // callback passes.
                selectedWarning = null;
                
            }else if ("deleteAll".equals(action)){
                if (ResultUtil.isSuccess(hostActivity, result, null)) {                	
                    //删除所有的报警信息
                    trackList.clearWarnings();
                    batteryList.clearWarnings();
                    // Resetting the anchor means later paging is based only on items that arrive
                    // after the clear.
                    oldestWarningTime = Long.MAX_VALUE;
                    ToastUtil.show(getActivity(), getResources().getString(R.string.delete_success));
                } else {
                    ToastUtil.show(getActivity(), getResources().getString(R.string.delete_fail));
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }
    
    private WarningListView.WarningCallback warnListener = new WarningListView.WarningCallback() {
		
		@Override
		public void onLoadMore(WarningBean lastWarning) {
		      //加载历史数据
            if (lastWarning != null) {
                // Bean times are milliseconds while the request takes seconds, hence the division;
                // the oldest item received so far becomes the next page anchor.
                requestWarnings(0, Math.min(lastWarning.time, oldestWarningTime) / 1000);
            } else {
                // A null lastWarning restarts paging from the current time.
                requestWarnings(0, System.currentTimeMillis() / 1000);
            }
		}
		
		@Override
		public void delete(WarningBean warning) {

            // Stored in the field so the deleteItem reply can tell which list to remove it from.
            selectedWarning = warning;
            deleteWarning();
		}
	};
	
    private void showWarnings(ArrayList<WarningBean> warningList) {

        int removePosTrack = -1;
        int removePosBattery = -1;
        
        if (warningList != null) {// 请求数据成功
            
        	// The flag is 0 if the buffer still holds items the list lacks, and 1 if it was empty
        	// or has just been cleared. The list's appendWarnings receives it as its second
        	// argument, or -1 when the request failed.
        	removePosTrack = clearHandledList(trackList, trackWarnings);

        	removePosBattery = clearHandledList(batteryList, batteryWarnings);
        } else {
            if(warningList == null && firstLoad == true){
                ToastUtil.show( getActivity(),getResources().getString( R.string.loadError)); //第一次的时候提示
            }
        }

    	
    	// Called even after a failure, with whatever the buffers still hold and -1 as the flag.
    	trackList.appendWarnings(trackWarnings, removePosTrack);
    	batteryList.appendWarnings(batteryWarnings, removePosBattery);
        firstLoad = false;
    }
    
    /**
     * 如果列表已包含待处理数据的最后一条，则清空待处理的数据。
     * @param list 报警信息列表。
     * @param toDoList 待处理的报警信息列表。
     * @return 处理结果，0-表示有数据待处理但是没有清空，1-表示无数据待处理或已清空。
     */
    private int clearHandledList(WarningListView list, ArrayList<WarningBean> toDoList){
        // Example: a buffer [a, b] whose b is already the list's last item is cleared and 1 is
        // returned; if b is not last yet, the buffer stays and 0 is returned.
        int removePosition = 1;
        if(!toDoList.isEmpty()){//当前有数据待处理。
	        if (list.isLastWarning(toDoList.get(toDoList.size()-1))) {
	        	toDoList.clear();
	        } else {
	        	removePosition = 0;
	        }
        }
        
        return removePosition;
    }
    
    /**
     * 分离出报警信息和电量信息
     */
    private ArrayList<WarningBean> splitByType(ArrayList<WarningBean>warnings){
    	for (WarningBean warningBean : warnings) {
			// Tracks the smallest time over every received item of any type, to serve as the next
			// page anchor.
			oldestWarningTime = Math.min(oldestWarningTime, warningBean.time);
			// Types other than 1 and 2 still lower the anchor but join neither buffer.
			if(warningBean.type == 1){
				trackWarnings.add(warningBean);
			} else if(warningBean.type == 2){
				batteryWarnings.add(warningBean);
			}
		}
    	
    	return warnings;
    }
    
}
