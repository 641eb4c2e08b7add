/*
 * Shows the detail page for one cycling activity and keeps it in step with the server. The id
 * comes from the launching intent or from saved state, and an ActPresenter built with that id and
 * this activity's handler receives request codes 100–107. Results come back as Messages through
 * DetailHandler into handleMessage, where the same codes pick a branch that edits actDetail in
 * place and redraws the affected views. actDetail is the shared state behind every view and click,
 * and every tap except back is ignored until it is loaded. Leaving by either back path returns the
 * loaded comment count to the caller.
 */
package com.melravex.bicycle.view.square.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.activity.ActDetailEntity;
import com.melravex.bicycle.entity.activity.ActIntEntity;
import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.SkimImagesActivity;
import com.melravex.bicycle.view.customView.MyGridView;
import com.melravex.bicycle.view.customView.NoScrollListView;
import com.melravex.bicycle.view.newThings.SelectPositionActivity;
import com.melravex.bicycle.view.personal.activity.PersonDetailActivity;

import java.util.ArrayList;
import java.util.regex.Pattern;

import unnamed.ImageLoader;
import unnamed.CommentAdapter;
import unnamed.IntroImageAdapter;
import unnamed.ActPresenter;
import unnamed.UserInfoUtils;
import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.LoadingDialog;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.DetailHandler;
import unnamed.CommentLongClickListener;
import unnamed.CommentClickListener;
import unnamed.DeleteCommentListener;
import unnamed.SendInputListener;
import unnamed.ConfirmActionListener;
import unnamed.CancelReasonListener;

/**
 * 
 * ClassName: ActivityDetailActivity <br/>
 * Function: 活动详情页面. <br/>
 */
@SuppressLint("HandlerLeak")
public class ActivityDetailActivity extends BaseActivity {
	/**
	 * Views are filled by bindViews, which onCreate runs before setListeners and initData, since
	 * both dereference these fields.
	 */
	private TextView tvBack;
	private TextView tvActName;
	private TextView tvActTag;
	private TextView tvActTime;
	private TextView tvActCircuit;
	private TextView tvIssuerPerson;
	private TextView tvTel;
	private TextView tvGatherPosition;
	private TextView tvFund;
	private TextView tvBicycleDemand;
	private TextView tvEssentialEquip;
	private TextView tvPhysicalDemand;
	private TextView tvLimitNumber;
	private TextView tvIntroduceText;
	private TextView tvCommentNum;
	private TextView tvWriteComment;
	private TextView tvLookMoreComment;
	private TextView tvApplyState;
	private TextView tvIssuerPersonPosition;
	private TextView tvApplyNum;
	private TextView tvLookApplyList;
	private ImageView ivCollection;
	private ImageView ivShare;
	private ImageView ivTagPic;
	private ImageView ivCircuitScreenshot;
	private RelativeLayout rlCircuitScreenshot;
	private MyGridView gvIntroduceImgs;
	private NoScrollListView lvComments;
	private View contentView;
	private View noDataLayout;
	private View mateLocationView;// 团队所在地
	private TextView tvNoData;// 数据为空显示的文字

	private LoadingDialog2 loadingDialog; // 数据加载loading框
	private LoadingDialog inputDialog; // 输入内容dialog框
	private CommentAdapter commentAdapter;
	/**
	 * Null until request 100 succeeds or saved state restores it; while null, ActionClickListener
	 * ignores every action but back.
	 */
	private ActDetailEntity actDetail;// 活动详情数据
	/**
	 * Replaced with presenter.getComments() on results 104 and 105 and in showCommentInfo; it
	 * stays null when plgs is 0 at first display, and finishWithResult then sets no result.
	 */
	private ArrayList<CommentPersonEntity> comments;
	private ActPresenter presenter;
	/**
	 * Is -1 when the launching intent has no "a_id" extra; it is saved and restored under that
	 * same key.
	 */
	private int actId;// 活动ID
	/**
	 * Row index that a successful result 107 removes from comments, so it must be set before that
	 * result arrives.
	 */
	private int commentPosition;// 当前点击的评论位置
	/**
	 * Passed to ActPresenter, so presenter results and the delayed keyboard message (code 5) both
	 * arrive through DetailHandler.
	 */
	private Handler handler = new DetailHandler(this);

