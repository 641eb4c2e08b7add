/*
 * Shows the signed-in user's profile page: nickname, avatar and four social counts, plus a menu of
 * entries that each open another screen. The constructor binds every view and wires all clicks,
 * then fills the counts from the user cached in UserManager. A refresh Bundle can redraw from that
 * cache or ask the server for fresh statistics. A successful server reply is parsed into MyBean,
 * saved to the local database and to UserManager, and shown only when it differs from the cache.
 */
package com.melravex.bicycle.view.person.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hd.hdframe.base.BasePage;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.database.UserInfoDao;
import com.melravex.bicycle.entity.person.MyBean;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.model.UserManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PageNavigator;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.insurance2.PolicyListFragment;
import com.melravex.bicycle.view.live.LiveListFragment;
import com.melravex.bicycle.view.map.route.RouteListFragment;
import com.melravex.bicycle.view.person.message.MyMessageFragment;
import com.melravex.bicycle.view.person.relation.RelationListFragment;
import com.melravex.bicycle.view.person.recharge.BillFragment;
import com.melravex.bicycle.view.person.setting.SettingFragment;

import org.json.JSONException;

/**
 * 我的首页
 * 
 */
@SuppressLint("ValidFragment")
public class MyInfoPage extends BasePage {
	/**
	 * Host screen, used for showing fragments, starting activities and running network tasks; the
	 * constructor requires the passed Context to be a MainActivity, otherwise the cast throws.
	 */
	private MainActivity activity;
	
	private ImageView headPhotoView;		// 头像
	private TextView nicknameView;			// 昵称
	private TextView levelView;				// 等级（待完成）
	private TextView dynamicNumView;		// 动态数
	private TextView focusNumView;			// 关注数
	private TextView fansNumView;			// 粉丝数
	private TextView friendNumView;			// 好友数
	private TextView problemView;			// 常见问题 
	
	private RelativeLayout infoLayout;		// 个人信息
	private View settingIcon;				// 设置图标
	private View dynamicLayout;				// 我的动态
	private View focusLayout;				// 我的关注
	private View fansLayout;				// 我的粉丝
	private View friendLayout;				// 我的好友
	private View messageView;				// 消息中心
	private View lineView;					// 我的路线
	private View liveView;					// 我的直播
	private View billView;					// 我的账单
	private View activityView;				// 我的活动
	private View actMsgView;				// 活动消息
	private View markerView;				// 车辆标记
	private View bikeShopView;				// 骑行商店
	private View settingView;				// 设置
	private View policyView;				// 安全保障

	/**
	 * Last statistics reply parsed in onTaskResult; it stays null until a successful reply
	 * arrives.
	 */
	private MyBean bean;	// 获取统计信息实体
	
	/**
	 * The layout view must already contain every id looked up in initViews, because bindEvents
	 * uses each found view right away.
	 */
	public MyInfoPage(View v, Context context){
		this.activity = (MainActivity) context;
		initViews(v);
	}
	
	@Override
	public void onDataReceived(Object obj) {
		if(obj instanceof Bundle){
			Bundle bundle = (Bundle) obj;
			// Bundle.getInt returns 0 for a missing key, so a Bundle without "refresh", or with
			// any value other than 1 or 2, changes nothing; non-Bundle data is ignored too.
			if(bundle.getInt("refresh") == 1){ // 个人信息更新
				nicknameView.setText(UserManager.getInstance().getUserInfo().getNickname());
				// Appending "" turns each count into a String; TextView.setText(int) would treat
				// the number as a string resource id.
				dynamicNumView.setText(UserManager.getInstance().getUserInfo().getDynamicNum() + "");
				focusNumView.setText(UserManager.getInstance().getUserInfo().getAttationNum() + "");
				fansNumView.setText(UserManager.getInstance().getUserInfo().getFansNum() + "");
				friendNumView.setText(UserManager.getInstance().getUserInfo().getFriendNum() + "");
				loadHeadPhoto(); // 加载头像
			}else if(bundle.getInt("refresh") == 2){
				requestStatistics();
			}
		}
	}
	
