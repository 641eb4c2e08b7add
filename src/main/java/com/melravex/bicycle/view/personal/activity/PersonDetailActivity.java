/*
 * Shows another user's profile header and their list of posted records, with follow/unfollow,
 * starting a chat, viewing the avatar, praising, sharing, and opening a record's detail screen by
 * its type. onCreate builds the views, wires the click listeners, then initData either restores
 * the profile and records from the saved bundle or asks the PersonDataLoader (request 100), which
 * reports back through a PersonDetailHandler made with this activity. updateUserInfo fills the
 * header and then calls refreshRecords, which takes the records from the loader and picks the list
 * footer text. The static accessors take the activity as an argument and expose its private fields
 * to code outside the class. clickedPosition links a detail screen opened for result to the praise
 * and comment counts that onActivityResult writes back.
 */
package com.melravex.bicycle.view.personal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.chat.view.ChatActivity;
import com.melravex.bicycle.entity.person.PersonDetailEntity;
import com.melravex.bicycle.entity.person.PersonalDataEntity;
import com.melravex.bicycle.entity.record.FriendRecordEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.SkimImagesActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.live.LiveDetailActivity;
import com.melravex.bicycle.view.personal.line.LineDetailActivity;
import com.melravex.bicycle.view.record.details.RecordDetailsActivity;
import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;
import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;
import com.melravex.bicycle.view.square.mark.MarkDetailActivity;

import java.util.ArrayList;

import unnamed.ImageLoader;
import unnamed.RecordActionListener;
import unnamed.FriendRecordAdapter;
import unnamed.ChatUserInfo;
import unnamed.PersonDataLoader;
import unnamed.UserInfoUtils;
import com.melravex.bicycle.util.DistanceFormatter;
import com.hd.hdframe.util.ErrorLogger;
import unnamed.LogUtils;
import unnamed.IdEncoder;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.ListFooterHelper;
import unnamed.LoadingDialog;
import unnamed.ConfirmDialog;
import unnamed.PullToRefreshMode;
import unnamed.PersonDetailHandler;
import unnamed.PersonDetailLoadMoreAdapter;
import unnamed.CancelFollowClickListener;
import unnamed.ShareImageClickListener;
import unnamed.ShareDialog;

@SuppressLint("HandlerLeak") public class PersonDetailActivity extends BaseActivity{
	/**
	 * Page-size threshold for refreshRecords: 10 or more records shows the load-more footer, while
	 * 7 records shows the no-more-data text.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	private TextView backView, fansView, followCountView, rangeView, clickedTextView, addFollowView, sendMsgView;
	private ImageView userIconView;
	private TextView signatureView, nicknameView, positionView;
	private View bottomView;
	/**
	 * Set only when a type-2 record is opened for result; updatePraise later reads it to find the
	 * row to update.
	 */
	private int clickedPosition;
	private FriendRecordAdapter recordAdapter;
	private PersonDataLoader dataLoader;
	private PersonDetailEntity personDetail;
	private PullToRefreshListView refreshView;
	private ListView listView;
	/**
	 * canClick is cleared on a praise tap and set again only through setCanClick, so repeated taps
	 * are ignored meanwhile. isFirstLoad stays true only until the first refreshRecords, which
	 * lets an empty first result show its own text.
	 */
	private boolean canClick = true, isFirstLoad = true;
	private String account;
	private ArrayList<FriendRecordEntity> records;
	private ListFooterHelper footerHelper;
	private LoadingDialog loadingDialog;
	/**
	 * Built at field initialisation, so it already exists when initData passes it to the loader.
	 */
	private Handler handler = new PersonDetailHandler(this);

	/**
	 * This and the following static methods give outside code read or write access to one field
	 * each, with the activity passed in explicitly.
	 */
	public static TextView getAddFollowView(PersonDetailActivity activity) {
		return activity.addFollowView;
	}

	public static ListFooterHelper getFooterHelper(PersonDetailActivity activity) {
		return activity.footerHelper;
	}

