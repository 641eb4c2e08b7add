/*
 * Shows the people who signed up for one cycling activity, identified by the "id" extra, with the
 * sign-up count in "number" and an "isMy" flag. The first page is requested through a presenter
 * that answers on a handler tied to this screen. A list saved in the instance state is reused
 * instead of being fetched again. Other classes reach the list, adapter, presenter and footer
 * helper only through the static accessors, which take the instance explicitly.
 */
package com.melravex.bicycle.view.square.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.ApplyPersonEntity;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;

import java.util.ArrayList;

import unnamed.ApplyPersonAdapter;
import unnamed.ApplyPersonBackClickListener;
import unnamed.ApplyPersonHandler;
import unnamed.ApplyPersonListFooterHelper;
import unnamed.ListFooterHelper;
import unnamed.PersonListPresenter;
import unnamed.PullToRefreshMode;
import com.melravex.bicycle.util.ToastUtil;

/**
 * <p>
 * 骑行活动报名人员列表
 * </p>
 */
@SuppressLint("HandlerLeak")
public class ApplyPersonListActivity extends BaseActivity {

	private ListView listView;
	private TextView backButton;
	private ApplyPersonAdapter adapter;
	private PullToRefreshListView refreshListView;
	/**
	 * Here number is only used to check that there is anything to load.
	 */
	private int targetId, number;  //活动ID,报名人数
	/**
	 * Only carried through the intent and saved state in this class.
	 */
	private boolean isMy = false; 
	private ArrayList<ApplyPersonEntity> applyList;
	private PersonListPresenter applyRequest;
	private ListFooterHelper listLoader;
	private static final int PAGE_SIZE = 10;
	private Handler handler = new ApplyPersonHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_apply_personlist);
		
		initViews();
		initListeners();
		// Runs after the views exist, because a restored list is put straight into the adapter.
		loadArguments(savedInstanceState);
	}
	
	private void initViews(){
		backButton = (TextView)findViewById(R.id.tv_applyPersonList_back);
		
		refreshListView = (PullToRefreshListView)findViewById(R.id.pull_applyRefresh_view);
		refreshListView.setMode(PullToRefreshMode.RefreshModeType.DISABLED);
		listView = refreshListView.getRefreshableView();
		listView.setDivider( this.getResources().getDrawable(R.color.divider) );
		listView.setDividerHeight(1);
		
		listLoader = new ApplyPersonListFooterHelper(this, this, listView);
		// Starts with no data until a restored list or the first response fills it.
		adapter = new ApplyPersonAdapter(this, null);;
		listView.setAdapter(adapter);
	}
	
	private void initListeners(){
		backButton.setOnClickListener(new ApplyPersonBackClickListener(this));
	}
	
	@SuppressWarnings("unchecked")
	private void loadArguments(Bundle savedInstanceState){
		// Values restored from saved state take precedence over the intent extras.
		if(savedInstanceState != null){
			number = savedInstanceState.getInt("number");
			targetId = savedInstanceState.getInt("id");
			applyList = (ArrayList<ApplyPersonEntity>) savedInstanceState.getSerializable("applyList");
			isMy = savedInstanceState.getBoolean("isMy");
		}else{
			number = getIntent().getIntExtra("number", -1);
			targetId = getIntent().getIntExtra("id", -1);
			isMy = getIntent().getBooleanExtra("isMy", false);
		}
		
		// Missing extras default to -1 and fail here, as does a count of 0. The screen then shows
		// a toast, sends no request and leaves the presenter null.
		if( targetId < 0 || number <=0){
			ToastUtil.showToast(this, "数据加载失败，请重试");
			return;
		}else{
			applyRequest = new PersonListPresenter(handler, targetId);
			if(applyList != null){
				// The restored list goes to the presenter as well as the adapter, so the presenter
				// holds the same list the adapter shows.
				applyRequest.setCachedList(applyList);
				adapter.setData(applyList);
			}else{
				applyRequest.requestPage(104, 0);
			}
			
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("id", targetId);
		outState.putInt("number", number);		
		outState.putBoolean("isMy", isMy);
		// An empty or null list is not saved, so a restore with no list requests the first page
		// again.
		if(applyList != null && !applyList.isEmpty()){
			outState.putSerializable("applyList", applyList);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		// Any exception in cleanup, such as the null presenter left by failed validation, is
		// ignored so that super.onDestroy still runs.
		try {
			applyRequest.destroy();
			applyRequest = null;
			applyList.clear();
			applyList = null;
		} catch (Exception e1) {
			
		}
		super.onDestroy();
	}
	
	public static ListFooterHelper getListLoader(ApplyPersonListActivity a){
		return a.listLoader;
	}
	
	public static void setApplyList(ApplyPersonListActivity a, ArrayList list){
		a.applyList = list;
	}
	
	public static ArrayList getApplyList(ApplyPersonListActivity a){
		return a.applyList;
	}
	
	public static PersonListPresenter getApplyRequest(ApplyPersonListActivity a){
		return a.applyRequest;
	}
	
	public static ApplyPersonAdapter getAdapter(ApplyPersonListActivity a){
		return a.adapter;
	}
}
