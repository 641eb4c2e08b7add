/*
 * Shows a list of cycling activities filtered by time, tag, address mode and city, fetching pages
 * through a presenter that reports back on a handler bound to this screen. Setup reads the
 * "lookAct" extra and either loads at once or first reads the cached position and city from the
 * application data. When no positive coordinates are cached, it starts a location tracker instead
 * of loading. Each filter or city change empties the list, marks it for refresh and reloads from
 * id 0. Other classes reach the private state only through the static accessors at the end, which
 * each take the instance explicitly.
 */
package com.melravex.bicycle.view.square.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.activity.CyclingActivityEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.newThings.BuildActActivity;
import com.melravex.bicycle.view.newThings.SelectCityActivity;

import java.util.ArrayList;

import unnamed.ActivityAdapter;
import unnamed.ActivityItemClickListener;
import unnamed.ActivityListFooterHelper;
import unnamed.ActivityListHandler;
import unnamed.ActivityListPresenter;
import unnamed.ActivityLocationTracker;
import unnamed.EmptyView;
import unnamed.FilterPopup;
import unnamed.FilterSelectListener;
import unnamed.ListFooterHelper;
import unnamed.LoadingDialog2;
import unnamed.LocationTracker;
import com.hd.hdframe.util.NetworkUtil;
import unnamed.PullToRefreshMode;
import com.melravex.bicycle.util.ToastUtil;

/**
 * <p>
 * 骑行活动列表页面
 * 用户可选择按时间或者标签在全国或自己的城市下筛选活动
 * </p>
 */
@SuppressLint("HandlerLeak")
public class ActivityListActivity extends BaseActivity {

	private ListView listView;
	private TextView backButton, createButton, timeText, tagText, addressText, cityText;
	private View addressLayout;
	/**
	 * Created in initViews and handed to the adapter, then cleared in place before each filtered
	 * reload.
	 */
	private ArrayList<CyclingActivityEntity> activities;
	private ArrayList<String> timeOptions, tagOptions, addressOptions;
	private ActivityAdapter activityAdapter;
	private PullToRefreshListView refreshListView;
	private LoadingDialog2 progressDialog;
	private EmptyView errorView;
	private FilterPopup filterPopup;
	private ListFooterHelper listLoader;
	private ActivityListPresenter requestHelper;
	private LocationTracker locator;
	private static final int PAGE_SIZE = 10;
	private String currentCity;                                 // 显示的城市
	private String defaultCity;									// 当前所在的城市
	private String tagFilter;
	private double longitude, latitude;                         // 当前的经纬度
	private int 	timeFilter;									// 时间筛选条件
	/**
	 * When false, loadActivities sends zero coordinates and address filter 0, and the address
	 * filter row is hidden.
	 */
	private boolean isDefaultCity = true,                       // 是否仍在当前所在城市标签
			needRefresh = true,                                 // 是否需要刷新数据  
			lookActivity;										// 是否在查看骑行活动
    private int addressFilter = 0;								// 地点筛选条件:0-不限，1-按创建地址查询，2-按集合地点查询
    /**
     * Built during field initialization, before onCreate, so it already exists when the presenter
     * is given it in initData.
     */
    private Handler handler = new ActivityListHandler(this);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Failures from layout or setup are only printed; the activity stays open.
		try {
			setContentView(R.layout.activity_cycling_activity);
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	private void initData() throws Exception{
		// In look mode none of the filter fields below are set, so the first request goes out with
		// timeFilter 0, a null tag and a null city.
		lookActivity = getIntent().getBooleanExtra("lookAct", false);
		progressDialog = new LoadingDialog2(this, "正在请求…");		
		initViews();
		initListeners();
		// Must exist before any loadActivities call, so it is created after the views but before
		// either load branch.
		requestHelper = new ActivityListPresenter(handler);
		if(lookActivity){
			loadActivities(0);
		}else{
			latitude = ApplicationData.instance.getLatitude();
			longitude = ApplicationData.instance.getLongitude();
			currentCity = ApplicationData.instance.getAddress();
			defaultCity = currentCity;
			// 4 matches "全部时间": that option sits at position 3 in the time popup, and
			// onFilterSelected stores position + 1.
			timeFilter = 4;
			tagFilter = "";
			// Only positive coordinates count as a known position; 0 or a negative value sends the
			// screen to startLocation instead.
			if(latitude > 0 && longitude > 0){
				loadActivities(0);
			}else{
				startLocation();
			}
		}
	}
	
	private void initViews(){
		refreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_listview);
		// Pulling is turned off, and further pages go through the footer helper created below.
		refreshListView.setMode(PullToRefreshMode.RefreshModeType.DISABLED);
		listView = refreshListView.getRefreshableView();
		listView.setDivider( this.getResources().getDrawable(R.color.divider) );
		listView.setDividerHeight(20);
		
		backButton = (TextView)findViewById(R.id.iv_cycling_activity_back);
		createButton = (TextView)findViewById(R.id.iv_cycling_activity_create);
		timeText = (TextView)findViewById(R.id.iv_cycling_activity_select_time);
		tagText = (TextView)findViewById(R.id.iv_cycling_activity_select_tag);
		addressText = (TextView)findViewById(R.id.iv_cycling_activity_select_address);
		cityText = (TextView)findViewById(R.id.iv_cycling_activity_select_city);
		addressLayout = findViewById(R.id.rl_cycling_activity_select_address);
		
		listLoader = new ActivityListFooterHelper(this, this, listView);
		activities = new ArrayList<CyclingActivityEntity>();
		activityAdapter = new ActivityAdapter(this, activities);
		listView.setAdapter(activityAdapter);
	}
	
