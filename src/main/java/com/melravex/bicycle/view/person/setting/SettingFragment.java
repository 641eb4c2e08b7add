/*
 * Settings page: it shows the account's nickname and photo and toggles for device warnings and
 * warning sound, and it opens the sub-pages. onLoad picks the user id, restores both toggles from
 * per-user preferences, attaches a SettingClickListener with an action code to each row, and asks
 * the server for preferences if the last sync is over 30 minutes old. Every server call is a
 * TaskEntity sent through activity.loadWithDialog. Its tag string comes back in onTaskEvent, which
 * selects the handler. The toggles change on screen only after the server reports success. The
 * shared settings object holds the values that uploadSettings sends as JSON.
 */
package com.melravex.bicycle.view.person.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.hyphenate.chat.EMClient;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.SettingEty;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.PushRegistrar;
import com.melravex.bicycle.model.bluetooth2.EmptyAudioPlayer;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DebugLog;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PageNavigator;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.custom.dialog.LoadingDialog;
import com.melravex.bicycle.view.person.devicemgr.DeviceManagerFragment;
import com.melravex.bicycle.view.person.dialog.LoopWorker;
import com.melravex.bicycle.view.person.message.MessageListFragment;
import com.melravex.bicycle.view.person.setting.offlinemap.OfflineMapFragment;
import com.melravex.bicycle.view.register.LoginFragment;

import java.io.File;

/**
 * 设置主页
 */
@SuppressLint("HandlerLeak")
public class SettingFragment extends BaseFragment {

	/**
	 * Task id for the policy query; onTaskEvent matches on it.
	 */
	public static final String POLICY_STATUS_TYPE = "HTTP_TYPE_GET_POLICY_STATUS";

	private RadioButton terminalPushRadio;
	private RadioButton activityPushRadio;
	private ImageView backView;
	private View sysMessageView;
	private View bikeManagerView;
	private View clearCacheView;
	private View aboutAppView;
	private View exitLoginView;
	private View offlineMapView;
	private View problemView;// 常见问题
	private View helpFeedbackView;// 帮助与反馈
	private RadioButton soundRadio;// 提示音
	private ImageView headPhotoView;
	private TextView nicknameView;