	/**
	 * getInputDialog:(获取输入活动留言dialog). <br/>
	 */
	public static LoadingDialog getInputDialog(ActivityDetailActivity activity) {
		return activity.inputDialog;
	}

	/**
	 * getCommentAdapter:(获取评论内容Adapter). <br/>
	 */
	public static CommentAdapter getCommentAdapter(ActivityDetailActivity activity) {
		// Null until refreshComments runs for the first time.
		return activity.commentAdapter;
	}

	public static ActPresenter getActPresenter(ActivityDetailActivity activity) {
		return activity.presenter;
	}

	public static void setCommentPosition(ActivityDetailActivity activity,
			int position) {
		// A later successful result 107 removes the comment at this index.
		activity.commentPosition = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must exist before listeners attach to them and before initData
		// may call showDetail.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		bindViews();
		setListeners();
		initData(savedInstanceState);
	}

	/**
	 * bindViews:(绑定控件). <br/>
	 */
	private void bindViews() {
		this.tvBack = (TextView) findViewById(R.id.tv_actDetail_back);
		this.tvActName = (TextView) findViewById(R.id.tv_actDetail_actName);
		this.tvActTag = (TextView) findViewById(R.id.tv_actDetail_actTag);
		this.tvActTime = (TextView) findViewById(R.id.tv_actDetail_actTime);
		this.tvActCircuit = (TextView) findViewById(R.id.tv_actDetail_actCircuit);
		this.tvIssuerPerson = (TextView) findViewById(R.id.tv_actDetail_actIssuerPerson);
		this.tvTel = (TextView) findViewById(R.id.tv_actDetail_actTel);
		this.tvGatherPosition = (TextView) findViewById(R.id.tv_actDetail_actGatherPosition);
		this.tvFund = (TextView) findViewById(R.id.tv_actDetail_actFund);
		this.tvBicycleDemand = (TextView) findViewById(R.id.tv_actDetail_actBicycleDemand);
		this.tvEssentialEquip = (TextView) findViewById(R.id.tv_actDetail_actEssentialEquip);
		this.tvPhysicalDemand = (TextView) findViewById(R.id.tv_actDetail_actPhysicalDemand);
		this.tvLimitNumber = (TextView) findViewById(R.id.tv_actDetail_actlimitNumber);
		this.tvIntroduceText = (TextView) findViewById(R.id.tv_actDetail_actIntroduceText);
		this.tvCommentNum = (TextView) findViewById(R.id.tv_actDetail_actCommentNum);
		this.tvWriteComment = (TextView) findViewById(R.id.tv_actDetail_actWriteComment);
		this.tvLookMoreComment = (TextView) findViewById(R.id.tv_actDetail_actLookMoreComment);
		this.tvApplyState = (TextView) findViewById(R.id.tv_actDetail_actApplyState);
		this.tvIssuerPersonPosition = (TextView) findViewById(R.id.tv_actDetail_actIssuerPersonPosition);
		this.tvApplyNum = (TextView) findViewById(R.id.tv_actDetail_actApplyNum);
		this.tvLookApplyList = (TextView) findViewById(R.id.tv_actDetail_actLookApplyList);
		this.ivCollection = (ImageView) findViewById(R.id.iv_actDetail_collection);
		this.ivShare = (ImageView) findViewById(R.id.iv_actDetail_share);
		this.ivTagPic = (ImageView) findViewById(R.id.iv_actDetail_tagPic);
		this.ivCircuitScreenshot = (ImageView) findViewById(R.id.iv_actDetail_actCircuitScreenshotImg);
		this.rlCircuitScreenshot = (RelativeLayout) findViewById(R.id.rl_actDetail_actCircuitScreenshot);
		this.gvIntroduceImgs = (MyGridView) findViewById(R.id.gv_actDetail_actIntroduceImgs);
		this.lvComments = (NoScrollListView) findViewById(R.id.lv_actDetail_actComments);
		this.contentView = findViewById(R.id.fl_actDetail_contentView);
		this.noDataLayout = findViewById(R.id.no_data_layout);
		this.tvNoData = (TextView) findViewById(R.id.no_data_layout_text);
		this.mateLocationView = findViewById(R.id.rl_actDetail_mateLoca);
	}

