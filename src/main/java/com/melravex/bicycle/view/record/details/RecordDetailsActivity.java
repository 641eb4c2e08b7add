/*
 * Record detail screen that shows one record's author, time, place, text and pictures, plus
 * comments and praises in two tabs. loadRecord reads the id, the isMy flag and a possibly cached
 * record from saved state or from the launching intent, and creates a RecordDataLoader tied to the
 * handler. When a record is available the views are filled at once; otherwise request 100 is sent.
 * Both tabs share one list view: switching tabs swaps its adapter and posts a delayed handler
 * message. Whether more can be loaded is decided by comparing list sizes with the record's counts
 * and by the text in loadMoreView. Clicks go through ActionClickListener by integer action id.
 * Both the back button and the back key return the praise state and counts to the caller.
 */
package com.melravex.bicycle.view.record.details;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.UserInfoEntity;
import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.entity.record.FriendRecordEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.custom.CircleImageView;
import com.melravex.bicycle.view.customView.MyGridView;
import com.melravex.bicycle.view.customView.NoScrollListView;
import com.melravex.bicycle.view.personal.activity.PersonDetailActivity;

import java.util.ArrayList;

import unnamed.CommentAdapter;
import unnamed.ImageGridAdapter;
import unnamed.ImageLoader;
import unnamed.PraiseAdapter;
import unnamed.RecordDataLoader;
import unnamed.TimeUtils;
import unnamed.UserInfoUtils;
import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.LoadingDialog;
import unnamed.ConfirmDialog;
import unnamed.ShareDialog;
import unnamed.RecordDetailHandler;
import unnamed.CommentLongClickListener;
import unnamed.CommentItemClickListener;
import unnamed.DeleteCommentClickListener;
import unnamed.ReplyClickListener;

@SuppressLint({ "HandlerLeak", "Override" })
public class RecordDetailsActivity  extends BaseActivity{
	private TextView backView;
	private TextView nicknameView;
	private TextView commentCountView;
	private TextView praiseCountView;
	private TextView praiseView;
	private TextView loadMoreView;
	private TextView timeView;
	private TextView contentView;
	private TextView positionView;
	private View commentTab,praiseTab;

	private RelativeLayout commentLayout;
	private RelativeLayout praiseCountLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout writeCommentLayout;
	private RelativeLayout praiseButtonLayout;
	private CircleImageView userIcon;
	private MyGridView imageGrid;
	private NoScrollListView commentList;//评论列表
	// A new dialog is created on every showCommentInput call. It serves as the comment input box
	// and is exposed through getCommentInputDialog.
	private LoadingDialog commentInputDialog;
	
	// Taken from the intent's "id" extra and defaults to -1 when absent; saved state stores it
	// under "logID" instead.
	private int logId;
	private boolean isMy;//是否来自我的记录
	// May stay null until request 100 completes, which is why the click handlers check it before
	// use.
	private FriendRecordEntity record;
	
	private CommentAdapter commentAdapter;
	private PraiseAdapter praiseAdapter;
	// A null list means nothing has been loaded yet, and loadComments then sends a request instead
	// of refreshing.
	private ArrayList<CommentPersonEntity> comments;
	// Replaced by dataLoader.getPraisers() on every updatePraiseInfo call; a null list makes
	// loadPraises send request 101.
	private ArrayList<CommentPersonEntity> praisers;
	
	private RecordDataLoader dataLoader;
	// -1 means no tab is chosen yet, so the first tap on either tab switches to it. 0 is comments
	// and 1 is praises. selectedIndex is only read and written through the static accessors.
	private int currentTab=-1,selectedIndex;

	private Handler handler=new RecordDetailHandler(this);
	
	// Static accessors that take the activity as an argument expose its private fields and methods
	// to other classes.
	public static LoadingDialog getCommentInputDialog(RecordDetailsActivity activity) {
		return activity.commentInputDialog;
	}



	public static void setRecord(RecordDetailsActivity activity,FriendRecordEntity r) {
		activity.record = r;
	}



	public static FriendRecordEntity getRecord(RecordDetailsActivity activity) {
		return activity.record;
	}



