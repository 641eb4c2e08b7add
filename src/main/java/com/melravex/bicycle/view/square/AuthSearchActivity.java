/*
 * Lets the user find other users by typed text or by a scanned QR code, and shows the matches in a
 * list. The confirm button or a scan result calls search, which starts UserSearchTask and shows a
 * loading dialog. Results go to AuthSearchMessageHandler, which reaches the list, adapter, empty
 * view and dialogs through the static accessors. The QR button launches CaptureActivity with
 * request code 1, and onActivityResult feeds the returned text into the same search. The task is
 * stopped on pause and released on destroy, where the person list and the callback are also
 * dropped.
 */
package com.melravex.bicycle.view.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import unnamed.EmptyView;
import com.hd.hdframe.util.ErrorLogger;
import unnamed.ListFooterHelper;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.MessageHandler;
import unnamed.PullToRefreshMode.RefreshModeType;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.BaseListAdapter;
import unnamed.UserSearchTask;
import unnamed.AuthSearchMessageHandler;
import unnamed.AuthSearchListFooterHelper;
import unnamed.AuthSearchListAdapter;
import unnamed.AuthDialogConfirmListener;
import unnamed.AuthSearchTextWatcher;
import unnamed.AuthSearchItemClickListener;

/**
* @description 用户搜索页面认证用户
*/
public class AuthSearchActivity extends BaseActivity
{
	  private TextView backButton;
	  private TextView confirmButton;
	  private ImageView qrcodeButton;
	
	  private EditText inputEdit;
	  private PullToRefreshListView pullRefreshList;
	  private EmptyView emptyView;
	  
	  private ListFooterHelper listHelper;
	  private ListView listView;
	  private UserSearchTask searchTask;
	  private ArrayList<PersonEntity> personList;
	  private BaseListAdapter adapter;
	  
	  /**
	   * Written and read only through setSelectedPerson and getSelectedPerson, so the value is
	   * held here between calls made by the helper classes.
	   */
	  private PersonEntity selectedPerson;
	  private String keyword;
	  
	  private boolean searchEnabled = true;
	  private static final int PAGE_SIZE = 30;
	  private LoadingDialog2 loadingDialog;

	  /**
	   * Built at field initialization, before onCreate. initSearchTask passes it to
	   * UserSearchTask, and onDestroy drops the reference after the task is released.
	   */
	  private MessageHandler searchCallback = new AuthSearchMessageHandler(this, this);
	
	  /**
	   * The only instance accessor; the keyword is written through the static setKeyword.
	   */
	  public String getKeyword() 
	  {
		     return keyword;
	  }

	  public static void setKeyword(AuthSearchActivity activity, String keyword)
	  {
		     activity.keyword = keyword;
	  }

	  public static UserSearchTask getSearchTask(AuthSearchActivity activity)
	  {
		     return activity.searchTask;
	  }

	  public static ArrayList<PersonEntity> getPersonList(AuthSearchActivity activity)
	  {
		     return activity.personList;
	  }

	  public static BaseListAdapter getAdapter(AuthSearchActivity activity)
	  {
		     return activity.adapter;
	  }

	  public static ListFooterHelper getListHelper(AuthSearchActivity activity)
	  {
		     return activity.listHelper;
	  }

	  public static PullToRefreshListView getPullRefreshList(AuthSearchActivity activity)
	  {
		     return activity.pullRefreshList;
	  }

	  public static EmptyView getEmptyView(AuthSearchActivity activity)
	  {
		     return activity.emptyView;
	  }

	  public static void setSelectedPerson(AuthSearchActivity activity, PersonEntity person)
	  {
		     activity.selectedPerson = person;
	  }

	  public static PersonEntity getSelectedPerson(AuthSearchActivity activity)
	  {
		     return activity.selectedPerson;
	  }

	  public static void showEmptyViewFor(AuthSearchActivity activity)
	  {
		     activity.showEmptyView();
	  }

	  public static void cancelLoadingFor(AuthSearchActivity activity)
	  {
		     activity.cancelLoading();
	  }