	private int userId;
	private SettingEty settings = new SettingEty();
	private LoopWorker cacheCleaner;
	private LoadingDialog loadingDialog;
	/**
	 * Created with no looper argument, so it is bound to the thread that creates the fragment. The
	 * cache worker therefore closes the dialog and shows the toast there instead of touching views
	 * itself.
	 */
	private Handler cleanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			ToastUtil.show(activity, "清理缓存成功!");
		};
	};

	@Override
	public void onTaskEvent(String msg, TaskEntity taskEntity) {
		try {
			// Both warning tags share one branch. On success the switch shows the new state and
			// stores it in the preferences; on failure only a toast is shown.
			if ("CloseWarning".equals(msg) || "OpenWarning".equals(msg)) {
				boolean isOpen = "OpenWarning".equals(msg);
				String errMsg = isOpen ? "开启告警失败，请重试!" : "关闭告警失败，请重试!";
				if (ResultUtil.isSuccess(activity, taskEntity.getResult(), null))
					setWarningEnabled(isOpen, true);
				else
					ToastUtil.show(activity, errMsg);
			} else if ("logout".equals(msg)) {
				if (ResultUtil.isSuccess(activity, taskEntity.getResult(), null))
					onLogoutSuccess();
				else
					ToastUtil.show(activity, "网络异常，退出失败");
			} else if ("openSound".equals(msg) || "closeSound".equals(msg)) {
				boolean isOpen = "openSound".equals(msg);
				String errMsg = isOpen ? "打开失败" : "关闭失败";
				if (ResultUtil.isSuccess(activity, taskEntity.getResult(), null))
					setSoundEnabled(isOpen, true);
				else
					ToastUtil.show(activity, errMsg);

			} else if ("synchronizationSetting".equals(msg)) {// 同步设置
				// The server's preferences replace the local settings object, both switches are
				// applied and saved, and the sync time is recorded so that onLoad skips the next
				// sync for 30 minutes.
				if (ResultUtil.isSuccess(activity, taskEntity.getResult(), null)) {
					settings = JsonUtils.fromJsonClass(taskEntity.getResult(), "result", SettingEty.class);
					setWarningEnabled(settings.getDevRmd() == 1, true);
					setSoundEnabled(settings.getDevRmdSound() == 1, true);
					PrefUtil.putLong(activity, "setting_" + userId, System.currentTimeMillis());
				} else {
					ToastUtil.show(activity, "同步失败");
				}
			} else if (POLICY_STATUS_TYPE.equals(msg)) {
				if (ResultUtil.isSuccess(activity, taskEntity.getResult(), null)) {

					int status = JsonUtils.fromJsonClass(taskEntity.getResult(), "result", Integer.class);
					// A status of 1 blocks turning the warning off with an information dialog; any
					// other status goes on to the confirm-close dialog.
					if (status == 1) {
						final ConfirmDialog2 dlg = new ConfirmDialog2(activity);
						dlg.show("取消", "您已购买丢车保障服务,为了车辆安全,不允许关闭告警!", "知道了");
						dlg.getConfirmView().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
					} else {
						// 未购买,可以关闭
						showCloseWarningDialog();
					}

				} else {
					ToastUtil.show(activity, "关闭告警失败!");
				}
			}
		} catch (Exception e) {
			// Any exception from a handler, including JSON parsing, is reported instead of being
			// thrown back to the caller.
			CrashReporter.reportException(e);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_setting, container, false);
	}

	private void bindViews(View view) {
		terminalPushRadio = (RadioButton) view.findViewById(R.id.rb_setting_terPush);
		activityPushRadio = (RadioButton) view.findViewById(R.id.rb_setting_actPush);
		soundRadio = (RadioButton) view.findViewById(R.id.rb_setting_haveSound);
		backView = (ImageView) view.findViewById(R.id.setting_back);
		bikeManagerView = view.findViewById(R.id.tv_setting_bikeManager);
		aboutAppView = view.findViewById(R.id.tv_setting_aboutApp);
		clearCacheView = view.findViewById(R.id.tv_setting_clearCache);
		exitLoginView = view.findViewById(R.id.tv_setting_exitLogin);
		sysMessageView = view.findViewById(R.id.tv_setting_sysmessage);
		offlineMapView = view.findViewById(R.id.tv_setting_offlineMap);
		nicknameView = (TextView) view.findViewById(R.id.tv_setting_nickname);
		headPhotoView = (ImageView) view.findViewById(R.id.iv_setting_headPhoto);
		problemView = (TextView) view.findViewById(R.id.tv_my_problem);
		helpFeedbackView = view.findViewById(R.id.tv_help_and_feedback);
	}

	@Override
	public void onResult(Object feedback) {
		// A child page that finishes with refresh = 1 makes this page reload the nickname and
		// photo, which it may have edited.
		if (feedback instanceof Bundle) {
			Bundle args = (Bundle) feedback;
			if (args.getInt("refresh") == 1) {
				nicknameView.setText(AccountManager.getInstance().getCurrentUser().getNickname());
				loadHeadPhoto();
			}
		}
	}

	@Override
	public void onLoad() {
		activity = (MainActivity) getActivity();
		// Home passes the account id; the Mine tab opens this page without arguments.
		userId = AccountManager.getInstance().getAccountId();
		if (getArguments() != null) {
			userId = getArguments().getInt("userId");
		}
		bindViews(getView());
		// 恢复告警及提示音开关状态
		setWarningEnabled(PrefUtil.getBoolean(activity, "JPushIsOpen_" + userId), false);
		setSoundEnabled(PrefUtil.getBoolean(activity, "sound_" + userId), false);
		terminalPushRadio.setOnClickListener(new SettingClickListener(1));
		activityPushRadio.setOnClickListener(new SettingClickListener(2));
		bikeManagerView.setOnClickListener(new SettingClickListener(3));
		aboutAppView.setOnClickListener(new SettingClickListener(4));
		clearCacheView.setOnClickListener(new SettingClickListener(6));
		exitLoginView.setOnClickListener(new SettingClickListener(7));
		backView.setOnClickListener(new SettingClickListener(8));
		sysMessageView.setOnClickListener(new SettingClickListener(9));
		offlineMapView.setOnClickListener(new SettingClickListener(10));
		soundRadio.setOnClickListener(new SettingClickListener(11));
		problemView.setOnClickListener(new SettingClickListener(12));
		helpFeedbackView.setOnClickListener(new SettingClickListener(13));

		nicknameView.setText(AccountManager.getInstance().getCurrentUser().getNickname());
		loadHeadPhoto();

		long lastSyncTime = PrefUtil.getLong(activity, "setting_" + userId);
		// The threshold is 30 * 60 * 1000 = 1,800,000 ms. onLogoutSuccess stores 0 as the time, so
		// the first load after logging in again always syncs.
		if ((System.currentTimeMillis() - lastSyncTime) > 30 * 60 * 1000) {
			syncSettings();
		}
	}

	private void loadHeadPhoto() {
		String headUrl = AccountManager.getInstance().getCurrentUser().getHeadPhoto();
		// An account with no photo shows the app icon with the same rounded transform. Otherwise
		// the stored path is appended to the upload server URL.
		if (TextUtils.isEmpty(headUrl)) {
			Glide.with(activity).load(R.drawable.ic_launcher).transform(new RoundedBitmapTransform(activity, 4)).into(headPhotoView);
		} else {
			ImageLoader.loadImage(getActivity(), AppConstants.TFS_UPLOAD_URL + headUrl, new RoundedBitmapTransform(activity, 4), headPhotoView);
		}
	}

	/**
	 * 获取保险状态
	 */
	private void queryPolicyStatus() {
		String url = AppConstants.SERVER_URL + "/app/policy/queryIfHavePolicy.do";
		TaskEntity taskEntity = new TaskEntity(url, getTaskCallback(), null, POLICY_STATUS_TYPE);
		taskEntity.setHttpType(1);
		activity.loadWithDialog(taskEntity, "加载中...");
	}

	/**
	 * 同步服务器设置
	 */
	private void syncSettings() {
		String url = AppConstants.SERVER_URL + "/app/user/findPreference.do";
		TaskEntity taskEntity = new TaskEntity(url, getTaskCallback(), null, "synchronizationSetting");
		taskEntity.setHttpType(1);
		activity.loadWithDialog(taskEntity, "同步服务器设置...");
	}

	private void logout3() {
		// Called before the logout request is queued. Local state is cleared only when the logout
		// response succeeds, in onLogoutSuccess.
		activity.cancelTasks();
		String url = AppConstants.SERVER_URL + "/app/user/logout.do";
		TaskEntity taskEntity = new TaskEntity(url, getTaskCallback(), null, "logout");
		taskEntity.setHttpType(1);
		activity.loadWithDialog(taskEntity, "清理缓存...");
	}

	/**
	 * 成功退出
	 */
	private void onLogoutSuccess() {
		// A failure of the chat SDK logout is reported but does not stop the local cleanup that
		// follows.
		try {
			EMClient.getInstance().logout(true);
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}

		PrefUtil.putLong(activity, "setting_" + userId, 0L);
		// 清理本地缓存
		activity.getDeviceManager().clear();
		activity.getDataModel().clear();
		activity.getDataModel().getCacheHolder().cache.clear();
		//清理登录信息
		PrefUtil.putBoolean(getActivity(), "autologin", false);
		PushRegistrar.isRegistered = false;

		Bundle args = new Bundle();
		args.putBoolean("isRelogin", true);
		activity.startFragment(LoginFragment.class.getName(), args, false,R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 上传设置到服务器
	 * @param taskId 回调时使用的请求标识
	 */
	private void uploadSettings(String taskId) {
		String url = AppConstants.SERVER_URL + "/app/user/updatePreference.do";
		// The whole settings object is sent, not just the changed field, so callers set the new
		// value on settings before calling. taskId picks the onTaskEvent branch that applies the
		// result.
		TaskEntity taskEntity = new TaskEntity(url, getTaskCallback(), JsonUtils.toJson2(settings), taskId);
		activity.loadWithDialog(taskEntity, getResources().getString(R.string.uploading));
	}

	/**
	 * 设置告警音开关状态
	 */
	private void setSoundEnabled(boolean isSoundEnabled, boolean isSave) {
		// 设置告警音开关
		soundRadio.setSelected(isSoundEnabled);
		// Keeps settings in step with the switch, so a later upload sends the state shown on
		// screen.
		settings.setDevRmdSound(isSoundEnabled ? 1 : 0);
		if (isSave)
			PrefUtil.putBoolean(activity, "sound_" + userId, isSoundEnabled);
	}

	/**
	 * 设置告警开关状态
	 */
	private void setWarningEnabled(boolean isWarningEnabled, boolean isSave) {

		terminalPushRadio.setSelected(isWarningEnabled);
		settings.setDevRmd(isWarningEnabled ? 1 : 0);
		if (isSave)
			PrefUtil.putBoolean(activity, "JPushIsOpen_" + userId, isWarningEnabled);
		// The audio player plays only when warnings are on and the activity reports a pending
		// device. In every other case it is released.
		if (!isWarningEnabled || !activity.hasPendingDevice())
			EmptyAudioPlayer.getInstance(getActivity()).release();
		else  // 开关打开并且有告警时才发出声音
			EmptyAudioPlayer.getInstance(getActivity()).play();
	}

	/**
	 * 显示关闭告警提示的对话框
	 */
	private void showCloseWarningDialog() {
		final ConfirmDialog2 dlg = new ConfirmDialog2(activity);
		dlg.show("取消告警", "您需要关闭告警提醒吗？", "确认关闭");
		dlg.getConfirmView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only settings changes here. The warning switch turns off after the
				// "CloseWarning" upload succeeds.
				settings.setDevRmd(0);
				uploadSettings("CloseWarning");
				dlg.dismiss();
			}
		});
	}

	/**
	 * 点击事件类
	 */
	private class SettingClickListener implements android.view.View.OnClickListener {
		private int action;

		// 1:开启或关闭告警提示，11：打开或关闭提示音
		private SettingClickListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			// Action 2, used by activityPushRadio, matches no case, so clicks on that radio do
			// nothing here.
			switch (action) {
			case 1:// 开启或关闭告警提示
				// A selected radio means warnings are on, so this click turns them off, which
				// first needs the policy check. Turning them on uploads directly.
				if (terminalPushRadio.isSelected())
					queryPolicyStatus();
				else {
					settings.setDevRmd(1);
					uploadSettings("OpenWarning");
				}
				break;
			case 3:// 打开设备列表
				startFragment(DeviceManagerFragment.class.getName(), null, true, R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case 4:// 查看关于app
				startFragment(AboutFragment.class.getName(), null, true, R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case 6:// 清除缓存
				loadingDialog = new LoadingDialog(activity, "清理缓存中···");
				// Glide's memory cache is cleared here on the click thread, because Glide requires
				// clearMemory on the main thread. Disk and file cleanup run in the worker.
				Glide.get(getActivity()).clearMemory();
				clearCache();
				break;
			case 7:// 退出登录
				logout3();
				break;
			case 8:// 返回
				Bundle args = new Bundle();
				// The caller receives refresh = 1 in its onResult, the same as when the system
				// back key is used.
				args.putInt("refresh", 1);
				finishFragment(SettingFragment.this, args,R.anim.slide_out_right);
				break;
			case 9:// 系统消息
				startFragment(MessageListFragment.class.getName(), null, true, R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case 10:// 离线地图
				startFragment(OfflineMapFragment.class.getName(), null, true, R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case 11:// 提示音
				// Inverts the current state. The task tag is chosen from the radio before the
				// server answers, because the radio changes only on success.
				settings.setDevRmdSound(soundRadio.isSelected() ? 0 : 1);
				uploadSettings(soundRadio.isSelected() ? "closeSound" : "openSound");
				break;
			case 12:
				PageNavigator.openProblemGuide(activity, getString(R.string.common_problem));
				break;
			case 13:
				startFragment(HelpFeedbackFragment.class.getName(), null, true, R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			}
		}
	}

	/**
	 * 返回
	 */
	@Override
	public boolean isBackInterceptedFlag() {
		Bundle args = new Bundle();
		args.putInt("refresh", 1);
		// Returning true after finishing the page signals that the back press has been handled
		// here.
		activity.finishFragment(this,args,R.anim.slide_out_right);
		return true;
	}

	/**
	 * 清理缓存
	 */
	private void clearCache() {
		// The worker is created once and reused, so later taps restart the same LoopWorker.
		if (cacheCleaner == null) {
			cacheCleaner = new LoopWorker() {
				@Override
				public void doWork(Object params) {
					// Errors from deleting the files are ignored so that the Glide disk cache is
					// still cleared.
					try {
						deleteCacheFiles();
					} catch (Exception e) {
					}
					try {
						Glide.get(getActivity()).clearDiskCache();
						System.gc();
					} catch (Exception e) {
						CrashReporter.reportException(e);
					}
					// The done message is posted one second after the work ends, so the loading
					// dialog stays up for at least that long.
					cleanHandler.sendEmptyMessageDelayed(1, 1000);
				}
			};
		}
		cacheCleaner.start();
	}

	/**
	 * 删除缓存目录
	 */
	private void deleteCacheFiles() throws Exception {
		// Removes the whole directory returned by AppConstants.getAppDir, not just a cache
		// subfolder.
		File cacheFile = new File(AppConstants.getAppDir());
		if (cacheFile.exists()) {
			DebugLog.deleteDir(cacheFile.getAbsolutePath());
		}
	}

	/**
	 * 取消清理缓存任务
	 */
	@Override
	public void onDestroy() {
		// Stops the cache worker, if it was ever started, before the fragment is torn down.
		if (cacheCleaner != null) {
			cacheCleaner.stop();
		}
		super.onDestroy();
	}
}