	/**
	 * setListeners:(设置监听器). <br/>
	 */
	private void setListeners() {
		// Each listener carries an action code that picks one branch in
		// ActionClickListener.onClick; only code 0 runs before the detail has loaded.
		this.tvBack.setOnClickListener(new ActionClickListener(0));// 返回
		this.ivCollection.setOnClickListener(new ActionClickListener(1));// 收藏
		this.ivShare.setOnClickListener(new ActionClickListener(2));// 分享
		this.tvTel.setOnClickListener(new ActionClickListener(3));// 拨打电话
		this.tvGatherPosition.setOnClickListener(new ActionClickListener(4));// 活动集合地点
		this.ivCircuitScreenshot.setOnClickListener(new ActionClickListener(5));// 线路截图
		this.tvWriteComment.setOnClickListener(new ActionClickListener(6));// 写留言
		this.tvLookMoreComment.setOnClickListener(new ActionClickListener(7));// 查看更多评论
		this.tvApplyState.setOnClickListener(new ActionClickListener(8));// 活动报名
		this.tvIssuerPersonPosition.setOnClickListener(new ActionClickListener(9));// 发布人所在位置
		this.tvIssuerPerson.setOnClickListener(new ActionClickListener(10));// 查看发布人个人资料
		this.tvLookApplyList.setOnClickListener(new ActionClickListener(11));// 查看报名列表
		this.mateLocationView.setOnClickListener(new ActionClickListener(12));// 查看团队情况
		// Both comment listeners get this activity so they can call back into it through the
		// static accessors.
		this.lvComments.setOnItemLongClickListener(new CommentLongClickListener(this));
		this.lvComments.setOnItemClickListener(new CommentClickListener(this));
	}

