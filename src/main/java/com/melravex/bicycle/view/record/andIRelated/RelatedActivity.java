/*
 * Shows a list of related entities in a pull-to-refresh list whose pull gesture is switched off,
 * and opens a detail screen when a row is tapped. onCreate runs initViews, bindListeners and
 * loadData in that order: views must exist before listeners are attached, and the loader is tied
 * to the handler before request 101 is sent. A tap on a row picks the target screen from the
 * entity's getSjlx value. The lifecycle methods share the loader and loading dialog: onStop
 * dismisses the dialog and cancels the loader, onRestart asks again if no list has arrived, and
 * onDestroy releases the loader.
 */
package com.melravex.bicycle.view.record.andIRelated;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.record.RelatedEntity;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.personal.line.LineDetailActivity;
import com.melravex.bicycle.view.record.details.RecordDetailsActivity;
import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;
import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;
import com.melravex.bicycle.view.square.mark.MarkDetailActivity;

import java.util.ArrayList;

import unnamed.EmptyView;
import unnamed.ListFooterHelper;
import unnamed.LoadingDialog2;
import unnamed.PullToRefreshMode;
import unnamed.RelatedAdapter;
import unnamed.RelatedDataLoader;
import unnamed.RelatedFooterHelper;
import unnamed.RelatedHandler;
import unnamed.BackClickListener;
import unnamed.RelatedItemClickListener;

@SuppressLint("HandlerLeak")
public class RelatedActivity extends BaseActivity{
	private TextView backView;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private ArrayList<RelatedEntity> relatedList;
	private RelatedAdapter adapter;
	private static final int PAGE_SIZE=10;
	/**
	 * Starts true and is only changed through the static setFirstLoad accessor.
	 */
	private boolean firstLoad=true;
	private LoadingDialog2 loadingDialog;
	private RelatedDataLoader dataLoader;
	private ListFooterHelper scrollListener;
	private EmptyView emptyView;
	
	/**
	 * Built with this activity and handed to the data loader in loadData.
	 */
	private Handler handler=new RelatedHandler(this);
	
	/**
	 * Static accessors that take the activity as an argument expose its private fields and methods
	 * to other classes.
	 */
	public static PullToRefreshListView getRefreshListView(RelatedActivity activity) {
		return activity.refreshListView;
	}

	public static RelatedAdapter getAdapter(RelatedActivity activity) {
		return activity.adapter;
	}

	public static RelatedDataLoader getDataLoader(RelatedActivity activity) {
		return activity.dataLoader;
	}

	public static void setRelatedList(RelatedActivity activity,ArrayList list) {
		activity.relatedList = list;
	}

	public static ArrayList getRelatedList(RelatedActivity activity) {
		return activity.relatedList;
	}

	public static EmptyView getEmptyView(RelatedActivity activity) {
		return activity.emptyView;
	}

	public static void setFirstLoad(RelatedActivity activity,boolean f) {
		activity.firstLoad = f;
	}

	public static boolean isFirstLoad(RelatedActivity activity) {
		return activity.firstLoad;
	}

