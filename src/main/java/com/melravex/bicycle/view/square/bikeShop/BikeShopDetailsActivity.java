/*
 * Shows one bike shop's details, with its photos and comments sharing a single GridView that
 * switches between the two tabs. onCreate finds the views, binds the clicks and calls loadShop.
 * loadShop takes the shop from saved state or the "id" extra, builds a BikeShopDetailsLoader
 * around the handler, then either fills the views or starts load(100) behind a loading dialog.
 * Opening the comment tab calls load(101) when the loader has no data yet. updateComments hides
 * the load-more row once the loaded count reaches getPlgs. The static accessors expose private
 * state to outside classes such as the listeners and the handler. Leaving through the back button
 * or the back key returns the number of loaded comments as "commentnum".
 */
package com.melravex.bicycle.view.square.bikeShop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.bikeShop.BikeShopDetailsEntity;
import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.newThings.SelectPositionActivity;

import java.util.ArrayList;
import java.util.regex.Pattern;

import unnamed.BikeShopCommentAdapter;
import unnamed.BikeShopDetailsHandler;
import unnamed.BikeShopDetailsLoader;
import unnamed.BikeShopPicAdapter;
import unnamed.BikeShopPicClickListener;
import unnamed.BikeShopPicLongClickListener;
import unnamed.CommentDeleteClickListener;
import unnamed.CommentInputDialog;
import unnamed.CommentReplyClickListener;
import unnamed.ConfirmDialog;
import com.hd.hdframe.util.ErrorLogger;
import unnamed.ImageLoader;
import unnamed.LoadingDialog2;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.UserInfoUtils;

/**
 * 车店详情
 */
@SuppressLint("HandlerLeak")
public class BikeShopDetailsActivity extends BaseActivity {

	private ImageView shopPicView;
	private ImageView expandButton;
	private ImageView telButton;
	private TextView backView;
	private TextView shopNameView;
	private TextView hoursView;
	private TextView introduceView;
	private TextView positionView;
	private TextView telView;
	private TextView picNumView;
	private TextView commentNumView;
	private TextView loadMoreView;
	private TextView collectionView;

	private View contentView;
	private View noDataLayout;
	private TextView noDataText;

	private RelativeLayout positionLayout;
	private RelativeLayout picsLayout;
	private RelativeLayout commentLayout;
	private RelativeLayout goHereLayout;
	private RelativeLayout writeCommentLayout;
	private RelativeLayout collectionLayout;
	private RelativeLayout loadMoreLayout;

	private View picsTab;
	private View commentTab;

	private GridView picGrid;
	/**
	 * Starts at -1 so that the first switchTab(0) in loadShop passes the "tab changed" check and
	 * draws the photo tab.
	 */
	private int selectedTab = -1;
	private boolean introduceExpanded;

	private BikeShopDetailsLoader detailRequest;
	private BikeShopPicAdapter picAdapter;
	private BikeShopCommentAdapter commentAdapter;

	/**
	 * Null until it is restored from saved state or set through setShopDetail. Most shop actions
	 * check for null first.
	 */
	private BikeShopDetailsEntity shopDetail;
	/**
	 * Null until setComments is called. finishWithResult returns a count only when it is non-null.
	 */
	private ArrayList<CommentPersonEntity> comments;

	private LoadingDialog2 loadingDialog;
	private CommentInputDialog commentInputDialog;

	public static TextView getCommentNumView(BikeShopDetailsActivity instance) {
		return instance.commentNumView;
	}

	public static GridView getPicGrid(BikeShopDetailsActivity instance) {
		return instance.picGrid;
	}

	public static View getNoDataLayout(BikeShopDetailsActivity instance) {
		return instance.noDataLayout;
	}

	public static TextView getNoDataText(BikeShopDetailsActivity instance) {
		return instance.noDataText;
	}

	public static int getSelectedTab(BikeShopDetailsActivity instance) {
		return instance.selectedTab;
	}

	public static BikeShopDetailsLoader getDetailRequest(BikeShopDetailsActivity instance) {
		return instance.detailRequest;
	}

	public static BikeShopCommentAdapter getCommentAdapter(BikeShopDetailsActivity instance) {
		return instance.commentAdapter;
	}