	public void showDeleteCommentDialog(int position, int commentID) {
		// The confirm button hands the row position and comment id to DeleteCommentListener; the
		// delete and its 107 result go through that listener.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.show("删除评论", "是否删除你的评论？",
				"删除");
		dialog.getConfirmButton().setOnClickListener(new DeleteCommentListener(this, position, commentID, dialog));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeping the loaded detail lets a recreated activity redraw at once; without it initData
		// sends request 100 again.
		outState.putInt("a_id", this.actId);
		if (this.actDetail != null) {
			outState.putSerializable("actDetail", this.actDetail);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * initData:(初始化数据). <br/>
	 */
	private void initData(Bundle savedInstanceState) {
		// Restored state takes priority over the intent, so a rotation keeps the same id even if
		// the intent changed.
		if (savedInstanceState != null) {
			this.actDetail = (ActDetailEntity) savedInstanceState.getSerializable("actDetail");
			this.actId = savedInstanceState.getInt("a_id");
		} else {
			this.actId = this.getIntent().getIntExtra("a_id", -1);
		}
		// The presenter is created once here with the handler and id, so every later request uses
		// this actId.
		if (this.presenter == null) {
			this.presenter = new ActPresenter(this.handler, this.actId);
		}
		if (this.actDetail == null) {
			// Code 100 is the case in handleMessage that stores presenter.getDetail() and calls
			// showDetail.
			this.presenter.request(100);
			this.showLoading();
		} else {
			showDetail();
		}
	}

	public static void handleMessage(ActivityDetailActivity activity, Message msg) {
		// Bridge that lets DetailHandler reach the private handleMessage.
		activity.handleMessage(msg);
	}
	
	/**
	 * handleMessage:(处理返回消息). <br/>
	 */
	private void handleMessage(Message msg) {
		// msg.what is the request code sent to the presenter, or 5 for the delayed keyboard; in
		// every request case arg1 of 0 means success.
		switch (msg.what) {
			case 100:// 获取活动详情
				if (msg.arg1 == 0) {
					this.actDetail = this.presenter.getDetail();
					this.showDetail();
				} else {
					// On failure the content stays hidden and noDataLayout shows the reqFail
					// string.
					this.noDataLayout.setVisibility(View.VISIBLE);
					this.tvNoData.setText(this.getResources().getString(R.string.reqFail));
				}
				break;
			case 101:// 报名
				if (msg.arg1 == 0) {
					// Marks the user as signed up and counts them locally without a refetch; for
					// example bmrs 7 becomes 8 and, while hdzt is 1, the button then reads "取消报名".
					this.actDetail.setBmzt(1);
					this.actDetail.setBmrs(this.actDetail.getBmrs() + 1);
					this.updateActionButton();
					ToastUtil.show(this, "报名成功");
				} else {
					ToastUtil.show(this, "报名失败，请重新再试");
				}
				break;
			case 102:// 取消报名
				if (msg.arg1 == 0) {
					// Reverses the sign-up locally: bmzt back to -1 and bmrs down by one, so with
					// hdzt 1 the button returns to "我要报名".
					this.actDetail.setBmzt(-1);
					this.actDetail.setBmrs(this.actDetail.getBmrs() - 1);
					this.updateActionButton();
					ToastUtil.show(this, "已取消报名");
				} else {
					ToastUtil.show(this, "取消失败，请重新再试");
				}
				break;
			case 103:// 收藏
				// arg2 tells which way the collection changed (1 added, 0 removed) and arg1
				// whether it worked; any failure falls to the shared error toast.
				if (msg.arg2 == 1 && msg.arg1 == 0) {
					ToastUtil.show(this, "收藏成功");
					this.actDetail.setSfsc(1);
					this.updateCollectionState();
				} else if (msg.arg2 == 0 && msg.arg1 == 0) {
					ToastUtil.show(this, "删除成功");
					this.actDetail.setSfsc(0);
					this.updateCollectionState();
				} else {
					ToastUtil.show(this, "收藏操作失败，请重新再试");
				}
				break;
			case 104:// 获取评论列表
				if (msg.arg1 == 0) {
					this.comments = this.presenter.getComments();
					this.refreshComments();
				} else {
					ToastUtil.show(this, "评论数据加载失败，请重新再试");
				}
				break;
			case 105:// 写评论
				if (msg.arg1 == 0) {
					this.comments = this.presenter.getComments();
					// plgs is raised before refreshComments so the count label and the "无更多评论"
					// check use the new total.
					this.actDetail.setPlgs(this.actDetail.getPlgs()+1);
					this.refreshComments();
				} else {
					ToastUtil.show(this, "评论失败，请重新再试");
				}
				break;
			case 106:// 取消活动
				if (msg.arg1 == 0) {
					// hdzt 4 makes updateActionButton show "活动已取消", after which onApplyAction does
					// nothing.
					this.actDetail.setHdzt(4);
					this.updateActionButton();
				} else {
					ToastUtil.show(this, "取消失败，请重试");
				}
				break;
			case 107:// 删除评论
				if (msg.arg1 == 0) {
					// The row is removed by index; plgs drops by one, but the count label here
					// shows comments.size(), the number of loaded rows.
					comments.remove(commentPosition);
					this.actDetail.setPlgs(this.actDetail.getPlgs() - 1);
					int commentnum = this.comments.size() < 0 ? 0 : this.comments.size();
					this.tvCommentNum.setText(new StringBuilder(String.valueOf(commentnum)).append("条").toString());
					this.commentAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.show(this, "评论删除失败");
				}
				break;
			case 5:// 弹出输入法
				// Arrives 50 ms after showInputDialog builds the dialog, and toggles the soft
				// keyboard open for it.
				InputMethodManager imm = (InputMethodManager) this.getApplication().getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
		}
	}

	/**
	 * showDetail:(展示详情数据). <br/>
	 */
	private void showDetail() {
		// Does nothing while actDetail is null; otherwise it reveals the content and fills the
		// header before the sections.
		if (this.actDetail != null) {
			this.contentView.setVisibility(View.VISIBLE);
			this.tvActName.setText(this.actDetail.getBt());// 标题
			// Start and end times share the label, one per line.
			this.tvActTime.setText(this.actDetail.getKssj() + "\n" + this.actDetail.getJssj());
			this.tvActCircuit.setText(this.actDetail.getXljs());
			this.tvIssuerPerson.setText(this.actDetail.getLxr());
			this.tvTel.setText(this.actDetail.getLxdh());
			this.tvGatherPosition.setText(this.actDetail.getJhdd());
			// 发布人地址
			String cjrdz = ToastUtil.isEmpty(this.actDetail.getCjrdz()) ? "未知"
					: this.actDetail.getCjrdz();
			// An empty cjrdz shows "未知" instead of a blank label.
			this.tvIssuerPersonPosition.setText(cjrdz);

			this.showTagInfo();
			this.showRequirements();
			this.showIntroduce();
			this.showCircuitScreenshot();
			this.showCommentInfo();
			this.updateActionButton();
			this.updateCollectionState();

		}
	}

	/**
	 * showTagInfo:(显示标签信息). <br/>
	 */
	private void showTagInfo() {
		// 标签
		String bq = this.actDetail.getBq();
		// The tag text comes from bq, but the tag image is the same drawable for every activity.
		this.tvActTag.setText(bq);

		// 标签图片
		this.ivTagPic.setImageResource(R.drawable.activity_title_pic);
	}

	/**
	 * showRequirements:(显示活动要求). <br/>
	 */
	private void showRequirements() {
		// 活动费用
		String hdjf = ToastUtil.isEmpty(this.actDetail.getHdjf()) ? "无" : this.actDetail.getHdjf();
		// Each empty text requirement falls back to "无" through ToastUtil.isEmpty.
		this.tvFund.setText(hdjf);

		// 车辆要求
		String clyq = ToastUtil.isEmpty(this.actDetail.getClyq()) ? "无" : this.actDetail.getClyq();
		this.tvBicycleDemand.setText(clyq);

		// 基本装备
		String bbzb = ToastUtil.isEmpty(this.actDetail.getBbzb()) ? "无" : this.actDetail.getBbzb();
		this.tvEssentialEquip.setText(bbzb);

		// 体能要求
		String tnyq = ToastUtil.isEmpty(this.actDetail.getTnyq()) ? "无" : this.actDetail.getTnyq();
		this.tvPhysicalDemand.setText(tnyq);

		// 限制人数
		String xzrs = this.actDetail.getXzrs() == 0 ? "不限" : this.actDetail.getXzrs() + "人";
		this.tvLimitNumber.setText(xzrs);
	}

	/**
	 * showIntroduce:(显示活动介绍). <br/>
	 */
	private void showIntroduce() {
		// 活动内容介绍
		ActIntEntity hdjs = this.actDetail.getHdjs();
		// The text stays "无" when hdjs is null; otherwise it comes from getXljs, and the image
		// grid is filled only when hdjs.getTp() has at least one entry.
		String introText = "无";
		if (hdjs != null) {
			introText = this.actDetail.getXljs();
			if (hdjs.getTp() != null && !hdjs.getTp().isEmpty()) {
				IntroImageAdapter imageAdapter = new IntroImageAdapter(this,
						hdjs.getTp());
				this.gvIntroduceImgs.setAdapter(imageAdapter);
				// The grid gets the same image list as its adapter.
				this.gvIntroduceImgs.setContent(hdjs.getTp());
			}
		}
		this.tvIntroduceText.setText(introText);
	}

	/**
	 * showCircuitScreenshot:(显示线路截图). <br/>
	 */
	private void showCircuitScreenshot() {
		// 路线截图
		String xljt = this.actDetail.getXljt();
		if (!ToastUtil.isEmpty(xljt)) {
			// The screenshot URL is the file store plus the path derived from xljt. With an empty
			// xljt, the whole screenshot block is hidden.
			String xljtUrl = AppConstants.TFS_UPLOAD_URL + UserInfoUtils.getTfsPath(xljt, 1);
			ImageLoader.getInstance().display(xljtUrl, this.ivCircuitScreenshot);
		} else {
			this.rlCircuitScreenshot.setVisibility(View.GONE);
		}
	}

	/**
	 * showCommentInfo:(显示评论信息). <br/>
	 */
	private void showCommentInfo() {
		// The label shows plgs, the server total, not the number of rows loaded.
		this.tvCommentNum.setText(new StringBuilder(String.valueOf(this.actDetail.getPlgs())).append("条").toString());
		// With plgs 0 the more button is marked "无更多评论", which also stops action 7 from requesting
		// comments.
		if (this.actDetail.getPlgs() > 0) {// 有评论，获取评论数据
			this.comments = this.presenter.getComments();
			this.refreshComments();
		} else {
			this.tvLookMoreComment.setText("无更多评论");
		}
	}

	/**
	 * updateActionButton:(更新活动按钮状态). <br/>
	 */
	private void updateActionButton() {
		// Both labels get the count, but a setActionButton call below replaces tvApplyState's text
		// in every branch that reaches one.
		this.tvApplyState.setText("当前人数：" + this.actDetail.getBmrs());// 当前人数
		this.tvApplyNum.setText("当前人数：" + this.actDetail.getBmrs());// 当前人数
		switch (this.actDetail.getHdzt()) {// 活动状态
		case 1:// 发布
			// bmzt -1, 0, 1 and 2 each set a label; any other value leaves the button as the line
			// above set it.
			switch (this.actDetail.getBmzt()) {// 报名状态
			case -1:// 未报名
				this.setActionButton(R.color.special, R.color.white, "我要报名");
				break;
			case 0:
				this.setActionButton(R.color.gray_standard, R.color.white, "取消活动");
				break;
			case 1:// 已报名
			case 2:
				this.setActionButton(R.color.divider, R.color.black_standard,
						"取消报名");
				break;
			}
			break;
		case 2:// 开始
			// Only the account equal to zh sees "结束活动"; onApplyAction checks both that label and
			// the account before offering to end the activity.
			if (this.actDetail.getZh().equals(ApplicationData.instance.getAccount())) {
				this.setActionButton(R.color.special, R.color.white, "结束活动");
			} else {
				this.setActionButton(R.color.special, R.color.white, "活动进行中");
			}
			break;
		case 3:// 结束
			this.setActionButton(R.color.gray_standard, R.color.white, "活动已结束");
			break;
		case 4:// 取消
			this.setActionButton(R.color.gray_standard, R.color.white, "活动已取消");
			break;
		}
	}

	/**
	 * setActionButton:(设置活动状态按钮). <br/>
	 * 
	 * @param backgroundColor
	 *            按钮背景颜色
	 * @param textColor
	 *            按钮字体颜色
	 * @param text
	 *            按钮文字
	 */
	private void setActionButton(int backgroundColor, int textColor, String text) {
		// Both colour arguments are resource ids, resolved to colours here.
		this.tvApplyState.setBackgroundColor(this.getResources().getColor(backgroundColor));
		this.tvApplyState.setTextColor(this.getResources().getColor(textColor));
		this.tvApplyState.setText(text);
	}

	/**
	 * dialPhone:(以Intent方式拨打电话). <br/>
	 */
	private void dialPhone(String number) {
		// Matches exactly 11 digits, or a 7–8 digit number with an optional 3–4 digit prefix
		// joined by '-' and an optional 1–4 digit extension; for example "010-12345678" matches,
		// while "12345" or a number with spaces does not.
		String regex = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)"; // 电话号码的匹配公式
		boolean matches = number != null && Pattern.matches(regex, number);// 判断传进来的参数是否是电话号码
		if (matches == true) {
			Uri uri = Uri.parse("tel:" + number);
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} else {
			ToastUtil.show(this, "无效电话号码");
		}
	}