	private void initListeners(){
		backButton.setOnClickListener(new ButtonClickListener(1));
		createButton.setOnClickListener(new ButtonClickListener(2));
		timeText.setOnClickListener(new ButtonClickListener(3));
		tagText.setOnClickListener(new ButtonClickListener(4));
		addressText.setOnClickListener(new ButtonClickListener(5));
		cityText.setOnClickListener(new ButtonClickListener(6));
		listView.setOnItemClickListener(new ActivityItemClickListener(this));
	}
	
	/**
	 * One listener class serves all six buttons; the action code fixed at construction picks the
	 * branch in onClick, so the numbers used in initListeners must match the cases here.
	 */
	class ButtonClickListener implements View.OnClickListener{
		private int action; 
		
		public ButtonClickListener(int action){
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			switch (action) {
			case 1:
				finish();
				break;
			case 2:
				Intent intent = new Intent(ActivityListActivity.this, BuildActActivity.class);
				// Request code 101 comes back to onActivityResult, which reloads the first page
				// after an activity is created.
				startActivityForResult(intent, 101); 
				break;
			case 3:
				showFilterPopup(1, timeText);
				break;
			case 4:
				showFilterPopup(2, tagText);
				break;
			case 5:
				showFilterPopup(3, addressText);
				break;
			case 6:
				Intent i2 = new Intent(ActivityListActivity.this, SelectCityActivity.class);
				// Request code 102 returns the chosen city to onActivityResult.
				startActivityForResult(i2, 102); 
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results return early, so the data intent is never read when it may be absent.
		if( resultCode != Activity.RESULT_OK ){
			return;
		}
		switch (requestCode) {
		// No break: after storing the city and clearing the list, this case falls through into 101
		// and reloads from id 0.
		case 100:
			currentCity = data.getStringExtra("city");
			addressText.setText(currentCity);
			if(activities != null){
				activities.clear();
			}	
			needRefresh = true;
		case 101: //创建活动
			loadActivities(0);
			break;
		case 102:	//换城市
			String selectCity = data.getStringExtra("city");
			// Picking the city already shown changes nothing and sends no request.
			if(!selectCity.equals(currentCity)){
				currentCity = selectCity;
				cityText.setText(currentCity);
				// Coming back to the city found at startup brings back the address filter row; any
				// other city hides it, matching loadActivities, which drops address filter and
				// coordinates then.
				if(defaultCity.equals(currentCity)){
					isDefaultCity = true;
					addressLayout.setVisibility(View.VISIBLE);
				}else{
					isDefaultCity = false;
					addressLayout.setVisibility(View.GONE);
				}
				// The adapter is emptied and the footer shows a loading state before the new
				// request goes out.
				activityAdapter.setData(null);
				listLoader.setLoading(true, "正在加载…");
				loadActivities(0);
			}
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showFilterPopup(int type, View view){
		// Only one popup exists at a time: a visible one is dismissed and replaced by a new one.
		if( filterPopup != null && filterPopup.isShowing() ){
			filterPopup.dismiss();
			filterPopup = null;
		}
		createFilterPopup(type, view);
		// The listener carries the popup type, so a selection returns to onFilterSelected with the
		// same type used to build the popup.
		filterPopup.setOnSelectListener(new FilterSelectListener(this, type));
	}
	
	/**
	 * Maps a popup choice to a filter field, then reloads. For example, time position 2 ("一周内")
	 * gives timeFilter 3. Tag position 9 ("不限") clears the tag while its text still appears in
	 * tagText, and the address position is stored as is. Cancelling returns before the reload, so
	 * the filters and list stay as they were.
	 */
	private void onFilterSelected(int type, int position, String filter) {
		switch (type) {
		case 1:
			filterPopup.dismiss();
			timeText.setSelected(false);
			// Time cancel is matched by its text, while tag cancel below is matched by its
			// position, 10.
			if( filter.equals("取消") ){
				return;
			}else{
				timeText.setText(filter);
				timeFilter = position + 1;
			}		
			break;
		case 2:
			filterPopup.dismiss();
			tagText.setSelected(false);
			if( position == 10 ){
				return;
			}else if(position == 9){
				tagFilter = "";
			}else{
				tagFilter = filter;
			}
			tagText.setText(filter);
			break;
		case 3:
			filterPopup.dismiss();
			addressText.setSelected(false);
			addressFilter = position;
			addressText.setText(filter);
			break;
		default:
			break;
		}
		// Reached by every choice that is not a cancel, including all three address options.
		if(activities != null){
			activities.clear();
		}	
		needRefresh = true;
		loadActivities(0);	
	}
	
	private void createFilterPopup(int filterType, View view){
		switch (filterType) {
		case 1:
		 	// Option lists are built once and reused. Their order matters because onFilterSelected
		 	// turns positions directly into filter values.
		 	if(timeOptions == null){
		 		timeOptions = new ArrayList<String>();
		 		timeOptions.add("今天");
		 		timeOptions.add("明天");
		 		timeOptions.add("一周内");
		 		timeOptions.add("全部时间");
		 		timeOptions.add("取消");
		 	}
		 	timeText.setSelected(true);
		 	filterPopup = new FilterPopup(ActivityListActivity.this, timeOptions, view);
			break;
		case 2:
			if(tagOptions == null){
				tagOptions = new ArrayList<String>();
				tagOptions.add("越野");
				tagOptions.add("林道");
				tagOptions.add("水库");
				tagOptions.add("丛林");
				tagOptions.add("丘陵");
				tagOptions.add("山地");
				tagOptions.add("公路");
				tagOptions.add("旅行");
				tagOptions.add("郊区");
				tagOptions.add("不限");
			 	tagOptions.add("取消");
			}
			tagText.setSelected(true);
			filterPopup = new FilterPopup(ActivityListActivity.this, tagOptions, view);
			break;
		case 3:
			if(addressOptions == null){
				addressOptions = new ArrayList<String>();
				addressOptions.add("不限");
				addressOptions.add("按创建地");
				addressOptions.add("按集合地");
			}
			addressText.setSelected(true);
			filterPopup = new FilterPopup(ActivityListActivity.this, addressOptions, view);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * lastId 0 asks for the first page, and other values are passed through unchanged. The city
	 * label is updated only when a city is known.
	 */
	private void loadActivities(int lastId){
		if( !ToastUtil.isEmpty(currentCity)){
			cityText.setText(currentCity);
		}
		if(!isDefaultCity){
			requestHelper.requestActivities(3, lastId, 0, 0,  timeFilter, tagFilter, currentCity, 0);
		}else{
			requestHelper.requestActivities(3, lastId, latitude, longitude,  timeFilter, tagFilter, currentCity, addressFilter);
		}
	}
	
	private void startLocation(){
		// Without a network the empty view shows the no-network message and no location is
		// attempted; nothing here retries later.
		if( !NetworkUtil.isNetworkAvailable(this)){
			showEmptyView();
			errorView.setMessage( getResources().getString(R.string.noNetwork) );
			dismissProgressDialog();
			return;
		}else{
			// This MapView only supplies a map object to the tracker and is not added to the
			// layout.
			MapView mapView = new MapView(this);
			locator = new ActivityLocationTracker(this, this, mapView.getMap());
			locator.setInterval(1800000L);
			locator.start(1);
		}
	}
	
	private void showEmptyView(){
		// Hides the list; the EmptyView is created on first use and reused afterwards.
		refreshListView.setVisibility(View.GONE);
		if(errorView == null){
			errorView = new EmptyView(this);
		}
		errorView.show(0);
	}
	
	private void dismissProgressDialog(){
		// The dialog is set to null in onDestroy, and the isShowing check avoids dismissing a
		// dialog that is not on screen.
		if(progressDialog != null){
			if( progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}
 
	/**
	 * Pending requests and the locator run on while the screen is away, so a first page or a
	 * first fix that comes in meanwhile is still shown; both stop here.
	 */
	@Override
	protected void onDestroy() {
		if(locator != null){
			locator.stop();
		}
		if(requestHelper != null){
			requestHelper.release();
			// Cleared so that getRequestHelper returns null once the screen is destroyed.
			requestHelper = null;
		}
		progressDialog = null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * These static methods give other classes access to private fields and methods through an
	 * explicitly passed instance, with no checks beyond the plain field access.
	 */
	public static void applyFilterSelectionOf(ActivityListActivity a, int type, int position, String filter){
		a.onFilterSelected(type, position, filter);
	}
	
	public static void showEmptyViewOf(ActivityListActivity a){
		a.showEmptyView();
	}
	
	public static void dismissProgressFor(ActivityListActivity a){
		a.dismissProgressDialog();
	}
	
	public static ListFooterHelper getListLoader(ActivityListActivity a){
		return a.listLoader;
	}
	
	public static EmptyView getErrorView(ActivityListActivity a){
		return a.errorView;
	}
	
	public static void setNeedRefresh(ActivityListActivity a, boolean need){
		a.needRefresh = need;
	}
	
	public static boolean isNeedRefresh(ActivityListActivity a){
		return a.needRefresh;
	}
	
	public static void setLatitude(ActivityListActivity a, double latitude){
		a.latitude = latitude;
	}
	
	public static void setLongitude(ActivityListActivity a, double longitude){
		a.longitude = longitude;
	}
	
	public static String getCurrentCity(ActivityListActivity a){
		return a.currentCity;
	}
	
	public static void setDefaultCity(ActivityListActivity a, String city){
		a.defaultCity = city;
	}
	
	public static void setCurrentCity(ActivityListActivity a, String city){
		a.currentCity = city;
	}
	
	public static ActivityListPresenter getRequestHelper(ActivityListActivity a){
		return a.requestHelper;
	}
	
	public static ActivityAdapter getActivityAdapter(ActivityListActivity a){
		return a.activityAdapter;
	}
	
	public static ArrayList getActivities(ActivityListActivity a){
		return a.activities;
	}
	
	public static void setActivities(ActivityListActivity a, ArrayList activities){
		a.activities = activities;
	}
	
	public static void setFilterPopup(ActivityListActivity a, FilterPopup popup){
		a.filterPopup = popup;
	}
	
	public static TextView getAddressText(ActivityListActivity a){
		return a.addressText;
	}
	
	public static TextView getTagText(ActivityListActivity a){
		return a.tagText;
	}
	
	public static TextView getTimeText(ActivityListActivity a){
		return a.timeText;
	}
	
	public static PullToRefreshListView getRefreshListView(ActivityListActivity a){
		return a.refreshListView;
	}
	
	public static void loadActivitiesOf(ActivityListActivity a, int lastId){
		a.loadActivities(lastId);
	}
}