	/** 加载头像 */
	public void loadHeadPhoto(){
		String url = UserManager.getInstance().getUserInfo().getHeadPhoto();
		// Stored paths are relative and get the upload host prefixed; a null or empty path falls
		// back to the launcher icon with the same rounded-corner transform, radius 4.
		if(!TextUtils.isEmpty(url)){
			ImageLoader.loadImage(activity, AppConstants.TFS_UPLOAD_URL+url, 
					new RoundedBitmapTransform(activity, 4), headPhotoView);
		}else{
			Glide.with(activity).load(R.drawable.ic_launcher)
					.transform(new RoundedBitmapTransform(activity, 4)).into(headPhotoView);
		}
		// Also refreshes the nickname, so callers that only reload the avatar still see a renamed
		// user.
		nicknameView.setText(UserManager.getInstance().getUserInfo().getNickname());
	}

	/**
	 * 绑定视图
	 * @param v
	 */
	private void initViews(View v)
	{
		// Every field must be found here before bindEvents runs, because bindEvents dereferences
		// them without null checks.
		headPhotoView = (ImageView) v.findViewById(R.id.iv_my_headPhoto);
		nicknameView = (TextView) v.findViewById(R.id.tv_my_nickname);
		levelView = (TextView) v.findViewById(R.id.tv_my_level);
		dynamicNumView = (TextView) v.findViewById(R.id.tv_my_dynamic);
		focusNumView = (TextView) v.findViewById(R.id.tv_my_focus);
		fansNumView = (TextView) v.findViewById(R.id.tv_my_fans);
		friendNumView = (TextView) v.findViewById(R.id.tv_my_friend);
		problemView = (TextView) v.findViewById(R.id.tv_my_problem);
		
		infoLayout = (RelativeLayout) v.findViewById(R.id.rl_my_info);
		settingIcon = v.findViewById(R.id.iv_my_setting);
		dynamicLayout = v.findViewById(R.id.ll_my_dynamic);
		focusLayout = v.findViewById(R.id.ll_my_focus);
		fansLayout = v.findViewById(R.id.ll_my_fans);
		friendLayout = v.findViewById(R.id.ll_my_friend);
		
		messageView = v.findViewById(R.id.tv_my_message);
		lineView = v.findViewById(R.id.tv_my_line);
		liveView = v.findViewById(R.id.tv_my_live);
		billView = v.findViewById(R.id.tv_my_bill);
		activityView = v.findViewById(R.id.tv_my_activity);
		actMsgView = v.findViewById(R.id.tv_my_actMsg);
		markerView = v.findViewById(R.id.tv_my_marker);
		bikeShopView = v.findViewById(R.id.tv_my_bikeShop);
		settingView = v.findViewById(R.id.tv_my_setting);
		policyView = v.findViewById(R.id.tv_my_policy);
		
		// Called last so that all listeners and the first data fill see fully bound views.
		this.bindEvents();
	}
	
	/**
	 * 绑定监听事件
	 */
	@Override
	public void bindEvents()
	{	
		// 设置
		settingIcon.setOnClickListener(new MenuClickListener(0));
		//我的动态
		dynamicLayout.setOnClickListener(new MenuClickListener(1));
		//我的关注
		focusLayout.setOnClickListener(new MenuClickListener(2));
		//我的粉丝
		fansLayout.setOnClickListener(new MenuClickListener(3));
		//我的好友
		friendLayout.setOnClickListener(new MenuClickListener(4));
		//消息中心
		messageView.setOnClickListener(new MenuClickListener(5));
		//我的路线
		lineView.setOnClickListener(new MenuClickListener(6));
		//我的直播
		liveView.setOnClickListener(new MenuClickListener(7));
		//我的账单
		billView.setOnClickListener(new MenuClickListener(8));
		//我的活动
		activityView.setOnClickListener(new MenuClickListener(9));
		//活动消息
		actMsgView.setOnClickListener(new MenuClickListener(10));
		//车辆标记
		markerView.setOnClickListener(new MenuClickListener(11));
		//骑行商店
		bikeShopView.setOnClickListener(new MenuClickListener(12));
		//设置
		settingView.setOnClickListener(new MenuClickListener(0));
		// 个人信息
		infoLayout.setOnClickListener(new MenuClickListener(14));
		// 安全保障
		policyView.setOnClickListener(new MenuClickListener(15));
		// 常见问题
		problemView.setOnClickListener(new MenuClickListener(16));
		
		// 数据部分
		nicknameView.setText(UserManager.getInstance().getUserInfo().getNickname());
		// First fill comes from the cached UserInfo; the server figures replace these only through
		// requestStatistics and showStatistics.
		dynamicNumView.setText(UserManager.getInstance().getUserInfo().getDynamicNum()+"");
		focusNumView.setText(UserManager.getInstance().getUserInfo().getAttationNum()+"");
		fansNumView.setText(UserManager.getInstance().getUserInfo().getFansNum()+"");
		friendNumView.setText(UserManager.getInstance().getUserInfo().getFriendNum()+"");
		
		// 头像
		loadHeadPhoto();
	}
	