	/**
	 * openMapPosition:(打开地图显示指定位置). <br/>
	 */
	private void openMapPosition(String position, String title, double lng,
			double lat) {
		// Callers pass getJhjd/getJhwd or getCjrjd/getCjrwd into the lng and lat slots, which go
		// out as the "lng" and "lat" extras along with lookMap 2.
		Intent intent = new Intent(this, SelectPositionActivity.class);
		intent.putExtra("lookMap", 2);
		intent.putExtra("title", title);
		intent.putExtra("position", position);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);

		this.startActivity(intent);
	}

	/**
	 * showInputDialog:(创建对话框). <br/>
	 */
	public static void showInputDialog(ActivityDetailActivity activity, String point) {
		// Static bridge used by the click listener and by classes outside this one.
		activity.showInputDialog(point);
	}

	private void showInputDialog(String hint) {
		// Each call builds a new dialog and replaces inputDialog; its send button gets
		// SendInputListener with the same hint string.
		this.inputDialog = new LoadingDialog(this);
		this.inputDialog.getEditText().setHint(hint);
		this.inputDialog.getSendButton().setOnClickListener(new SendInputListener(this, hint));
		// 延时弹出键盘
		Message msg = Message.obtain();
		// Code 5 is handled in handleMessage, which toggles the soft keyboard once the dialog
		// exists.
		msg.what = 5;
		this.handler.sendMessageDelayed(msg, 50);
	}

	/**
	 * refreshComments:(刷新评论内容). <br/>
	 */
	private void refreshComments() {
		// The adapter is created once with the list current at that moment; later calls only
		// notify it.
		if (this.commentAdapter == null) {
			this.commentAdapter = new CommentAdapter(this, this.comments);
			this.lvComments.setAdapter(this.commentAdapter);
		}
		this.commentAdapter.notifyDataSetChanged();
		// For example, 10 loaded rows with plgs 10 set the label to "无更多评论", which also stops
		// action 7.
		if (this.comments.size() >= this.actDetail.getPlgs()) {// 已加载全部评论，查看更多按钮显示无更多评论
			this.tvLookMoreComment.setText("无更多评论");
		}
		this.tvCommentNum.setText(new StringBuilder(String.valueOf(actDetail.getPlgs())).append("条").toString());
	}

	/**
	 * updateCollectionState:(更新收藏图标状态). <br/>
	 */
	private void updateCollectionState() {
		// Only sfsc 1 counts as collected; any other value clears the selected state.
		if (this.actDetail.getSfsc() == 1) {
			this.ivCollection.setSelected(true);
		} else {
			this.ivCollection.setSelected(false);
		}
	}

	/**
	 * onApplyAction:(处理活动状态按钮点击). <br/>
	 */
	private void onApplyAction() {
		// Uses the same hdzt/bmzt cases as updateActionButton, so each label leads to its own
		// action.
		switch (this.actDetail.getHdzt()) {
		case 1:// 发布
			switch (this.actDetail.getBmzt()) {
			case -1:// 未报名
				this.presenter.request(101);
				break;
			case 0:
				// bmzt 0 is the case labelled "取消活动", which asks for a cancel reason before
				// anything is sent.
				this.showCancelReasonDialog();
				break;
			// As in updateActionButton, bmzt 1 and 2 both show "取消报名" and open the confirm
			// dialog.
			case 1:// 已报名
			case 2:
				// Request 1 goes to ConfirmActionListener, which runs once the user confirms.
				this.showConfirmDialog("取消报名",
						"是否确认取消参与此次活动？", 1);
				break;
			}
			break;
		case 2:// 开始
			// Both the label and the account must match, so a participant of a started activity
			// gets no dialog.
			if (this.tvApplyState.getText().toString().trim().equals("结束活动")
					&& this.actDetail.getZh().equals(ApplicationData.instance.getAccount())) {
				this.showConfirmDialog("结束活动", "是否确认结束此次活动？", 2);
			}
			break;
		// Ended and cancelled activities take no action from this button.
		case 3:// 结束
			break;
		case 4:// 取消
			break;
		}
	}

	/**
	 * showConfirmDialog:(显示确认框). <br/>
	 */
	private void showConfirmDialog(String title, String content,
			final int request) {
		// The request value (1 or 2 from onApplyAction) is handed to ConfirmActionListener to pick
		// what the confirm does.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.show(title, content, "确定");
		dialog.getConfirmButton().setOnClickListener(new ConfirmActionListener(this, dialog, request));
	}

	/**
	 * showCancelReasonDialog:(显示取消活动原因输入框). <br/>
	 */
	private void showCancelReasonDialog() {
		// The 25 passed to ConfirmDialog matches the 25-character limit named in the prompt.
		ConfirmDialog dialog = new ConfirmDialog(this, 25);
		dialog.show("取消活动", "输入取消原因(25字)：",
				"发送");
		dialog.getConfirmButton().setOnClickListener(new CancelReasonListener(this, dialog));
	}

	private void showLoading() {
		// 创建进度框
		if (this.loadingDialog == null) {
			this.loadingDialog = new LoadingDialog2(this, "数据加载...");
		}
	}

	public static void dismissLoading(ActivityDetailActivity activity) {
		// Static bridge that lets outside classes close the loading dialog.
		activity.hideLoading();
	}

	private void hideLoading() {
		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
			this.loadingDialog=null;
		}
	}

	private void finishWithResult() {
		try {
			// The result carries "commentnum", the loaded row count; when comments is null the
			// activity finishes with no result set.
			if (this.comments != null) {
				int commentnum = this.comments.size() < 0 ? 0 : this.comments.size();
				Intent intent = new Intent(); // 创建Intent对象
				intent.putExtra("commentnum", commentnum); // 将评论数回传回去
				this.setResult(Activity.RESULT_OK, intent);// resultCode为回传的标记
			}
			this.finish();
		} catch (Exception e) {
			// Exceptions are logged rather than thrown out of the back handling.
			ErrorLogger.log(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed and sent through finishWithResult, so it returns the same
		// result as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			this.finishWithResult();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStop() {
		// Dismissing the loading dialog on stop keeps it from outliving the visible window.
		this.hideLoading();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			// Any exception from release is discarded so super.onDestroy still runs.
			presenter.release();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * One instance per tap target, each carrying the action code given to it in setListeners.
	 */
	class ActionClickListener implements View.OnClickListener {
		private int action;

		public ActionClickListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			if (this.action != 0) {// 如果不是返回按钮 判断详情数据是否为空，不为空继续执行
				if (ActivityDetailActivity.this.actDetail == null) {
					return;
				}
			}
			switch (this.action) {
			case 0:// 返回
				ActivityDetailActivity.this.finishWithResult();
				break;
			case 1:// 收藏
				// Only the request is sent here; the icon changes when result 103 arrives in
				// handleMessage.
				if (ActivityDetailActivity.this.actDetail.getSfsc() == 1) {
					ActivityDetailActivity.getActPresenter(ActivityDetailActivity.this).setCollected(0);// 取消收藏
				} else {
					ActivityDetailActivity.getActPresenter(ActivityDetailActivity.this).setCollected(1);// 收藏
				}
				break;
			case 2:// 分享
				break;
			case 3:// 拨打电话
				ActivityDetailActivity.this.dialPhone(ActivityDetailActivity.this.actDetail.getLxdh());
				break;
			case 4:// 活动集合地点
				ActivityDetailActivity.this.openMapPosition(ActivityDetailActivity.this.actDetail.getJhdd(),"活动集合地点",
										ActivityDetailActivity.this.actDetail.getJhjd(),	ActivityDetailActivity.this.actDetail.getJhwd());
				break;
			case 5:// 线路截图
				Intent intent = new Intent(ActivityDetailActivity.this, SkimImagesActivity.class);
				ArrayList<String> pathList = new ArrayList<String>();
				// The raw xljt value is passed as the only path, not the URL that
				// showCircuitScreenshot builds from it.
				pathList.add(ActivityDetailActivity.this.actDetail.getXljt());
				intent.putStringArrayListExtra("pathList", pathList);
				ActivityDetailActivity.this.startActivity(intent);
				break;
			case 6:// 写评论
				ActivityDetailActivity.showInputDialog(ActivityDetailActivity.this, "");
				break;
			case 7:// 查看更多评论
				// The label text acts as the marker: once refreshComments or showCommentInfo sets
				// "无更多评论", further taps send nothing.
				if (ActivityDetailActivity.this.actDetail.getPlgs() > 0 && !ActivityDetailActivity.this.tvLookMoreComment.getText().toString().trim().equals("无更多评论")) {
					ActivityDetailActivity.getActPresenter(ActivityDetailActivity.this).request(104);
				}
				break;
			case 8:// 活动报名
				ActivityDetailActivity.this.onApplyAction();
				break;
			case 9:// 发布人所在位置
				ActivityDetailActivity.this.openMapPosition(ActivityDetailActivity.this.actDetail.getCjrdz(),"发布人地址",
										ActivityDetailActivity.this.actDetail.getCjrjd(),	ActivityDetailActivity.this.actDetail.getCjrwd());
				break;
			case 10:// 查看发布人个人资料
				Intent intent2 = new Intent(ActivityDetailActivity.this, PersonDetailActivity.class);
				intent2.putExtra("account", ActivityDetailActivity.this.actDetail.getZh());
				ActivityDetailActivity.this.startActivity(intent2);
				break;
			case 11:// 查看报名列表
				Intent intent3 = new Intent(ActivityDetailActivity.this, ApplyPersonListActivity.class);
				intent3.putExtra("id", actId);
				intent3.putExtra("number", actDetail.getBmrs());
				// "isMy" is added only when the current account equals zh; otherwise the extra is
				// absent.
				if (ApplicationData.instance.getAccount().equals(actDetail.getZh())) {
					intent3.putExtra("isMy", true);
				}
				ActivityDetailActivity.this.startActivity(intent3);
				break;
			case 12:// 查看团队情况
				// hdzt 3 and 4 block the team view, and so does bmzt -1; any other bmzt, including
				// 0, opens TeamMateActivity.
				if (actDetail.getHdzt() != 3 
						&& actDetail.getHdzt() != 4) {
					if (actDetail.getBmzt() == -1) {
						ToastUtil.show(ActivityDetailActivity.this, "未报名，无法查看");
					} else {
						Intent intent4 = new Intent(ActivityDetailActivity.this, TeamMateActivity.class);
						intent4.putExtra("a_id", actId);
						ActivityDetailActivity.this.startActivity(intent4);
					}
				} else {
					ToastUtil.show(ActivityDetailActivity.this, "活动已结束");
				}
				break;
			}
		}
	}

}