	public static CommentAdapter getCommentAdapter(RecordDetailsActivity activity) {
		return activity.commentAdapter;
	}



	public static PraiseAdapter getPraiseAdapter(RecordDetailsActivity activity) {
		return activity.praiseAdapter;
	}



	public static void setComments(RecordDetailsActivity activity,ArrayList list) {
		activity.comments = list;
	}



	public static ArrayList getComments(RecordDetailsActivity activity) {
		return activity.comments;
	}



	public static void setPraisers(RecordDetailsActivity activity,ArrayList list) {
		activity.praisers = list;
	}



	public static ArrayList getPraisers(RecordDetailsActivity activity) {
		return activity.praisers;
	}



	public static RecordDataLoader getDataLoader(RecordDetailsActivity activity) {
		return activity.dataLoader;
	}



	public static int getCurrentTab(RecordDetailsActivity activity) {
		return activity.currentTab;
	}



	public static void setSelectedIndex(RecordDetailsActivity activity,int s) {
		activity.selectedIndex = s;
	}



	public static int getSelectedIndex(RecordDetailsActivity activity) {
		return activity.selectedIndex;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorddetail);
		// Setup failures are printed and swallowed, so the screen can stay partly initialised
		// instead of crashing.
		try {
			initViews();
			bindListeners();
			loadRecord(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void initViews() {
		backView=(TextView)findViewById(R.id.tv_recordDetail_back);
		nicknameView=(TextView) findViewById(R.id.tv_recordDetail_nickname);
		timeView=(TextView) findViewById(R.id.tv_recordDetail_time);
		contentView=(TextView) findViewById(R.id.tv_recordDetail_content);
		positionView=(TextView) findViewById(R.id.tv_recordDetail_position);
		commentCountView=(TextView) findViewById(R.id.tv_recordDetail_commentNum);
		praiseCountView=(TextView) findViewById(R.id.tv_recordDetail_praiseNum);
		praiseView=(TextView) findViewById(R.id.tv_recordDetail_praise);
		loadMoreView=(TextView) findViewById(R.id.tv_recordDetail_lookMoreComment);
		
		commentTab=findViewById(R.id.tv_recordDetail_commentState);
		praiseTab=findViewById(R.id.tv_recordDetail_praiseState);
		commentLayout=(RelativeLayout) findViewById(R.id.rl_recordDetail_comment);
		praiseCountLayout=(RelativeLayout) findViewById(R.id.rl_recordDetail_praiseNum);
		shareLayout=(RelativeLayout) findViewById(R.id.rl_recordDetail_share);
		writeCommentLayout=(RelativeLayout) findViewById(R.id.rl_recordDetail_writeComment);
		praiseButtonLayout=(RelativeLayout) findViewById(R.id.rl_recordDetail_praise);
		userIcon=(CircleImageView)findViewById(R.id.iv_recordDetail_userIcon);
		imageGrid=(MyGridView) findViewById(R.id.gv_recordDetail_imgs);
		commentList=(NoScrollListView) findViewById(R.id.lv_recordDetail_actComments);
		
		// Both adapters start with null data; only the comment adapter is attached until the
		// praise tab is chosen.
		commentAdapter=new CommentAdapter(this, null);
		praiseAdapter=new PraiseAdapter(this, null);
		
		commentList.setAdapter(commentAdapter);
	}
	
	private void bindListeners() {
		// Ids 0 to 7 are dispatched in ActionClickListener.onClick; the avatar and the nickname
		// share id 1.
		backView.setOnClickListener(new ActionClickListener(0));//返回按钮
		userIcon.setOnClickListener(new ActionClickListener(1));//用户信息  头像
		nicknameView.setOnClickListener(new ActionClickListener(1));//用户信息 用户名
		commentLayout.setOnClickListener(new ActionClickListener(2));//点击“评论”
		praiseCountLayout.setOnClickListener(new ActionClickListener(3));//点击“赞”
		shareLayout.setOnClickListener(new ActionClickListener(4));// 分享
		writeCommentLayout.setOnClickListener(new ActionClickListener(5));//打开评论框
		praiseButtonLayout.setOnClickListener(new ActionClickListener(6));//  赞  按钮
		loadMoreView.setOnClickListener(new ActionClickListener(7));
		commentList.setOnItemLongClickListener(new CommentLongClickListener(this));
		commentList.setOnItemClickListener(new CommentItemClickListener(this));
	}
	
	 /** 评论长按删除事件*/
    public void showDeleteCommentDialog(int index, int lastIndex) {
        // The confirm button gets a listener holding the comment index, lastIndex and this dialog,
        // so the listener can act on the chosen comment and close the dialog.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.showConfirm("删除评论", "是否删除你的评论？", "删除");
        dialog.getConfirmButton().setOnClickListener(new DeleteCommentClickListener(this,index,lastIndex,dialog));
    }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys match those read in loadRecord, so a recreated activity restores the same id, flag
		// and cached record.
		outState.putInt("logID", logId);
		outState.putBoolean("isMy", isMy);
		if (record!=null) {
			outState.putSerializable("recordDetail", record);
		}
		super.onSaveInstanceState(outState);
	}

	private void loadRecord(Bundle savedInstanceState) {
		// Saved state takes priority over the intent, so a recreated screen keeps its cached
		// record rather than re-reading extras.
		if (savedInstanceState!=null) {
			logId=savedInstanceState.getInt("logID");
			record=(FriendRecordEntity) savedInstanceState.getSerializable("recordDetail");
			isMy = savedInstanceState.getBoolean("isMy");
		}else{
			isMy = getIntent().getBooleanExtra("isMy", false);
			logId=getIntent().getIntExtra("id", -1);
			record=(FriendRecordEntity) getIntent().getSerializableExtra("recordDetail");
		}
		// The loader is created only once and is bound to logId at construction.
		if (dataLoader==null) {
			dataLoader=new RecordDataLoader(logId,handler);
		}
		if (record!=null) {
			fillRecordViews();
			// Passes the record already in hand to the loader so it does not need request 100.
			dataLoader.setRecord(record);
		}else{
			dataLoader.request(100);
		}
	}
	public static void fillRecordViews(RecordDetailsActivity activity) {
		activity.fillRecordViews();
	}
	private void fillRecordViews() {
		// For the user's own records, the account, nickname, avatar, gender and location fields
		// are overwritten from the logged-in user's info. The location is set from getCs.
		if(isMy){
			UserInfoEntity userInfo = ApplicationData.instance.getUserInfo();
			record.setZh(userInfo.getZh());
			record.setNc(userInfo.getNc());
			record.setTx(userInfo.getTx());
			record.setXb(userInfo.getXb());
			record.setDd(userInfo.getCs());
		}
		commentCountView.setText(String.valueOf(record.getPlgs()));
		timeView.setText(TimeUtils.formatTime(record.getSj()));
		positionView.setText(record.getDd());
		contentView.setText(record.getWz());
		showNicknameAndIcon();
		updatePraiseInfo();
		//加载图像
		String image_url = AppConstants.TFS_UPLOAD_URL 
				+ UserInfoUtils.buildImagePath(record.getTx(), 0);
		ImageLoader.getInstance().displayImage(image_url, userIcon);
		// The picture grid is given data only when the list is non-null and non-empty.
		if (record.getTp()!=null&&!record.getTp().isEmpty()) {
			ImageGridAdapter gridAdapter=new ImageGridAdapter(this, record.getTp());
			imageGrid.setAdapter(gridAdapter);
			imageGrid.setContent(record.getTp());
		}
		// Each fill ends on the comment tab, which also starts loading comments.
		switchToCommentTab();
	}

	private void showNicknameAndIcon() {
		nicknameView.setText(record.getNc());
		UserInfoUtils.setGenderIcon(RecordDetailsActivity.this, record.getXb(), nicknameView);
	}
	
	public static void updatePraiseInfo(RecordDetailsActivity activity) {
		activity.updatePraiseInfo();
	}
	
	private void updatePraiseInfo() {
		try {
			praisers=dataLoader.getPraisers();
			// A negative count is clamped and stored back, so -1 is shown as "0".
			if (record.getDzgs()<0) {
				record.setDzgs(0);
			}
			int praiseNum=record.getDzgs();
			praiseCountView.setText(String.valueOf(praiseNum));
			// The praise button is selected only when getSfdz is exactly 1.
			if(record.getSfdz()==1){
				praiseView.setSelected(true);
			}else{
				praiseView.setSelected(false);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
	
	private void switchToCommentTab(){
		praiseCountView.setSelected(false);
		praiseTab.setSelected(false);
		commentCountView.setSelected(true);
		commentTab.setSelected(true);
		// Detaching the adapter blanks the shared list while the placeholder text shows. The
		// actual load is left to the handler message with what 1, posted 50 ms later.
		commentList.setAdapter(null);
		loadMoreView.setText("加载评论...");
		currentTab=0;
		Message message = Message.obtain();
		message.what = 1;
		message.arg1 = 0;
		handler.sendMessageDelayed(message, 50);
	}
	
	public static void loadComments(RecordDetailsActivity activity) {
		activity.loadComments();
	}

	private void loadComments() {
		try {
			// Reattaches the comment adapter that switchToCommentTab detached.
			commentList.setAdapter(commentAdapter);
	    	// A null record or a count of 0 shows the no-more text and sends no request.
	    	if (record!=null&&record.getPlgs()>0) {
	    		if (comments!=null) {
					refreshCommentList();
				}else{
					dataLoader.request(102);
				}
			} else {// 若无评论
				loadMoreView.setText("无更多评论");
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
	
	public static void refreshCommentList(RecordDetailsActivity activity) {
		activity.refreshCommentList();
	}
	
	private void refreshCommentList() {
		try {
			commentAdapter.setData(comments);
			commentCountView.setText(String.valueOf(record.getPlgs()));
			// For example, with getPlgs at 25, 10 loaded comments show the load-more text, while
			// 25 or more show the no-more text that loadMoreForTab checks.
			if(comments.size()>=record.getPlgs()) {
				loadMoreView.setText("无更多评论");
			} else {
				loadMoreView.setText("加载更多评论");
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
	
	private void switchToPraiseTab(){
		commentCountView.setSelected(false);
		commentTab.setSelected(false);
		praiseCountView.setSelected(true);
		praiseTab.setSelected(true);
		// Mirrors switchToCommentTab for praises: it sets currentTab to 1 and posts the handler
		// message with what 2 after 50 ms.
		commentList.setAdapter(null);
		loadMoreView.setText("加载点赞...");
		currentTab=1;
		Message message = Message.obtain();
		message.what = 2;
		message.arg1 = 0;
		handler.sendMessageDelayed(message, 50);
	}
	
	public static void loadPraises(RecordDetailsActivity activity) {
		activity.loadPraises();
	}
	
	private void loadPraises() {
		try {
			// The praise adapter takes over the same list view used for comments.
			commentList.setAdapter(praiseAdapter);
	    	if (record!=null&&record.getDzgs()>0) {
				if (praisers!=null) {
					refreshPraiseList();
				}else{
					dataLoader.request(101);
				}
			} else {
				loadMoreView.setText("无更多点赞");
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
	
	public static void refreshPraiseList(RecordDetailsActivity activity) {
		activity.refreshPraiseList();
	}
	
	private void refreshPraiseList() {
		try {
			praiseAdapter.setData(praisers);
			praiseCountView.setText(String.valueOf(record.getDzgs()));
			// For example, getDzgs of 8 with 3 praisers loaded leaves "加载更多点赞", so the next tap
			// requests more.
			if(praisers.size()>=record.getDzgs()){
				loadMoreView.setText("无更多点赞");
			}else{
				loadMoreView.setText("加载更多点赞");
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
	
	
  //加载评论或赞
	private void loadMoreForTab(){
		// The loadMoreView text doubles as the end-of-list flag: a request is sent only when the
		// text is not the no-more string and the count is above 0. While currentTab is still -1,
		// nothing happens.
		switch (currentTab) {
		case 0:
			String text1 = loadMoreView.getText().toString().trim();
			if(!text1.equals("无更多评论")){
				if(record.getPlgs()>0){
					dataLoader.request(102);
				}
			}
			break;
		case 1:
			String text2 = loadMoreView.getText().toString().trim();
			if(!text2.equals("无更多点赞")){
				if(record.getDzgs()>0){
					dataLoader.request(101);
				}
			}
			break;
		}
	}
	
	// Each instance keeps the fixed action id it was built with, so one class serves every
	// clickable view.
	class ActionClickListener implements View.OnClickListener {
		private int actionId;
		public ActionClickListener(int actionId) {
			this.actionId = actionId;
		}
		@Override
		public void onClick(View v) {
			switch (actionId) {
			case 0://返回按钮
				finishWithResult();
				break;
			case 1://用户信息
				if(record!=null){
					openPersonDetail(record.getZh(),record.getNc(),record.getTx());
				}
				break;
			case 2://评论
				if(currentTab!=0){
					switchToCommentTab();
				}
				break;
			case 3://点赞
				if(currentTab!=1){
					switchToPraiseTab();
				}
				break;
			case 4://分享
				// Sharing opens only when the record has at least one picture. The first picture's
				// bitmap becomes the share icon, and the other share fields are null.
				if(record!=null){
					ArrayList<String> imgUrls = record.getTp();
					ShareDialog share = new ShareDialog(RecordDetailsActivity.this);
					if(imgUrls!=null&&!imgUrls.isEmpty()){
						String iconUri = imgUrls.get(0);
						String iconUrl = AppConstants.TFS_UPLOAD_URL 
								+ UserInfoUtils.buildImagePath(iconUri, 0);
						Bitmap icon = ImageLoader.getInstance().loadBitmap(iconUrl);
						share.setShareContent(null, icon, null);
						share.open();
					}
				}
				break;
			case 5://评论输入框，回复事件（点击“输入评论...”）
				showCommentInput("");
				break;
			case 6://赞 按钮
				// Toggles praise: getSfdz 0 sends request 104, 1 sends requestById with the record
				// id and 106, and any other value does nothing.
				if(record!=null&&record.getSfdz()==0){
					dataLoader.request(104);
				}else if(record!=null&&record.getSfdz()==1){
					dataLoader.requestById(record.getId(),106);
				}
				break;
			case 7://加载更多
				loadMoreForTab();
				break;
			}
		}
	}
	private void openPersonDetail(String account, String nickname, String iconUri) {
		Intent intent=new Intent(this, PersonDetailActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("nickname", nickname);
		// The iconUri extra is added only when ToastUtil.isEmpty reports the value as non-empty.
		if (!ToastUtil.isEmpty(iconUri)) {
			intent.putExtra("iconUri", iconUri);
		}
		startActivity(intent);
	}

	public static void showCommentInput(RecordDetailsActivity activity,String selectedPerson) {
		activity.showCommentInput(selectedPerson);
	}
	
	private void showCommentInput(String selectedPerson){
		commentInputDialog = new LoadingDialog(this);
		// The hint shows the name being replied to; the write-comment button passes "", so it
		// shows no hint.
		commentInputDialog.getInputView().setHint(selectedPerson);
		commentInputDialog.getSendButton().setOnClickListener(new ReplyClickListener(this, selectedPerson));
		// Sends a message with what 5 to the handler 100 ms later.
		handler.sendMessageDelayed(Message.obtain(handler, 5),100);
	}

	private void finishWithResult() {
		try {
			// Without a record there are no counts to return, so the screen closes without setting
			// a result.
			if (record==null) {
				finish();
				return;
			}
			Intent intent = new Intent();
			// The caller gets the praise flag, praise count and comment count back under "praise",
			// "praisenum" and "commentnum".
			intent.putExtra("praise", record.getSfdz());
			intent.putExtra("praisenum", record.getDzgs());
			intent.putExtra("commentnum", record.getPlgs());
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back button so the result is always set;
		// returning true consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishWithResult();
			return true;
			
		} else{				
			return super.onKeyDown(keyCode,event);
		}
	}
	
	@Override
	protected void onDestroy() {
        try {
        	if (dataLoader!=null) {
        		dataLoader.release();
			}
        } catch (Exception e) {
        } finally{
       		// The loader reference is cleared even if release throws, and that exception is
       		// swallowed.
       		dataLoader = null;
        }
        super.onDestroy();
	}
}