	/** 获取个人统计数据 */
	private void requestStatistics(){
		// The account id is put into the path, e.g. id 25 gives ".../findSelfStatistics/25.do";
		// the task is tagged "myInfo" and handed to the activity to run.
		String url = AppConstants.SERVER_URL + "/app/social/findSelfStatistics/" + UserManager.getInstance().getAccId() + ".do";
		TaskEntity taskEntity = new TaskEntity(url, getTaskHandler(), "", "myInfo");
		taskEntity.setHttpType(1);
		activity.startTask(taskEntity);
	}
	
	@Override
	public void onTaskResult(String post, TaskEntity taskEntity) {
		try {
			// An empty reply, or one whose "success" flag is false, leaves the page as it is; a
			// JSONException is only reported, so the page keeps its cached figures.
			String ret = taskEntity.getResult();
			if(!TextUtils.isEmpty(ret)){
				if (JsonUtils.getBoolean(ret, "success")) { 
					bean = JsonUtils.parseObject(ret, MyBean.class);
					showStatistics(bean);
				}
			}
		} catch (JSONException e) {
			CrashReporter.reportException(e);
		}
	}
	
	/** 显示个人统计数据 */
	public void showStatistics(MyBean bean){
		UserInfo info = UserManager.getInstance().getUserInfo();
		// Database write and view update happen only when at least one of the four counts differs
		// from the cache, e.g. cached fans 3 against a reply of 4 saves and redraws all four
		// counts.
		if(bean.result.attentionNum != info.getAttationNum() || 
				bean.result.dynamicNum != info.getDynamicNum() ||
				bean.result.fansNum != info.getFansNum() || 
				bean.result.friendNum != info.getFriendNum()){
			saveUserInfo(bean); // 保存到数据库
			// 更新控件
			dynamicNumView.setText(bean.result.dynamicNum+"");
			focusNumView.setText(bean.result.attentionNum+"");
			fansNumView.setText(bean.result.fansNum+"");
			friendNumView.setText(bean.result.friendNum+"");
		}

		// The nickname is checked on its own, so a changed nickname with unchanged counts still
		// updates the view, though it is not saved in that case.
		if(!bean.result.nickname.equals(info.getNickname())){
			nicknameView.setText(bean.result.nickname);
		}
	}
	