	public static TextView getClickedTextView(PersonDetailActivity activity) {
		return activity.clickedTextView;
	}

	public static void setCanClick(PersonDetailActivity activity, boolean canClick) {
		activity.canClick = canClick;
	}

	public static PersonDataLoader getDataLoader(PersonDetailActivity activity) {
		return activity.dataLoader;
	}

	public static void setPersonDetail(PersonDetailActivity activity, PersonDetailEntity personDetail) {
		activity.personDetail = personDetail;
	}

	public static PersonDetailEntity getPersonDetail(PersonDetailActivity activity) {
		return activity.personDetail;
	}

	public static LoadingDialog getLoadingDialog(PersonDetailActivity activity) {
		return activity.loadingDialog;
	}

	public static boolean isFirstLoad(PersonDetailActivity activity) {
		return activity.isFirstLoad;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);
		initViews();
		initListeners();
		// Must follow initViews, because a restored profile is drawn at once into the header
		// views.
		initData(savedInstanceState);
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.tv_personDetail_back);
		addFollowView = (TextView) findViewById(R.id.tv_personDetail_addFollow);
		sendMsgView = (TextView) findViewById(R.id.tv_personDetail_sendMsg);
		bottomView = findViewById(R.id.ll_personalDetail_bottomView);
		refreshView = (PullToRefreshListView) findViewById(R.id.pl_personDetail_refresh);
		// Pull-to-refresh is switched off; paging is driven through the footer helper instead.
		refreshView.setMode(PullToRefreshMode.RefreshModeType.DISABLED);
		listView = refreshView.getRefreshableView();
		listView.setDividerHeight(0);
		footerHelper = new PersonDetailLoadMoreAdapter(PersonDetailActivity.this, this, listView);
		View headerView = LayoutInflater.from(PersonDetailActivity.this).inflate(R.layout.item_person_detail_permsg, null);
		// The header is added before the adapter is set, an order that older ListView versions
		// require.
		listView.addHeaderView(headerView);
		
		userIconView = (ImageView) headerView.findViewById(R.id.iv_personalDetail_userIcon);
		nicknameView = (TextView) headerView.findViewById(R.id.tv_personDetail_nickname);
		positionView = (TextView) headerView.findViewById(R.id.tv_personDetail_position);
		signatureView = (TextView) headerView.findViewById(R.id.tv_personDetail_text);
		fansView = (TextView) headerView.findViewById(R.id.tv_personDetail_fans);
		followCountView = (TextView) headerView.findViewById(R.id.tv_personDetail_follow);
		rangeView = (TextView) headerView.findViewById(R.id.tv_personDetail_range);
		
		// Starts with no data; refreshRecords fills it once records arrive.
		recordAdapter = new FriendRecordAdapter(PersonDetailActivity.this, null);
		recordAdapter.setRecordActionListener(new RecordListener());
		listView.setAdapter(recordAdapter);
	}
	
	private void initListeners() {
		backView.setOnClickListener(new ButtonClickListener(0));
		addFollowView.setOnClickListener(new ButtonClickListener(1));
		sendMsgView.setOnClickListener(new ButtonClickListener(2));
		userIconView.setOnClickListener(new ButtonClickListener(3));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The account is always saved. The profile and a non-empty record list are saved only when
		// present, and initData puts them back together; an empty list is not saved, so a restore
		// leaves the restored profile's own record list untouched.
		outState.putString("account", account);
		if (personDetail != null) {
			outState.putSerializable("personDetail", personDetail);
		}
		if (records != null && !records.isEmpty()) {
			outState.putSerializable("personRecord", records);
		}
		super.onSaveInstanceState(outState);
	}

	private void initData(Bundle args) {
		// On a restore the account comes from the bundle; on a fresh start it comes from the
		// launching intent's "account" extra.
		if (args != null) {
			account = args.getString("account");
			personDetail = (PersonDetailEntity) args.getSerializable("personDetail");
			records = (ArrayList<FriendRecordEntity>) args.getSerializable("personRecord");
		} else {
			account = getIntent().getStringExtra("account");
		}

		// The loader is created only once, bound to the handler and the viewed account.
		if (dataLoader == null) {
			dataLoader = new PersonDataLoader(handler, account);
		}
		
		// A restored detail is handed to the loader with the restored records, then shown, since
		// the refreshRecords call inside updateUserInfo reads the records back from the loader.
		// Otherwise request code 100 fetches it, and the handler later calls updateUserInfo.
		if (personDetail != null) {
			if (records != null) {
				personDetail.setRecord(records);
			}
			dataLoader.setPersonDetail(personDetail);
			updateUserInfo();
		} else {
			dataLoader.request(100);
		}
	}

	public static void updateUserInfo(PersonDetailActivity activity) {
		activity.updateUserInfo();
	}
	
	private void updateUserInfo() {
		// Needs personDetail to be non-null. When info is null, nothing is drawn, and
		// refreshRecords is not called either, so the footer keeps its previous state.
		PersonalDataEntity info = personDetail.getInfo();
		if (info != null) {
			positionView.setText(info.getCs());
			nicknameView.setText(info.getNc());
			signatureView.setText(String.valueOf(info.getTw()));
			followCountView.setText(String.valueOf(info.getGz()));
			fansView.setText(String.valueOf(info.getFs()));
			rangeView.setText(DistanceFormatter.format(info.getLc()));
			
			// The avatar URL is the upload base plus the path that UserInfoUtils derives from tx
			// with argument 0; onShareClicked builds its image URL the same way.
			String imageUrl = AppConstants.TFS_UPLOAD_URL + UserInfoUtils.getImagePath(info.getTx(), 0);
			ImageLoader.getInstance().displayImage(imageUrl, userIconView);
			
			// The same sfgz flag decides, in the follow button's click, between the cancel dialog
			// and request 105.
			if (info.getSfgz() == 1) {	// 关注
				addFollowView.setText("取消关注");
			} else {	// 未关注
				addFollowView.setText("添加关注");
			}
			
			// The follow and message bar appears only when the viewed account differs from the
			// signed-in one; on one's own profile it keeps its layout default.
			if (!account.equals(ApplicationData.instance.getAccount())) {	// 不是当前用户
				bottomView.setVisibility(View.VISIBLE);
			}
			
			UserInfoUtils.setGenderIcon(this, info.getXb(), nicknameView);
			refreshRecords();
		}
	}
	
	/**
	 * Three outcomes: a non-empty list is shown and gets either the load-more or the no-more-data
	 * footer; an empty list gets the first-load text or no-more-data; a null list gets the
	 * load-error text. isFirstLoad is cleared whatever the outcome.
	 */
	public void refreshRecords() {
		records = dataLoader.getRecords();
		if (records != null && !records.isEmpty()) {
			recordAdapter.setData(records);
			if (records.size() >= DEFAULT_PAGE_SIZE) {
				footerHelper.setFooter(false, getResources().getString(R.string.loadMore));
			} else {
				footerHelper.setFooterText(getResources().getString(R.string.noMoreData));
			}
		} else if (records != null && records.isEmpty()) {
			if (isFirstLoad) {
				footerHelper.setFooterText("还没有动态");
			} else {
				footerHelper.setFooterText(getResources().getString(R.string.noMoreData));
			}
		} else {
			footerHelper.setFooterText(getResources().getString(R.string.loadError));
		}
		
		isFirstLoad = false;
	}

	@SuppressLint("Override") 
	private Drawable getScaledDrawable(int drawableId) {
		Drawable drawable= getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
	
	/**
	 * Reads the nickname from personDetail, so callers must already have a loaded profile; the
	 * confirm button is handed to CancelFollowClickListener together with the dialog.
	 */
	private void showCancelFollowDialog() {
		ConfirmDialog cpDialog = new ConfirmDialog(PersonDetailActivity.this);
		cpDialog.show("取消关注", "是否取消对" + personDetail.getInfo().getNc() + "关注", "确认");
		cpDialog.getConfirmButton().setOnClickListener(new CancelFollowClickListener(PersonDetailActivity.this, cpDialog));
	}
	
	/**
	 * Action codes set in initListeners: 0 back, 1 follow toggle, 2 chat, 3 avatar viewer.
	 */
	class ButtonClickListener implements View.OnClickListener {
		private int action;
		public ButtonClickListener(int action) {
			this.action = action;
		}
		
		public void onClick(View v) {
			switch (action) {
			case 0:
				finish();
				break;
			
			case 1:	// 添加关注
				// Before the profile has loaded, the follow button does nothing.
				if (personDetail == null) {
					break;
				}
				
				if (personDetail.getInfo().getSfgz() == 1) {	// 关注
					showCancelFollowDialog();
				} else {	// 未关注
					dataLoader.request(105);
				}
				
				break;

			case 2:	// 发消息
				if (personDetail == null || personDetail.getInfo() == null) {
					break;
				}
				// A chat opens only when the viewed user has a nickname. ChatUserInfo pairs the
				// signed-in user's account, nickname and icon with the viewed account, nickname
				// and tx, and userId carries the account passed through IdEncoder.encode. Any
				// exception is logged rather than crashing the screen.
				if (!ToastUtil.isEmpty(personDetail.getInfo().getNc())) {
					try {
						Intent goChat = new Intent(PersonDetailActivity.this, ChatActivity.class);
						goChat.putExtra("chatType", 1);
						ChatUserInfo send = new ChatUserInfo(ApplicationData.instance.getAccount(), ApplicationData.instance.getNickname(), ApplicationData.instance.getIconUri(), account, personDetail.getInfo().getNc(), personDetail.getInfo().getTx());
						goChat.putExtra("userInfo", send);
						goChat.putExtra("userId", IdEncoder.encode(account));
						startActivity(goChat);
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
				}
				break;
				
			case 3:	// 查看图片
				// The image viewer receives a one-element list holding the raw tx path.
				if (personDetail == null ||
					ToastUtil.isEmpty(personDetail.getInfo().getTx())) {
					break;
				}
				Intent intent = new Intent(PersonDetailActivity.this, SkimImagesActivity.class);
				ArrayList<String> path = new ArrayList<String>();
				path.add(personDetail.getInfo().getTx());
				intent.putExtra("pathList", path);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Dispatches on the record's sjlx value. Only type 2 is started for result (request 100) and
	 * stores clickedPosition; type 15 passes lwid instead of id; any type not listed does nothing.
	 */
	private void openRecordDetail(int position) {
		FriendRecordEntity record = recordAdapter.getItem(position);
		switch (record.getSjlx()) {
		case 2:
			clickedPosition = position;
			Intent toDetail = new Intent(PersonDetailActivity.this, RecordDetailsActivity.class);
			toDetail.putExtra("recordDetail", record);
			toDetail.putExtra("id", record.getId());
			startActivityForResult(toDetail, 100);
			break;
			
		case 3:
			Intent markDetail = new Intent(PersonDetailActivity.this, MarkDetailActivity.class);
			markDetail.putExtra("markID", record.getId());
			LogUtils.log("markid", record.getId());
			startActivity(markDetail);
			break;
			
		case 4:
			Intent toLine = new Intent(PersonDetailActivity.this,LineDetailActivity.class);
			toLine.putExtra("bookId",record.getId());
			startActivity(toLine);
			break;
			
		case 5:
			Intent toUserDetail = new Intent(PersonDetailActivity.this,ActivityDetailActivity.class);
			toUserDetail.putExtra("a_id", record.getId());
			startActivity(toUserDetail);
			break;
			
		case 9:
			Intent Intentshop = new Intent(PersonDetailActivity.this, BikeShopDetailsActivity.class);
			Intentshop.putExtra("id", record.getId());
			startActivity(Intentshop);
			break;
			
		case 14:
			Intent toVideo = new Intent(PersonDetailActivity.this,LiveDetailActivity.class);
        	toVideo.putExtra("id", record.getId());
			startActivity(toVideo);
			break;
			
		case 15:
			Intent toVideo2 = new Intent(PersonDetailActivity.this, LiveDetailActivity.class);
			toVideo2.putExtra("id", record.getLwid());
			startActivity(toVideo2);
			break;
		}
	}

	public class RecordListener implements RecordActionListener {

		/**
		 * Private, so instances come only from initViews.
		 */
		private RecordListener() {
		}
		
		@Override
		public void onItemUpdated(int position) {
			
		}
		
		/**
		 * Opens the comment input for the record; showing the keyboard is deferred by 100 ms
		 * through handler message 5, with the position in arg1.
		 */
		public void onCommentInputClicked(int position, String recordId) {
			// Each call replaces the loadingDialog field with a new dialog, which getLoadingDialog
			// exposes outside the class.
			loadingDialog = new LoadingDialog(PersonDetailActivity.this);
			loadingDialog.getConfirmView().setOnClickListener(new ShareImageClickListener(this, position));
			Message msg = Message.obtain();
			msg.what = 5;
			msg.arg1 = position;
			handler.sendMessageDelayed(msg, 100);
		}
		
		public void onPraiseClicked(int position, TextView showPraise) {
			// Ignores taps while a praise request is outstanding.
			if (!canClick) {
				return;
			}
			canClick = false;

			FriendRecordEntity record = recordAdapter.getItem(position);
			// Kept in clickedTextView, which getClickedTextView exposes so the praise result can
			// be shown on the tapped view.
			clickedTextView = showPraise;
			// sfdz == 1 means already praised, so the tap cancels with request code 107; otherwise
			// it praises.
			if (record.getSfdz() == 1) {	// 已赞
				getDataLoader(PersonDetailActivity.this).cancelPraise(position, 107);
			} else {	// 未赞
				getDataLoader(PersonDetailActivity.this).praise(position);
			}
		}
		
		public void onCommentClicked(int position) {
			openRecordDetail(position);
		}
		
		public void onShareClicked(int position) {
			FriendRecordEntity record = recordAdapter.getItem(position);
			// Only the first image is shared; with no image list, or an empty one, a toast is
			// shown instead of the dialog.
			ArrayList<String> pathList = record.getTp();
			if (pathList != null && !pathList.isEmpty()) {	// 有图
				ShareDialog dialog = new ShareDialog(PersonDetailActivity.this);
				String imageUrl = AppConstants.TFS_UPLOAD_URL + UserInfoUtils.getImagePath(pathList.get(0), 0);
				dialog.setContent(null, ImageLoader.getInstance().loadImage(imageUrl), null);
				dialog.show();
			} else {	// 没图
				ToastUtil.showToast(PersonDetailActivity.this, "没有图片可分享");
			}
		}
		
		@Override
		public void onItemRemoved(int position) {
			
		}
		
		@Override
		public void onItemDetailClicked(int position) {
			openRecordDetail(position);
		}
	}
	
	/**
	 * Applies the counts returned from the detail screen to the row at clickedPosition. Only a
	 * change in praise status or comment count triggers the update; for example, status 1→1 with
	 * comments 3→4 writes all three values and refreshes the list, while a change in the praise
	 * count alone is not written.
	 */
	public void updatePraise(int praisestatus, int praisenum, int commentnum) {
		if (recordAdapter != null) {
			FriendRecordEntity record = recordAdapter.getItem(clickedPosition);
			boolean hasChanged = false;
			if (record == null) {
				return;
			}
			if (record.getSfdz() != praisestatus || record.getPlgs() != commentnum) {
				hasChanged = true;
			}
			if (hasChanged) {
				record.setSfdz(praisestatus);
				record.setDzgs(praisenum);
				record.setPlgs(commentnum);
				recordAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// data is null when the detail screen finishes without setting a result; resultCode is
			// not checked.
			if (data != null) {
				updatePraise(data.getExtras().getInt("praise"), data.getExtras().getInt("praisenum"), data.getExtras().getInt("commentnum"));
			}
			break;
		}
	}
}