	public static ListFooterHelper getScrollListener(RelatedActivity activity) {
		return activity.scrollListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relate);
		initViews();
		bindListeners();
		loadData(savedInstanceState);
	}
	
	public static void showEmptyView(RelatedActivity activity) {
		activity.showEmptyView();
	}
	
	private void showEmptyView(){
		listView.setVisibility(View.GONE);
		if (emptyView==null) {
			emptyView=new EmptyView(this);
		}
	}

	private void initViews() {
		backView=(TextView)findViewById(R.id.ll_relate_back);
		refreshListView=(PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		// Pull-to-refresh stays off, so the embedded ListView below is the only part the user
		// scrolls.
		refreshListView.setMode(PullToRefreshMode.RefreshModeType.DISABLED);
		listView=refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.color.divider));
		listView.setDividerHeight(1);
		// Receives the activity twice and the inner list; the result is kept in scrollListener and
		// exposed through getScrollListener.
		scrollListener = new RelatedFooterHelper(this, this, listView);
	}

	
	private void bindListeners() {
		backView.setOnClickListener(new BackClickListener(this));
		listView.setOnItemClickListener(new RelatedItemClickListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	private void loadData(Bundle savedInstanceState) {
		dataLoader = new RelatedDataLoader(handler);
		// relatedList has not been assigned yet when this runs from onCreate, so the adapter is
		// built with null.
		adapter=new RelatedAdapter(this, relatedList);
		listView.setAdapter(adapter);
		showLoading();
		dataLoader.request(101);
	}

	public static void openDetail(RelatedActivity activity,int position) {
		activity.openDetail(position);
	}
	
	private void openDetail(int position) {
		RelatedEntity entity=adapter.getItem(position);
		Intent intent=null;
		// For example, an entity whose getSjlx is 3 gets a MarkDetailActivity intent whose markID
		// extra is its id.
		switch (entity.getSjlx()) {
		case 2:
			intent=new Intent(this, RecordDetailsActivity.class);
			intent.putExtra("id", entity.getId());
			intent.putExtra("isMy", true);
			break;
		case 3:
			intent=new Intent(this, MarkDetailActivity.class);
			intent.putExtra("markID", entity.getId());
			break;
		case 5:
			intent=new Intent(this, ActivityDetailActivity.class);
			intent.putExtra("a_id", entity.getId());
			break;
		case 9:
			intent=new Intent(this, BikeShopDetailsActivity.class);
			intent.putExtra("id", entity.getId());
			break;
		default:
			break;
		}
		// Assigns the intent again for values 2, 3, 4, 5 and 9, replacing any intent the first
		// switch built. Value 4 is matched only here and opens LineDetailActivity with a bookId
		// extra.
		switch (entity.getSjlx()) {
		case 2:
			intent=new Intent(this, RecordDetailsActivity.class);
			intent.putExtra("id", entity.getId());
			intent.putExtra("isMy", true);
			break;
		case 3:
			intent=new Intent(this, MarkDetailActivity.class);
			intent.putExtra("markID", entity.getId());
			break;
		case 4:
			intent=new Intent(this, LineDetailActivity.class);
			intent.putExtra("bookId", entity.getId());
			break;
		case 5:
			intent=new Intent(this, ActivityDetailActivity.class);
			intent.putExtra("a_id", entity.getId());
			break;
		case 9:
			intent=new Intent(this, BikeShopDetailsActivity.class);
			intent.putExtra("id", entity.getId());
			break;
		default:
			break;
		}
		// Any other getSjlx value leaves intent null, so the tap does nothing.
		if (intent!=null) {
			startActivity(intent);
		}
	}
	private void showLoading() {
		// A dialog is created only when none is held; dismissLoading clears the field, so the next
		// call builds a fresh one.
		if (loadingDialog==null) {
			loadingDialog=new LoadingDialog2(this, getResources().getString(R.string.onLoading));
		}
	}

	public static void dismissLoading(RelatedActivity activity) {
		activity.dismissLoading();
	}
	
	private void dismissLoading() {
		if (loadingDialog!=null&&loadingDialog.isDialogShowing()) {
			loadingDialog.dismissDialog();
		}
		// The field is cleared even when the dialog was not showing.
		loadingDialog=null;
	}
	@Override
	protected void onStop() {
		// The dialog is dismissed and the loader cancelled and stopped before super.onStop.
		dismissLoading();
    	if (dataLoader!=null) {
    		dataLoader.cancelPending();
    		dataLoader.stopLoading();
    	}
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// The initial request may have been cancelled in onStop before any data arrived.
		if (dataLoader!=null&&relatedList==null) {
			showLoading();
			dataLoader.request(101);
		}
	}
	@Override
	protected void onDestroy() {
        try {
        	// Any exception from release is swallowed, so super.onDestroy still runs.
        	dataLoader.release();
        	dataLoader = null;
        } catch (Exception e) {
        }
        super.onDestroy();
	}
}