	/** 保存用户信息 */
	private void saveUserInfo(MyBean bean){
		try{
			UserInfoDao userInfoDao = new UserInfoDao(activity);
			int accId = UserManager.getInstance().getAccId();
			// The account id is stored as a String key in the local table, so it is converted with
			// String.valueOf for both lookup and storage.
			boolean isExist = userInfoDao.existsByUserId(String.valueOf(accId));
	
			UserInfo userInfo = null;
			if(isExist){
				userInfo = userInfoDao.findByUserId(String.valueOf(accId));
			}else{
				// With no saved row, the in-memory UserInfo object itself is filled in and
				// inserted, so the cache and the new row start as the same object.
				userInfo = UserManager.getInstance().getUserInfo();
			}
			userInfo.setUserId(String.valueOf(accId));
			userInfo.setFansNum(bean.result.fansNum);
			userInfo.setFriendNum(bean.result.friendNum);
			userInfo.setAttationNum(bean.result.attentionNum);
			userInfo.setDynamicNum(bean.result.dynamicNum);
			userInfo.setNickname(bean.result.nickname);
			// insert is called only for a user that had no row before; an existing row is loaded
			// and changed in memory here.
			if(!isExist){
				userInfoDao.insert(userInfo);
			}
			// 更新到内存中（主要更新统计数字）
			UserManager.getInstance().setUserInfo(userInfo);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 个人中心子界面菜单点击事件
	 *
	 */
	private class MenuClickListener implements View.OnClickListener
	{
		/**
		 * Codes 9 to 12 open the older version's activity list, activity messages, the user's own
		 * landmarks and the bike shop list.
		 */
		private int action;
		
		/**
		 * Each menu view gets its own listener carrying a fixed code; the settings icon and the
		 * settings row share code 0.
		 */
		private MenuClickListener(int act)
		{
			action = act;
		}
		@Override
		public void onClick(View v) {
			Bundle bundle = null;
			// Codes without a case, such as 13 or anything above 16, do nothing when clicked.
			switch (action) {
			case 0: // 设置
				activity.showFragment(SettingFragment.class.getName(), null, true,
						R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 1: // 我的动态
				bundle = new Bundle();
				bundle.putInt("accId", UserManager.getInstance().getAccId());
				activity.showFragment(PersonalCommunityFragment.class.getName(), bundle, true,
						R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 2: // 我的关注
				bundle = new Bundle();
				// RelationListFragment shows one list for several menu entries, chosen by "type":
				// 1 for the focus entry, 0 for fans and 2 for friends.
				bundle.putInt("type", 1);
				activity.showFragment(RelationListFragment.class.getName(), bundle, true, R.anim.slide_in_right, 
						R.anim.slide_out_left);
				break;
			case 3: // 我的粉丝
				bundle = new Bundle();
				bundle.putInt("type", 0);
				activity.showFragment(RelationListFragment.class.getName(), bundle, true, R.anim.slide_in_right, 
						R.anim.slide_out_left);
				break;
			case 4: // 我的好友
				bundle = new Bundle();
				bundle.putInt("type", 2);
				activity.showFragment(RelationListFragment.class.getName(), bundle, true, R.anim.slide_in_right, 
						R.anim.slide_out_left);
				break;
			case 5: // 消息中心
				activity.showFragment(MyMessageFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 6: // 我的路线
				activity.showFragment(RouteListFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 7: // 我的直播
				bundle = new Bundle();
				bundle.putInt("type", 2);
				activity.showFragment(LiveListFragment.class.getName(), bundle, true, R.anim.slide_in_right, 
						R.anim.slide_out_left);
				break;
			case 8: // 我的账单
				activity.showFragment(BillFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 9: // 我的活动
				activity.startActivity(new android.content.Intent(activity, com.melravex.bicycle.view.personal.activity.MyActivityActivity.class));
				break;
			case 10: // 活动消息
				activity.startActivity(new android.content.Intent(activity, com.melravex.bicycle.view.message.ActivityMsgListActivity.class));
				break;
			case 11: // 车辆标记
				activity.startActivity(new android.content.Intent(activity, com.melravex.bicycle.view.square.mark.MarkListActivity.class).putExtra("type", 1));
				break;
			case 12: // 骑行商店
				activity.startActivity(new android.content.Intent(activity, com.melravex.bicycle.view.personal.activity.MyBikeShopActivity.class));
				break;
			case 14: // 个人信息
				activity.showFragment(InfoFragment.class.getName(), null, true, R.anim.slide_in_right, 
						R.anim.slide_out_left);
				break;
			case 15: // 安全保障
				activity.showFragment(PolicyListFragment.class.getName(), null, true, R.anim.slide_in_right, 
						R.anim.slide_out_left);
				break;
			case 16: // 常见问题
				// Passes the trimmed label text of the problem view to the guide page.
				PageNavigator.openProblemGuide(activity, problemView.getText().toString().trim());
				break;
			}
			
		}
		
	}
	
}
