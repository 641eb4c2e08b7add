/*
 * Lists people to follow, loaded first for the user's city, and searches them by typed text or by
 * a scanned code, with follow or unfollow per row. A PersonListPresenter runs the requests and is
 * built with a PersonListHandler made from this activity. handleMessage, reachable through
 * handleMessageFor, dispatches on the message code: 100 search, 101 follow, 102 unfollow, 103
 * recommended list. Each branch re-reads the presenter's person list into the adapter.
 */
package com.melravex.bicycle.view.personal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.newThings.SelectCityActivity;
import com.melravex.bicycle.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import unnamed.PersonListAdapter;
import unnamed.PersonListPresenter;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.PersonListHandler;
import unnamed.PersonListAdapterImpl;
import unnamed.SearchTextWatcher;
import unnamed.PersonItemClickListener;
import unnamed.CancelFollowConfirmListener;

@SuppressLint("HandlerLeak") public class PersonListActivity extends BaseActivity {
	private TextView backView, confirmView, noDataTextView, cityTextView;
	private RelativeLayout noDataLayout, cityLayout;
	private EditText searchInput;
	private ImageView sweepView;
	private ListView listView;
	private LoadingDialog2 progressDialog;
	private PersonListPresenter presenter;
	private PersonListAdapter adapter;
	private ArrayList<PersonEntity> persons;
	private Handler handler = new PersonListHandler(this);
	/**
	 * The default is replaced by ApplicationData's address in initListeners before the first load.
	 */
	private String currentCity = "深圳";

	public static TextView getConfirmView(PersonListActivity activity) {
		return activity.confirmView;
	}

	public static ImageView getSweepView(PersonListActivity activity) {
		return activity.sweepView;
	}

	public static PersonListAdapter getAdapter(PersonListActivity activity) {
		return activity.adapter;
	}