	  public static void showConfirmDialogFor(AuthSearchActivity activity, String title, String summary, String buttonText, int type)
	  {
		     activity.showConfirmDialog(title, summary, buttonText, type);
	  }
	
	  /**
	   * 方法描述：显示内容为空View
	   * @return void
	   */
	  private void showEmptyView()
	  {
		      // Hides the list and creates the empty view on first use, then shows it with the
		      // no-match message; later calls reuse the same view.
		      pullRefreshList.setVisibility(View.GONE);
		  
		      if (emptyView == null) 
		      {
			      emptyView = new EmptyView(this);
		      }
		      
		      emptyView.setVisibility(View.VISIBLE);
		      emptyView.setMessage("查无此人，请重试");
	  }

	  /**
	   * 方法描述：隐藏列表
	   * @return void
	   */
	  private void hideList()
	  {
		      // Like showEmptyView, but leaves the empty view's visibility unchanged and only
		      // makes sure the instance exists.
		      pullRefreshList.setVisibility(View.GONE);
		  
		      if (emptyView == null) 
		      {
			      emptyView = new EmptyView(this);
		      }
	  }
	  
	  /**
	   * 方法描述：取消Loading
	   * @return void
	   */
	  private void cancelLoading() 
	  {
		      // Does nothing if no search has created a dialog yet or the dialog is already
		      // dismissed.
		      if (loadingDialog != null && loadingDialog.isShowing()) 
		      {
			      loadingDialog.dismiss();
		      }
	  }

	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {
		      super.onCreate(savedInstanceState);
		      // initViews must run before bindListeners, which uses the views. initSearchTask then
		      // creates the task and the empty personList that the helpers read.
		      setContentView(R.layout.activity_search);
		  
		      initViews();
		      bindListeners();
		      initSearchTask();
	  }

	
	  /**
	   * 方法描述：初始化组件 
	   * @return void
	   */
	  private void initViews()
	  {

		      backButton = (TextView) findViewById(R.id.auth_search_back);
		      confirmButton = (TextView) findViewById(R.id.auth_search_confirm);
		      qrcodeButton = (ImageView) findViewById(R.id.auth_search_qrcode);
		  
		      inputEdit = (EditText) findViewById(R.id.auth_search_input);
		      pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		      pullRefreshList.setBackgroundResource(R.color.white);
		      // Pull-to-refresh is disabled here, and the search button sets the same mode again
		      // before each search.
		      pullRefreshList.setMode(RefreshModeType.DISABLED);
		  
		      listView = pullRefreshList.getRefreshableView();
		      listView.setDivider(getResources().getDrawable(R.color.divider));
		      listView.setDividerHeight(1);
		  
		      // The footer helper and the adapter each get the activity twice plus the inner
		      // ListView; the adapter starts with null data.
		      listHelper = new AuthSearchListFooterHelper(this, this, listView);
		  
		      adapter = new AuthSearchListAdapter(this, this, null);
		      listView.setAdapter(adapter);
	  }
	
	  
	  /**
	   * 方法描述：显示确认对话框
	   * @param title
	   * @param summary
	   * @param buttonText
	   * @param type
	   * @return void
	   */
	  private void showConfirmDialog(String title, String summary, String buttonText, final int type)
	  {
		      // type is final so it can be handed on. The confirm listener receives this dialog
		      // and the type and handles the confirm press.
		      final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		      confirmDialog.show(title, summary, buttonText);
		  
		      Button confirmButton = confirmDialog.getConfirmButton();
		      confirmButton.setOnClickListener(new AuthDialogConfirmListener(this, confirmDialog, type));
	  }
	  