	public static CommentInputDialog getCommentInputDialog(BikeShopDetailsActivity instance) {
		return instance.commentInputDialog;
	}

	public static void setShopDetail(BikeShopDetailsActivity instance, BikeShopDetailsEntity shopDetail) {
		instance.shopDetail = shopDetail;
	}

	public static BikeShopDetailsEntity getShopDetail(BikeShopDetailsActivity instance) {
		return instance.shopDetail;
	}

	public static void setComments(BikeShopDetailsActivity instance, ArrayList<CommentPersonEntity> comments) {
		instance.comments = comments;
	}

	public static ArrayList<CommentPersonEntity> getComments(BikeShopDetailsActivity instance) {
		return instance.comments;
	}

	/**
	 * Built at field initialisation with this activity and passed to BikeShopDetailsLoader in
	 * loadShop.
	 */
	private Handler handler = new BikeShopDetailsHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bikeshop_details);

		initViews();
		bindListeners();
		// Runs after initViews because it switches tabs and may fill views straight away.
		loadShop(savedInstanceState);
	}

	private void initViews() {
		shopPicView = (ImageView) findViewById(R.id.iv_bikeShopDetail_pic);
		expandButton = (ImageView) findViewById(R.id.iv_bikeShopDetail_moreText);
		telButton = (ImageView) findViewById(R.id.iv_bikeShopDetail_tel);

		backView = (TextView) findViewById(R.id.tv_bikeShopDetail_back);
		shopNameView = (TextView) findViewById(R.id.tv_bikeShopDetail_shopName);
		hoursView = (TextView) findViewById(R.id.tv_bikeShopDetail_shopHours);
		introduceView = (TextView) findViewById(R.id.tv_bikeShopDetail_introduce);
		positionView = (TextView) findViewById(R.id.tv_bikeShopDetail_position);
		telView = (TextView) findViewById(R.id.tv_bikeShopDetail_tel);
		picNumView = (TextView) findViewById(R.id.tv_bikeShopDetail_picNum);
		commentNumView = (TextView) findViewById(R.id.tv_bikeShopDetail_commentNum);
		loadMoreView = (TextView) findViewById(R.id.tv_bikeShopDetail_loadMore);
		collectionView = (TextView) findViewById(R.id.tv_bikeShopDetail_collection);
		picsLayout = (RelativeLayout) findViewById(R.id.rl_bikeShopDetail_pics);
		commentLayout = (RelativeLayout) findViewById(R.id.rl_bikeShopDetail_comment);
		goHereLayout = (RelativeLayout) findViewById(R.id.rl_bikeShopDetail_goHere);
		writeCommentLayout = (RelativeLayout) findViewById(R.id.rl_bikeShopDetail_writecomment);
		collectionLayout = (RelativeLayout) findViewById(R.id.rl_bikeShopDetail_collection);
		loadMoreLayout = (RelativeLayout) findViewById(R.id.rl_bikeShopDetail_loadMore);
		picsTab = findViewById(R.id.tv_bikeShopDetail_picsState);
		commentTab = findViewById(R.id.tv_bikeShopDetail_commentState);

		picGrid = (GridView) findViewById(R.id.gv_bikeShopDetail_imgs);
		picGrid.setSelector(new ColorDrawable(0));

		positionLayout = (RelativeLayout) findViewById(R.id.rl_bikeShopDetail_position);

		contentView = findViewById(R.id.ll_bikeShop_contentView);
		noDataLayout = findViewById(R.id.no_data_layout);
		noDataText = (TextView) findViewById(R.id.no_data_layout_text);
	}

	private void bindListeners() {
		backView.setOnClickListener(new BikeShopDetailsClickListener(0));
		expandButton.setOnClickListener(new BikeShopDetailsClickListener(1));
		positionLayout.setOnClickListener(new BikeShopDetailsClickListener(2));
		telButton.setOnClickListener(new BikeShopDetailsClickListener(3));
		picsLayout.setOnClickListener(new BikeShopDetailsClickListener(4));
		commentLayout.setOnClickListener(new BikeShopDetailsClickListener(5));
		goHereLayout.setOnClickListener(new BikeShopDetailsClickListener(6));
		writeCommentLayout.setOnClickListener(new BikeShopDetailsClickListener(7));
		collectionLayout.setOnClickListener(new BikeShopDetailsClickListener(8));
		loadMoreLayout.setOnClickListener(new BikeShopDetailsClickListener(9));

		picGrid.setOnItemClickListener(new BikeShopPicClickListener(this));
		picGrid.setOnItemLongClickListener(new BikeShopPicLongClickListener(this));
	}

	class BikeShopDetailsClickListener implements View.OnClickListener {

		private int buttonIndex;

		/**
		 * The index comes from bindListeners: 0 back, 1 expand text, 2 address, 3 phone, 4 photo
		 * tab, 5 comment tab, 6 go here, 7 write comment, 8 collect, 9 load more.
		 */
		public BikeShopDetailsClickListener(int buttonIndex) {
			this.buttonIndex = buttonIndex;
		}

		@Override
		public void onClick(View v) {
			switch (buttonIndex) {
			case 0:
				finishWithResult();
				break;
			case 1:
				// The first click sets the flag and shows the intro on a single line. The next
				// click clears the flag and lets it wrap again.
				if (introduceExpanded) {
					introduceExpanded = false;
					expandButton.setSelected(true);
					introduceView.setSingleLine(false);
				} else {
					introduceExpanded = true;
					expandButton.setSelected(false);
					introduceView.setSingleLine(true);
				}
				break;
			case 2:
				// Location, phone, comment and collect actions are ignored until shop details
				// exist.
				if (getShopDetail(BikeShopDetailsActivity.this) != null) {
					openLocation();
				}
				break;
			case 3:
				if (getShopDetail(BikeShopDetailsActivity.this) != null) {
					dial(getShopDetail(BikeShopDetailsActivity.this).getDh());
				}
				break;
			case 4:
				switchTab(0);
				break;
			case 5:
				switchTab(1);
				break;
			case 6:
				if (getShopDetail(BikeShopDetailsActivity.this) != null) {
					openLocation();
				}
				break;
			case 7:
				if (getShopDetail(BikeShopDetailsActivity.this) != null) {
					showCommentInputFor(BikeShopDetailsActivity.this, "");
				}
				break;
			case 8:
				if (getShopDetail(BikeShopDetailsActivity.this) != null) {
					// Sends the opposite of the current state. For example, getSc 1 sends
					// collect(0) and any other value sends collect(1).
					if (getShopDetail(BikeShopDetailsActivity.this).getSc() == 1) {
						getDetailRequest(BikeShopDetailsActivity.this).collect(0);
					} else {
						getDetailRequest(BikeShopDetailsActivity.this).collect(1);
					}
				}
				break;
			case 9:
				// Uses the same request code that showComments uses to fetch comments.
				getDetailRequest(BikeShopDetailsActivity.this).load(101);
				break;
			}
		}
	}

	private void loadShop(Bundle savedInstanceState) {
		// Remains -1 when neither the saved state nor the intent supplies an id.
		int id = -1;
		if (savedInstanceState != null) {
			shopDetail = (BikeShopDetailsEntity) savedInstanceState.getSerializable("bikeShopDetail");
			// If the saved state holds no shop, the id stays -1 even on recreation.
			id = (shopDetail != null ? shopDetail.getId() : -1);
		} else {
			id = getIntent().getIntExtra("id", -1);
		}
		// Called before the loader exists. This works because showPics only uses shopDetail and
		// guards it against null.
		switchTab(0);
		if (detailRequest == null) {
			detailRequest = new BikeShopDetailsLoader(handler, id);
		}
		// A restored shop is shown immediately without a network request. Otherwise the dialog
		// stays until the handler side calls dismissLoadingFor.
		if (shopDetail != null) {
			fillShopDetail();
		} else {
			showLoading();
			detailRequest.load(100);
		}
	}

	/**
	 * 删除评论
	 * @param comment 评论实体
	 */
	public static void showDeleteCommentDialogFor(BikeShopDetailsActivity instance, CommentPersonEntity comment) {
		instance.showDeleteCommentDialog(comment);
	}

	private void showDeleteCommentDialog(CommentPersonEntity comment) {
		ConfirmDialog dialog = new ConfirmDialog(this);

		dialog.show("删除评论", "是否删除此条评论", "删除");
		// The confirm button's listener receives the dialog and the comment, so it can close the
		// one and delete the other.
		dialog.getConfirmButton().setOnClickListener(new CommentDeleteClickListener(this, dialog, comment));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only a loaded shop is saved, and loadShop reads it back under the same key.
		if (shopDetail != null) {
			outState.putSerializable("bikeShopDetail", shopDetail);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * 重新加载车店信息
	 */
	public static void refreshShopDetail(BikeShopDetailsActivity instance) {
		instance.fillShopDetail();
	}

	/**
	 * Requires shopDetail to be non-null. It fills the text fields, first picture, intro and
	 * collect state from it.
	 */
	private void fillShopDetail() {
		contentView.setVisibility(View.VISIBLE);
		shopNameView.setText(shopDetail.getMc());
		hoursView.setText(shopDetail.getYysj());
		telView.setText(shopDetail.getDh());
		positionView.setText(shopDetail.getWz());
		// For example, three pictures show "3张" and getPlgs 12 shows "12条".
		picNumView.setText(new StringBuilder(String.valueOf(shopDetail.getPic_array().size())).append("张").toString());
		commentNumView.setText(new StringBuilder(String.valueOf(shopDetail.getPlgs())).append("条").toString());
		String pic = null;
		if (shopDetail.getPic_array() != null && !shopDetail.getPic_array().isEmpty()) {
			// Uses the first picture's key. showPics is called here only when at least one picture
			// exists.
			pic = UserInfoUtils.getPicKey(shopDetail.getPic_array().get(0), 0);

			showPics();
		}

		ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + pic, shopPicView);

		showIntroduce(shopDetail.getNr());
		updateCollectionState();
	}

	private void showIntroduce(String introduce) {
		introduceView.setText(introduce);
		// The expand button is hidden for an empty intro or one of 20 characters or fewer; 21
		// characters keeps it visible.
		if (ToastUtil.isEmpty(introduce) || introduce.length() <= 20) {
			expandButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Reshapes the shared grid into three spaced columns. The adapter is cleared first so the grid
	 * drops the comment adapter.
	 */
	private void showPics() {
		picGrid.setNumColumns(3);
		picGrid.setPadding(4, 4, 4, 4);
		picGrid.setVerticalSpacing(2);
		picGrid.setHorizontalSpacing(2);
		picGrid.setAdapter(null);
		loadMoreLayout.setVisibility(View.GONE);

		if (shopDetail != null) {
			// The picture adapter is built once from the first picture list it sees and is reused
			// on later calls.
			if (picAdapter == null) {
				picAdapter = new BikeShopPicAdapter(this, shopDetail.getPic_array());
			}
			picGrid.setAdapter(picAdapter);
		}
	}

	public static void refreshCollection(BikeShopDetailsActivity instance) {
		instance.updateCollectionState();
	}

	private void updateCollectionState() {
		// getSc 1 marks the collect view selected, and any other value clears it.
		if (shopDetail.getSc() == 1) {
			collectionView.setSelected(true);
		} else {
			collectionView.setSelected(false);
		}
	}

	/**
	 * getWd is passed as "lat" and getJd as "lng", with "lookMap" set to 2.
	 */
	private void openLocation() {
		Intent intent = new Intent(this, SelectPositionActivity.class);
		intent.putExtra("lookMap", 2);
		intent.putExtra("position", shopDetail.getWz());
		intent.putExtra("lat", shopDetail.getWd());
		intent.putExtra("lng", shopDetail.getJd());
		intent.putExtra("title", "车店位置");
		startActivity(intent);
	}

	private void dial(String number) {
		// Pattern.matches needs the whole string to match. Examples that pass: eleven digits such
		// as "12345678901", "12345678", "010-12345678", "0755-1234567-12" and "1234567-123".
		// Spaces or a leading "+" fail.
		String strPattern = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
		// A valid number only opens the dialer with it filled in; any other value, including null,
		// shows a toast.
		if (number != null && Pattern.matches(strPattern, number)) {
			Uri uri = Uri.parse("tel:" + number);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} else {
			ToastUtil.showToast(this, "无效电话号码");
		}
	}

	private void switchTab(int tabIndex) {
		// Repeating the current tab, or passing an index other than 0 or 1, does nothing.
		if (selectedTab != tabIndex) {
			switch (tabIndex) {
			case 0:
				selectedTab = tabIndex;
				picNumView.setSelected(true);
				picsTab.setSelected(true);
				commentTab.setSelected(false);
				commentNumView.setSelected(false);
				showPics();
				break;
			case 1:
				selectedTab = tabIndex;
				picNumView.setSelected(false);
				picsTab.setSelected(false);
				commentTab.setSelected(true);
				commentNumView.setSelected(true);
				showComments();
				break;
			}
		}
	}

	/**
	 * Reshapes the shared grid into a single column list for comments.
	 */
	private void showComments() {
		picGrid.setNumColumns(1);
		picGrid.setPadding(0, 0, 0, 0);
		picGrid.setVerticalSpacing(1);
		picGrid.setHorizontalSpacing(0);
		picGrid.setAdapter(null);

		// Built once with the comments list as it is at that moment, which may still be null;
		// updateComments later pushes new data through setData.
		if (commentAdapter == null) {
			commentAdapter = new BikeShopCommentAdapter(this, comments);
		}
		picGrid.setAdapter(commentAdapter);

		// Fetches only when the shop reports comments and the loader holds no data yet. A shop
		// with zero comments, or no shop at all, shows "no more comments".
		if (shopDetail != null && shopDetail.getPlgs() > 0) {
			if (detailRequest.getData() == null) {
				loadMoreLayout.setVisibility(View.VISIBLE);
				loadMoreView.setText("加载数据中...");
				detailRequest.load(101);
			}
		} else {
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadMoreView.setText("无更多评论");
		}
	}

	public static void refreshComments(BikeShopDetailsActivity instance) {
		instance.updateComments();
	}

	/**
	 * Needs comments, shopDetail and commentAdapter to be non-null. For example, 5 loaded out of
	 * 12 shows "load more comments"; 12 out of 12 hides the row.
	 */
	private void updateComments() {
		commentAdapter.setData(comments);
		if (comments.size() >= shopDetail.getPlgs()) {
			loadMoreLayout.setVisibility(View.GONE);
		} else {
			loadMoreView.setText("加载更多评论");
		}
	}

	public static void showCommentInputFor(BikeShopDetailsActivity instance, String commentId) {
		instance.showCommentInput(commentId);
	}

	private void showCommentInput(String commentId) {
		// A new dialog is built each time. The hint is the comment id, which is empty when
		// starting a fresh comment.
		commentInputDialog = new CommentInputDialog(this);

		commentInputDialog.getInput().setHint(commentId);
		commentInputDialog.getSendButton().setOnClickListener(new CommentReplyClickListener(this, commentId));
		// Posts what 5 to the handler after 100 ms rather than acting immediately.
		Message message = Message.obtain();
		message.what = 5;
		handler.sendMessageDelayed(message, 100);
	}

	private void finishWithResult() {
		try {
			// The result is set only once comments are loaded, and num is their size. Otherwise
			// the activity finishes with no result set.
			if (comments != null) {
				int num = 0;
				if (comments.size() >= 0) {
					num = comments.size();
				}
				Intent intent = new Intent();
				intent.putExtra("commentnum", num);
				setResult(RESULT_OK, intent);
			}

			finish();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showLoading() {
		// Creates a dialog only when none is held, so repeated calls keep the first one.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(this, "数据加载...");
		}
	}

	/**
	 * 取消加载
	 */
	public static void dismissLoadingFor(BikeShopDetailsActivity instance) {
		instance.dismissLoading();
	}

	private void dismissLoading() {
		// A dialog that is not showing is neither dismissed nor cleared.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onStop() {
		// Closes the loading dialog whenever the activity stops, so a later return does not find
		// it still up.
		dismissLoading();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			// Throws if onDestroy runs before loadShop created the loader, and the catch absorbs
			// that.
			detailRequest.destroy();
		} catch (Exception e) {
			// ignore NullPointerException on destroy...
		}
		super.onDestroy();
	}

}