	public static PersonListPresenter getPresenter(PersonListActivity activity) {
		return activity.presenter;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalist);
		initViews();
		initListeners();
	}
	
	private void initViews() {
		backView = (TextView) findViewById(R.id.tv_personList_back);
		searchInput = (EditText) findViewById(R.id.et_personList_input);
		sweepView = (ImageView) findViewById(R.id.iv_personList_sweep);
		cityTextView = (TextView) findViewById(R.id.tv_personList_cityChooses);
		cityLayout = (RelativeLayout) findViewById(R.id.rl_personList_cityChooses);
		noDataLayout = (RelativeLayout) findViewById(R.id.rl_personList_noData);
		noDataTextView = (TextView) findViewById(R.id.tv_personList_noDataText);
		confirmView = (TextView) findViewById(R.id.tv_personList_confirm);
		listView = (ListView) findViewById(R.id.lv_personList_friends);
		listView.setDivider(getResources().getDrawable(R.color.divider));
		listView.setDividerHeight(1);
		// Starts with no data until a presenter result arrives.
		adapter = new PersonListAdapterImpl(PersonListActivity.this, this, null);
		listView.setAdapter(adapter);
	}
	
	private void initListeners() {
		backView.setOnClickListener(new ClickHandler(0));
		sweepView.setOnClickListener(new ClickHandler(1));
		confirmView.setOnClickListener(new ClickHandler(2));
		cityLayout.setOnClickListener(new ClickHandler(3));
		searchInput.addTextChangedListener(new SearchTextWatcher(PersonListActivity.this));
		listView.setOnItemClickListener(new PersonItemClickListener(this));
		// Besides wiring listeners, this sets the city and creates the presenter and its first
		// load, so presenter is null until this has run.
		currentCity = ApplicationData.instance.getAddress();
		cityTextView.setText(currentCity);
		
		presenter = new PersonListPresenter(handler);
		presenter.loadByCity(currentCity);
	}
	
	public static void handleItemClick(PersonListActivity reference, int position) {
		reference.onItemFollowClick(position);
	}
	
	/**
	 * gz 0 sends a follow request with code 101; 1 or 2 opens the cancel dialog; any other value
	 * is ignored.
	 */
	private void onItemFollowClick(int position) {
		switch (adapter.getItem(position).getGz()) {
		case 0:	// 无关注
			presenter.requestFollow(101, position);
			break;
			
		case 1:	// 已关注
		case 2:
			showCancelFollowDialog(adapter.getItem(position).getNc(), position);
			break;
		}
	}
	
	private void showCancelFollowDialog(String nickname, int position) {
		ConfirmDialog cpDialog = new ConfirmDialog(this);
		cpDialog.show("取消关注", "是否取消对" + nickname + "的关注", "确认");
		cpDialog.getConfirmButton().setOnClickListener(new CancelFollowConfirmListener(PersonListActivity.this, cpDialog, position));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only with RESULT_OK: 100 is the scanner and 101 the city picker. An
		// empty scan result shows a tip, while a non-empty one fills the input and searches at
		// once.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("scanRet");
				if (ToastUtil.isEmpty(scanResult)) {
					ToastUtil.showTip(this, "扫描失败，请重试");
				} else {
					searchInput.setText(scanResult);
					startSearch(scanResult);
				}
				break;
				
			case 101:
				// The list reloads for the returned city.
				String returnCity = data.getStringExtra("city");
				cityTextView.setText(returnCity);
				presenter.loadByCity(returnCity);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class ClickHandler implements View.OnClickListener {
		private int action;
		
		public ClickHandler(int action) {
			this.action = action;
		}
		
		@Override
		public void onClick(View v) {
			switch (action) {
			case 0:	// 返回
				finish();
				break;
			
			case 1:	// 扫一扫
				Intent i = new Intent(PersonListActivity.this, CaptureActivity.class);
				startActivityForResult(i, 100);
				break;
				
			case 2:	// 确定
				// The text is read for the search before the input is cleared.
				startSearch(searchInput.getText().toString());
				searchInput.getText().clear();
				break;
				
			case 3:	// 城市选择
				Intent selectCity = new Intent(PersonListActivity.this, SelectCityActivity.class);
				startActivityForResult(selectCity, 101);
				break;
			}
		}
	}
	
	/**
	 * Hides any earlier no-data message before the new search; the progress dialog it creates is
	 * closed by dismissProgress when result 100 arrives.
	 */
	private void startSearch(String text) {
		noDataLayout.setVisibility(View.GONE);
		progressDialog = new LoadingDialog2(PersonListActivity.this, "正在搜索……");
		presenter.search(100, text);
	}

	public static void handleMessageFor(PersonListActivity reference, Message msg) {
		reference.handleMessage(msg);
	}
	
	/**
	 * For 100 and 103, a null list means a load failure and an empty list shows a no-results text.
	 * For 101 and 102, arg1 == 0 means success, which refreshes the list and calls
	 * addPendingId(1); any other value shows a failure toast.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:	// 搜索
			dismissProgress();
			persons = presenter.getPersons();
			adapter.setData(persons);
			if (persons == null) {
				noDataLayout.setVisibility(View.VISIBLE);
				noDataTextView.setText("数据加载失败，请重试！");
			} else if (persons.isEmpty()) {
				noDataLayout.setVisibility(View.VISIBLE);
				noDataTextView.setText("不存在用户");
			}
			break;
			
		case 101:	// 添加关注
			if (msg.arg1 == 0) {
				persons = presenter.getPersons();
				adapter.setData(persons);
				ApplicationData.instance.addPendingId(1);
			} else {
				ToastUtil.showToast(PersonListActivity.this, "添加关注失败，请重试");
			}
			break;
			
		case 102:	// 取消关注
			if (msg.arg1 == 0) {
				persons = presenter.getPersons();
				adapter.setData(persons);
				ApplicationData.instance.addPendingId(1);
			} else {
				ToastUtil.showToast(PersonListActivity.this,"取消关注失败，请重试");
			}
			break;
			
		case 103:	// 推荐好友
			// Unlike 100, which relies on startSearch having hidden it, this branch hides the
			// no-data layout itself.
			noDataLayout.setVisibility(View.GONE);
			dismissProgress();
			persons = presenter.getPersons();
			adapter.setData(persons);
			if (persons == null) {
				noDataLayout.setVisibility(View.VISIBLE);
				noDataTextView.setText("数据加载失败，请重试！");
			} else if (persons.isEmpty()) {
				noDataLayout.setVisibility(View.VISIBLE);
				noDataTextView.setText("暂无推荐好友");
			}
			break;
		}
	}
	
	/**
	 * progressDialog is null until a search has started.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Errors from the presenter are swallowed so that super.onDestroy still runs.
		try {
			presenter.destroy();
		} catch (Exception e) {
			
		}
		super.onDestroy();
	}
}