	  /**
	   * 方法描述：设置监听事件
	   * @return void
	   */
	  private void bindListeners()
	  {
		      // 返回键
		      backButton.setOnClickListener(new ClickHandler(0));
		      
		      // 搜索
		      confirmButton.setOnClickListener(new ClickHandler(1));
		      
		      // 二维码
		      qrcodeButton.setOnClickListener(new ClickHandler(2));
		      
		      // 输入框
		      inputEdit.addTextChangedListener(new AuthSearchTextWatcher(this));
		      listView.setOnItemClickListener(new AuthSearchItemClickListener(this));
	  }
	
	  
	  /**
	   * 方法描述：初始化搜索组件
	   * @return void
	   */
	  private void initSearchTask() 
	  {
		      searchTask = new UserSearchTask(searchCallback);
		      searchTask.setPage(7, 0);
		      // personList starts empty, and onDestroy clears it and sets it to null.
		      personList = new ArrayList<PersonEntity>();
	  }


	  /**
	   * 方法描述：根据输入文本检索
	   * @param inputText
	   * @return void
	   */
	  public void search(String inputText)
	  {
		      // The task is started before the loading dialog is created. Each call makes a new
		      // dialog and replaces the reference to any earlier one.
		      searchTask.search(4, inputText);
			  loadingDialog = new LoadingDialog2(this, "正在搜索……");
	  }
	  
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
		     
		      // Only request 1, the QR scan started by the QR button, is handled; the returned
		      // text alone decides between searching and showing the retry toast.
		      if (requestCode == 1) 
		      {
			      try
			      {
				          // If no Intent or extras came back, the dereference throws and the catch
				          // logs it instead of letting it propagate.
				          Bundle bundle = data.getExtras();
				          String scanRet = bundle.getString("scanRet");
				
				          // A non-blank scan runs search with that text and also puts it in the
				          // input box; a blank or missing value shows a retry toast.
				          if (!ToastUtil.isBlank(scanRet))
				          {
					          search(scanRet);
					          inputEdit.setText(scanRet);
				          } else 
				          {
					          ToastUtil.showShortToast(this, "扫描失败，请重试");
				          }
				          // When the try completes, clearing the local means
				          // super.onActivityResult receives null for this request code.
				          data = null;
				
			       } 
			       catch (Exception e)
			       {
				          ErrorLogger.log(e);
			       }
		      }
		    
		      super.onActivityResult(requestCode, resultCode, data);
	  }	
	  
	  @Override
	  protected void onPause()
	  {
		      if (searchTask != null)
		      {
			      searchTask.stop();
		      }
		
		      super.onPause();
	  }
	  
	  @Override
	  public void onDestroy()
	  {
		      // The task is released before the field is cleared. The null checks let these steps
		      // be skipped when the fields are already empty.
		      if (searchTask != null)
		      {
			      searchTask.release();
			      searchTask = null;
		      }
			  
	          if (personList != null)
	          {
				  personList.clear();
				  personList = null;
				  
			  }
			
			  searchCallback = null;
			
			  System.gc();
			
			  super.onDestroy();
	  }

	  /**
	   * One listener class serves all three buttons, chosen by the action code given in
	   * bindListeners: 0 to go back, 1 to search, 2 to scan a QR code.
	   */
	  class ClickHandler implements View.OnClickListener
	  {
		    private int action;
			    
			public ClickHandler(int action)
			{
				  this.action = action;
			}
			
			@Override
			public void onClick(View v) 
			{
				  switch(action)
				  {
				      // 返回
				      case 0 : finish();
				               break;
				        
				      // 搜索
				      case 1 : 
				    	       pullRefreshList.setMode(RefreshModeType.DISABLED);
				    	       String input = inputEdit.getText().toString();
				    	       // Blank input is ignored, so no empty query is sent and no loading
				    	       // dialog appears.
				    	       if(!ToastUtil.isBlank(input))
				    	       {
				    		       search(input);
				    	       }
				              break;
				              
				      // 二维码
				      case 2 : 
					           Intent intent = new Intent(AuthSearchActivity.this, CaptureActivity.class);
						       // Request code 1 is the value onActivityResult checks to recognise
						       // the scanner's result.
						       startActivityForResult(intent, 1);
						       break;
				              
				  }
				  
				  
			}
	  }

}
