/*
 * Builds a form for creating a ride activity and keeps every value the user enters in a single
 * ActivityEntity. Each tappable row gets an ActionClickListener with a fixed action id. Most ids
 * open a sub-screen with request code 100, and that sub-screen's result carries a type extra that
 * handleResult uses to update both the row's text and the entity. On first start the entity comes
 * from a per-account draft in preferences, which is cleared after it is read, and on recreation it
 * comes from the saved-instance bundle. submitActivity checks the fields in a fixed order, and
 * only when all of them pass does it start an UploadThread, guarded by isSubmitting. The back key
 * and the cancel button ask the user to save whenever hasUnsavedData finds any entered value. The
 * route screenshot file is deleted when the user removes it or when the screen finishes.
 */
package com.melravex.bicycle.view.newThings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.activity.ActIntEntity;
import com.melravex.bicycle.entity.activity.ActivityEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.SkimImagesActivity;
import com.melravex.bicycle.view.personal.friend.MyTraceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;

import unnamed.BuildActHandler;
import unnamed.BuildActLocationTracker;
import unnamed.ConfirmDialog;
import unnamed.ContactTextWatcher;
import unnamed.JsonUtil;
import unnamed.LoadingDialog2;
import unnamed.LocationTracker;
import unnamed.OtherInfoFragment;
import unnamed.PrefsHelper;
import unnamed.SaveDialogListener;
import unnamed.StatusBarTint;
import unnamed.TelTextWatcher;
import unnamed.TimePickerClickListener;
import unnamed.TimePickerPopup;
import unnamed.TitleTextWatcher;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.UploadThread;

/**
 * 创建活动主界面
 */
@SuppressLint("HandlerLeak")
public class BuildActActivity extends FragmentActivity {
	private TextView cancelView;// 取消按钮
	private RelativeLayout homeLayout;// 包含创建各项子选项的布局
	private LinearLayout fragmentContainer;// Fragment容器所在的布局
	private OtherInfoFragment traceFragment;// 其它信息的Fragment
	private TextView tagText; // 标签控件
	private TextView introText;// 活动介绍控件
	private TextView startTimeText;// 开始时间控件
	private TextView endTimeText;// 结束时间控件
	private TextView gatherPlaceText;// 集合地点控件
	private TextView circuitText;// 线路介绍控件
	private TextView disclaimerText;// 免责声明控件
	private EditText titleEdit;// 活动主题输入框
	private EditText contactEdit;// 联系人输入框

	private EditText telEdit;// 电话输入框
	private TextView circuitShotText;
	private ImageView screenshotView;// 新建活动界面的活动截图

	private LinearLayout tagLayout; // 标签布局
	private LinearLayout introLayout;// 活动介绍布局
	private LinearLayout startTimeLayout;// 开始时间布局
	private LinearLayout endTimeLayout;// 结束时间布局
	private LinearLayout gatherPlaceLayout;// 集合地点布局
	private LinearLayout circuitLayout;// 线路介绍布局
	private LinearLayout otherLayout;// 创建活动的其它信息布局
	private LinearLayout disclaimerLayout;// 免责声明布局
	private RelativeLayout issuerLayout;// 创建人布局

	private TimePickerPopup pickerPopup;// 时间选择器弹出框
	/**
	 * Path of the route screenshot file, also stored as the entity's xljt, and kept across
	 * recreation through the saved-instance bundle.
	 */
	private String tempImagePath; // 临时保存活动截图的路径
	private ActivityEntity activityEntity; // 活动实体
	/**
	 * Set to true just before the upload thread starts; submitActivity ignores calls while it is
	 * true, and only setSubmitting clears it.
	 */
	private boolean isSubmitting;// 是否正在提交数据
	private Thread uploadThread;// 上传线程
	private LoadingDialog2 uploadDialog;// 数据上传加载框

	/**
	 * Created in loadInitialData and stopped in both onStop and onDestroy.
	 */
	private LocationTracker locationHelper;

	/**
	 * BuildActHandler bound to this activity and exposed through getHandler.
	 */
	private Handler handler = new BuildActHandler(this);

	/**
	 * Static accessors give code outside the class access to the handler, the upload dialog, the
	 * submit flag, the time picker and both time fields.
	 */
	public static Handler getHandler(BuildActActivity activity) {
		return activity.handler;
	}

	public static LoadingDialog2 getUploadDialog(BuildActActivity activity) {
		return activity.uploadDialog;
	}

	public static void setSubmitting(BuildActActivity activity, boolean submitting) {
		activity.isSubmitting = submitting;
	}

	public static TimePickerPopup getPickerPopup(BuildActActivity activity) {
		return activity.pickerPopup;
	}

	public static TextView getStartTimeText(BuildActActivity activity) {
		return activity.startTimeText;
	}

	public static TextView getEndTimeText(BuildActActivity activity) {
		return activity.endTimeText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_activity);

		// Order matters: listeners and initial data use the views, which are null until initViews
		// has found them.
		initStatusBar();
		initViews();
		initClickListeners();
		loadInitialData(savedInstanceState);
	}

	/**
	 * 初始化状态栏
	 */
	private void initStatusBar() {
		// Tinting runs only on API 19 and above, where translucent status bars are available.
		if (Build.VERSION.SDK_INT >= 19) {
			StatusBarTint tint = new StatusBarTint(this);
			tint.setStatusBarTintEnabled(true);
			tint.setTranslucentStatus(this, true);
			tint.setNavigationBarTintEnabled(true);
			tint.setStatusBarTintColor(Color.parseColor("#2c9dfd"));
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		cancelView = (TextView) findViewById(R.id.iv_buildAct_cancel);
		homeLayout = (RelativeLayout) findViewById(R.id.fl_buildAct_home);
		fragmentContainer = (LinearLayout) findViewById(R.id.ll_buildAct_fragment);

		tagLayout = (LinearLayout) findViewById(R.id.ll_buildAct_tag);
		introLayout = (LinearLayout) findViewById(R.id.ll_buildAct_activityIntroduce);
		startTimeLayout = (LinearLayout) findViewById(R.id.ll_buildAct_startTime);
		endTimeLayout = (LinearLayout) findViewById(R.id.ll_buildAct_endTime);
		gatherPlaceLayout = (LinearLayout) findViewById(R.id.ll_buildAct_gatherPosition);
		circuitLayout = (LinearLayout) findViewById(R.id.ll_buildAct_circuit);
		otherLayout = (LinearLayout) findViewById(R.id.ll_buildAct_other);
		disclaimerLayout = (LinearLayout) findViewById(R.id.ll_buildAct_disclaimer);
		issuerLayout = (RelativeLayout) findViewById(R.id.rl_buildAct_issuer);

		tagText = (TextView) findViewById(R.id.tv_buildAct_tag);
		introText = (TextView) findViewById(R.id.tv_buildAct_activityIntroduce);
		startTimeText = (TextView) findViewById(R.id.tv_buildAct_startTime);
		endTimeText = (TextView) findViewById(R.id.tv_buildAct_endTime);
		gatherPlaceText = (TextView) findViewById(R.id.tv_buildAct_gatherPosition);
		circuitText = (TextView) findViewById(R.id.tv_buildAct_circuit);
		disclaimerText = (TextView) findViewById(R.id.tv_buildAct_disclaimer);
		screenshotView = (ImageView) findViewById(R.id.iv_buildAct_shotcut_image);

		circuitShotText = (TextView) findViewById(R.id.tv_buildAct_circuitScreenshot);
		titleEdit = (EditText) findViewById(R.id.et_buildAct_title);
		contactEdit = (EditText) findViewById(R.id.tv_buildAct_issuerPerson);
		telEdit = (EditText) findViewById(R.id.tv_buildAct_tel);
		// Keeps the soft keyboard hidden when the form first opens, even though it contains text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * 初始化控件的单击监听器
	 */
	private void initClickListeners() {
		// Each id picks a branch in ActionClickListener.onClick; ids 1, 2, 5 and 6 are also sent
		// as the type extra that handleResult switches on when the sub-screen returns.
		tagLayout.setOnClickListener(new ActionClickListener(1));
		introLayout.setOnClickListener(new ActionClickListener(2));
		startTimeLayout.setOnClickListener(new ActionClickListener(3));
		endTimeLayout.setOnClickListener(new ActionClickListener(4));
		gatherPlaceLayout.setOnClickListener(new ActionClickListener(5));
		circuitLayout.setOnClickListener(new ActionClickListener(6));
		circuitShotText.setOnClickListener(new ActionClickListener(7));
		otherLayout.setOnClickListener(new ActionClickListener(10));
		disclaimerLayout.setOnClickListener(new ActionClickListener(11));
		// The issuer row uses id 12, which publishes the activity.
		issuerLayout.setOnClickListener(new ActionClickListener(12));
		cancelView.setOnClickListener(new ActionClickListener(13));
		screenshotView.setOnClickListener(new ActionClickListener(14));
		initTextWatchers();
	}

	/**
	 * 初始化输入框监听器
	 */
	private void initTextWatchers() {
		titleEdit.addTextChangedListener(new TitleTextWatcher(this));

		contactEdit.addTextChangedListener(new ContactTextWatcher(this));

		telEdit.addTextChangedListener(new TelTextWatcher(this));
	}

	/**
	 * 初始数据
	 * 
	 * @param savedInstanceState
	 */
	private void loadInitialData(Bundle savedInstanceState) {
		// Defaults to the agree text; submitActivity and the disclaimer screen both compare
		// against this same string.
		disclaimerText.setText(getResources().getString(R.string.agree));

		if (savedInstanceState != null) {
			// Recreation path: reads back what onSaveInstanceState stored under newActEntity and
			// tempImagePath.
			activityEntity = (ActivityEntity) savedInstanceState.get("newActEntity");
			tempImagePath = savedInstanceState.getString("tempImagePath");
			// A kept screenshot shows again, with the control that removes it.
			if (!ToastUtil.isEmpty(tempImagePath)) {
				screenshotView.setImageBitmap(BitmapFactory.decodeFile(tempImagePath));
				circuitShotText.setCompoundDrawables(null, null, loadDrawable(R.drawable.shotcut_delete), null);
			}
		} else {
			// The draft key joins the account and newActEntity, so account u1 reads
			// u1_newActEntity. The key is overwritten right after reading, so the same draft is
			// loaded only once.
			String key = ApplicationData.instance.getAccount() + "_" + "newActEntity";
			String actStr = PrefsHelper.getString(this, key);
			PrefsHelper.putString(this, key, "");

			try {
				// If parsing throws JSONException, activityEntity stays null and a blank entity is
				// created below.
				activityEntity = JsonUtil.fromJson(actStr, new ActivityEntity());
			} catch (JSONException e) {
			}
		}

		// After this point activityEntity is never null, so later code calls its setters without
		// checking for null.
		if (activityEntity != null) {
			fillFields();
		} else {
			activityEntity = new ActivityEntity();
		}

		// The tracker gets the map of a MapView that is created here and never added to the
		// layout.
		locationHelper = new BuildActLocationTracker(this, this, new MapView(this).getMap(), 1800000L, 1);
	}

	/**
	 * 填充界面数据
	 * 
	 */
	private void fillFields() {

		titleEdit.setText(activityEntity.getBt());
		tagText.setText(activityEntity.getBq());
		startTimeText.setText(activityEntity.getKssj());
		endTimeText.setText(activityEntity.getJssj());
		gatherPlaceText.setText(activityEntity.getJhdd());
		contactEdit.setText(activityEntity.getLxr());
		circuitText.setText(activityEntity.getXljs());
		telEdit.setText(activityEntity.getLxdh());

		// The introduction object is optional; only its text part wz is shown in the row.
		if (activityEntity.getHdjs() != null) {
			introText.setText(activityEntity.getHdjs().getWz());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		if (activityEntity != null) {
			// Only the entity is skipped when null; the path is always written, so a null path
			// restores as null.
			outState.putSerializable("newActEntity", activityEntity);
		}
		outState.putString("tempImagePath", tempImagePath);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 处理返回键，返回键时隐藏其它信息界面、关闭上传加载框或提示保存数据
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checks run in this order, and each one consumes the key: close the other-info fragment,
		// then dismiss the upload dialog, then offer to save. Only when none applies does the
		// default back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (traceFragment != null && traceFragment.isVisible()) {
				hideTraceFragment();
				return true;
			}

			if (uploadDialog != null && uploadDialog.isShowing()) {
				uploadDialog.dismiss();
				return true;
			}

			if (hasUnsavedData()) {
				showSaveDialog();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断是否已填写过数据
	 * 
	 * @return
	 */
	private boolean hasUnsavedData() {
		// Any non-empty main field, or any introduction object at all, counts as entered data. The
		// optional other-info values, such as cost and age requirement, are not checked here.
		if (activityEntity != null
				&& (!ToastUtil.isEmpty(activityEntity.getBt()) || !ToastUtil.isEmpty(activityEntity.getBq())
						|| activityEntity.getHdjs() != null || !ToastUtil.isEmpty(activityEntity.getKssj())
						|| !ToastUtil.isEmpty(activityEntity.getJssj()) || !ToastUtil.isEmpty(activityEntity.getJhdd())
						|| !ToastUtil.isEmpty(activityEntity.getXljs()) || !ToastUtil.isEmpty(activityEntity.getLxr())
						|| !ToastUtil.isEmpty(activityEntity.getLxdh()) || !ToastUtil.isEmpty(activityEntity.getXljt()))) {
			return true;
		}

		return false;
	}

	/**
	 * 显示保存数据对话框
	 */
	private void showSaveDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.show(getResources().getString(R.string.saveData), getResources()
				.getString(R.string.saveDataHint), getResources().getString(R.string.saveDataConfirm));
		// What happens on confirm is decided by SaveDialogListener, which receives both the
		// activity and the dialog.
		dialog.setOnConfirmListener(new SaveDialogListener(this, dialog));
	}

	/**
	 * 处理startActivityForResult返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Every sub-screen is started with request code 100; cancelled results are ignored.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			handleResult(intent);
		}
	}

	/**
	 * 处理返回结果
	 * 
	 * @param intent
	 */
	private void handleResult(Intent intent) {
		if (intent != null) {
			// A missing type reads as -1, which matches no case, so nothing changes.
			int type = intent.getIntExtra("type", -1);
			String content = intent.getStringExtra("content");

			switch (type) {
			case 1:// 选择标签
				tagText.setText(content);
				activityEntity.setBq(content);
				break;

			case 2:// 编辑活动介绍
				introText.setText(content);
				ActIntEntity actInt = (ActIntEntity) intent.getSerializableExtra("actInt");
				activityEntity.setHdjs(actInt);
				break;

			case 5:// 选择集合地点
				String address = intent.getStringExtra("address");
				gatherPlaceText.setText(address);
				activityEntity.setJhdd(address);
				// Coordinates read as 0 when the result omits them.
				activityEntity.setJhjd(intent.getDoubleExtra("jd", 0));
				activityEntity.setJhwd(intent.getDoubleExtra("wd", 0));
				activityEntity.setCs(intent.getStringExtra("city"));
				break;
			case 6:// 线路介绍
				circuitText.setText(content);
				activityEntity.setXljs(content);
				break;
			case 7:// 线路截图
				tempImagePath = intent.getStringExtra("filePath");
				// The file at tempImagePath stays in use until it is removed in case 7 of the
				// click handler or when the screen finishes, which both delete it.
				Bitmap bm = BitmapFactory.decodeFile(tempImagePath);
				screenshotView.setImageBitmap(bm);
				activityEntity.setXljt(tempImagePath);
				// Shows the delete icon, so the next tap on circuitShotText (action 7) removes the
				// screenshot instead of taking a new one.
				circuitShotText.setCompoundDrawables(null, null, loadDrawable(R.drawable.shotcut_delete), null);
				break;
			case 11:// 选择约骑活动声明
				disclaimerText.setText(content);
				break;
			case 12:// 活动费用
				// Cases 12 to 16 store only non-empty content, and they update the matching row of
				// the other-info fragment only while it is visible.
				if (!ToastUtil.isEmpty(content)) {
					activityEntity.setHdfy(content);

					if (isTraceFragmentShown()) {
						traceFragment.updateItem(type, content);
					}
				}
				break;
			case 13:// 车辆要求
				if (!ToastUtil.isEmpty(content)) {
					activityEntity.setClyq(content);

					if (isTraceFragmentShown()) {
						traceFragment.updateItem(type, content);
					}
				}
				break;
			case 14:// 保险保障
				if (!ToastUtil.isEmpty(content)) {
					activityEntity.setBbzb(content);

					if (isTraceFragmentShown()) {
						traceFragment.updateItem(type, content);
					}
				}
				break;
			case 15:// 年龄要求
				if (!ToastUtil.isEmpty(content)) {
					activityEntity.setNlyq(content);

					if (isTraceFragmentShown()) {
						traceFragment.updateItem(type, content);
					}
				}
				break;
			case 16:// 限招人数
				if (!ToastUtil.isEmpty(content)) {
					// The unlimited text maps to 0; any other text is cut before 人, so 30人 gives
					// 30.
					if (content.equals(getResources().getString(R.string.unlimited))) {
						activityEntity.setXzrs(0);
					} else {
						String num = content.substring(0, content.indexOf("人"));
						activityEntity.setXzrs(Integer.valueOf(num));
					}

					if (isTraceFragmentShown()) {
						traceFragment.updateItem(type, content);
					}
				}
				break;
			}
		}
	}

	@SuppressLint("Override")
	private Drawable loadDrawable(int drawableId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		// setCompoundDrawables draws nothing unless bounds are set, so the bounds are set here to
		// the drawable's minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	/**
	 * Fragment是否显示
	 * 
	 * @return
	 */
	private boolean isTraceFragmentShown() {
		if (traceFragment != null && traceFragment.isVisible()) {
			return true;
		}
		return false;
	}

	/**
	 * 活动实体
	 * 
	 * @return
	 */
	public ActivityEntity getActivityEntity() {
		// Returns the live entity, not a copy, so any changes made by the watchers and listeners
		// that receive this activity land directly in the form's state.
		return activityEntity;
	}

	/**
	 * 显示其它信息Fragment
	 */
	private void showTraceFragment() {
		// The fragment is created once and reused; it is added on each show and removed on each
		// hide.
		if (traceFragment == null) {
			traceFragment = new OtherInfoFragment();
		}

		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		// The home form and the fragment container are never visible together; hideTraceFragment
		// swaps them back.
		homeLayout.setVisibility(View.GONE);
		fragmentContainer.setVisibility(View.VISIBLE);

		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.add(R.id.ll_buildAct_fragment, traceFragment);
		transaction.commit();
	}

	/**
	 * 隐藏其它信息Fragment
	 */
	public void hideTraceFragment() {
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		homeLayout.setVisibility(View.VISIBLE);
		fragmentContainer.setVisibility(View.GONE);

		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		transaction.remove(traceFragment);
		transaction.commit();
	}

	/**
	 * 校验并提交活动数据
	 */
	public void submitActivity() {
		// Repeated taps while an upload is running do nothing.
		if (!isSubmitting) {
			if (activityEntity == null) {
				ToastUtil.showToast(this, getResources().getString(R.string.writeData));
				return;
			}

			// Only the first failing check shows its toast. The disclaimer passes only when its
			// trimmed text equals the agree string exactly.
			if (!getResources().getString(R.string.agree).equals(disclaimerText.getText().toString().trim())) {
				ToastUtil.showToast(this, getResources().getString(R.string.needAgree));
			} else if (ToastUtil.isEmpty(activityEntity.getBt())) {
				ToastUtil.showToast(this, getResources().getString(R.string.needWriteTitle));
			} else if (ToastUtil.isEmpty(activityEntity.getBq())) {
				ToastUtil.showToast(this, getResources().getString(R.string.selectTags));
			} else if (activityEntity.getHdjs() == null) {
				ToastUtil.showToast(this, "活动介绍不能为空");
			} else if (activityEntity.getHdjs().getTp() == null) {
				ToastUtil.showToast(this, "活动介绍最少上传一张图片");
			} else if (activityEntity.getHdjs().getTp().size() < 1) {
				ToastUtil.showToast(this, "活动介绍最少上传一张图片");
			} else if (ToastUtil.isEmpty(activityEntity.getKssj())) {
				ToastUtil.showToast(this, getResources().getString(R.string.startTime));
			} else if (ToastUtil.isEmpty(activityEntity.getJssj())) {
				ToastUtil.showToast(this, getResources().getString(R.string.endTime));
			} else if (ToastUtil.isEmpty(activityEntity.getJhdd())) {
				ToastUtil.showToast(this, getResources().getString(R.string.assumbleSite));
			} else if (ToastUtil.isEmpty(activityEntity.getXljs())) {
				ToastUtil.showToast(this, getResources().getString(R.string.writeIntroduce));
			} else if (ToastUtil.isEmpty(activityEntity.getLxr())) {
				ToastUtil.showToast(this, getResources().getString(R.string.writeContacts));
			} else if (activityEntity.getLxdh() == null || !(Pattern.matches(
							"((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)",
							activityEntity.getLxdh()))) {
				ToastUtil.showToast(this, getResources().getString(R.string.phoneNum));
			} else {
				// Empty values are replaced with an empty string, so the uploaded entity never
				// carries a null here.
				if (ToastUtil.isEmpty(activityEntity.getCjrdz())) {
					activityEntity.setCjrdz("");
				}

				// The dialog exists before the thread starts, so getUploadDialog returns it while
				// the upload runs, and the back key can dismiss it.
				uploadDialog = new LoadingDialog2(this, getResources().getString(R.string.onUping));
				isSubmitting = true;
				uploadThread = new UploadThread(this);
				uploadThread.start();
			}
		}
	}

	/**
	 * 显示时间选择器
	 * 
	 * @param time
	 *            时间
	 * @param type
	 *            1-开始时间 2-结束时间
	 */
	private void showPicker(String time, int type) {
		// A new popup is built for each pick. The type is passed to the confirm listener, which
		// can reach both time fields through the static accessors.
		pickerPopup = new TimePickerPopup(this, time);
		pickerPopup.getConfirmView().setOnClickListener(new TimePickerClickListener(this, type));
	}

	/**
	 * 打开输入页面
	 * 
	 * @param type
	 *            事件类型
	 * @param limitCount
	 *            字数限制
	 * @param content
	 *            内容
	 */
	private void startInputActivity(int type, int limitCount, String content, String title) {
		Intent intent = new Intent(this, InputActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("limitCount", limitCount);
		// Request code 100, so handleResult receives the edited text back with this type.
		startActivityForResult(intent, 100);
	}

	/**
	 * 打开选择标签页面
	 * 
	 * @param type
	 * @param limitCount
	 * @param title
	 * @param content
	 * @param tags
	 */
	private void startSelectTagActivity(int type, int limitCount, String title, String content,
			String[] tags) {
		Intent intent = new Intent(this, SelectTagActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("limitCount", limitCount);
		// The current tag text, the limit and the full tag list from R.array.actTags are sent to
		// the selection screen.
		intent.putExtra("tags", tags);
		startActivityForResult(intent, 100);
	}

	/**
	 * 打开选择地址页面
	 * 
	 * @param type
	 * @param title
	 * @param site
	 */
	private void startSelectPositionActivity(int type, String title, String site) {
		Intent intent = new Intent(this, SelectPositionActivity.class);

		intent.putExtra("lookMap", 1);

		intent.putExtra("site", site);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		startActivityForResult(intent, 100);
	}

	/**
	 * One instance per view; the action id is fixed when the listener is attached.
	 */
	class ActionClickListener implements View.OnClickListener {
		private int actionId;// 操作ID

		public ActionClickListener(int actionId) {
			this.actionId = actionId;
		}

		@Override
		public void onClick(View v) {
			switch (actionId) {
			case 1:// 标签选择
				startSelectTagActivity(1, 3, "活动标签", tagText.getText()
						.toString(), BuildActActivity.this.getResources().getStringArray(
						R.array.actTags));

				break;
			case 2:// 活动介绍
				Intent actIntroduceIntent = new Intent(BuildActActivity.this, BuildActIntActivity.class);
				// The current introduction, which may be null, is passed for editing, and the
				// edited result comes back as type 2.
				actIntroduceIntent.putExtra("actInt", activityEntity.getHdjs());
				actIntroduceIntent.putExtra("type", 2);
				startActivityForResult(actIntroduceIntent, 100);
				break;
			case 3:// 开始时间
				showPicker(startTimeText.getText().toString().trim(), 1);
				break;
			case 4:// 结束时间
				// The end time cannot be picked until a start time is shown.
				if (ToastUtil.isEmpty(startTimeText.getText().toString().trim())) {
					ToastUtil.showHint(BuildActActivity.this, "你先选择开始时间");
					return;
				}

				showPicker(endTimeText.getText().toString().trim(), 2);
				break;
			case 5:// 集合地点
				startSelectPositionActivity(5, "选择集合点",
						gatherPlaceText.getText().toString());
				break;
			case 6:// 线路介绍
				startInputActivity(6, 100, circuitText.getText()
						.toString(), "线路介绍");
				break;
			case 7:// 线路截图
				// Acts as a toggle: with a screenshot present, it clears the image, the entity
				// field and the file, and restores the add icon; otherwise it opens the trace
				// screen in screenshot mode, whose result comes back as type 7.
				if (activityEntity != null && !ToastUtil.isEmpty(activityEntity.getXljt())) {
					screenshotView.setImageBitmap(null);
					activityEntity.setXljt(null);
					circuitShotText.setCompoundDrawables(null, null,
							loadDrawable(R.drawable.newactivity_icon_addmap), null);

					if (!ToastUtil.isEmpty(tempImagePath)) {
						File file = new File(tempImagePath);

						if (file.exists()) {
							file.delete();
						}

						tempImagePath = null;
					}

				} else {
					Intent traceMapIntent = new Intent(BuildActActivity.this, MyTraceActivity.class);
					traceMapIntent.putExtra("shotcut", true);
					startActivityForResult(traceMapIntent, 100);
				}
				break;
			case 10:// 其它信息
				showTraceFragment();
				break;
			case 11:// 约骑活动声明
				Intent pleageIntent = new Intent(BuildActActivity.this, DisclaimerActivity.class);
				pleageIntent.putExtra("type", 11);
				String toast = BuildActActivity.this.getResources().getString(R.string.agree);
				pleageIntent.putExtra("isAgree",
						disclaimerText.getText().toString().trim().equals(toast) ? true : false);
				startActivityForResult(pleageIntent, 100);
				break;
			case 12:// 发布
				submitActivity();
				break;
			case 13:// 取消按钮
				// Follows the same rule as the back key: finish directly only when nothing has
				// been entered.
				if (hasUnsavedData()) {
					showSaveDialog();
				} else {
					finish();
				}
				break;
			case 14:// 预览线路
				// Opens a preview only when a screenshot path is set, passing it as a one-item
				// list.
				if (!ToastUtil.isEmpty(tempImagePath)) {
					ArrayList<String> pathList = new ArrayList<String>();
					pathList.add(tempImagePath);

					Intent previewIntent = new Intent(BuildActActivity.this, SkimImagesActivity.class);
					previewIntent.putStringArrayListExtra("pathList", pathList);
					startActivity(previewIntent);
				}

				break;
			}
		}
	}

	@Override
	protected void onStop() {
		if (locationHelper != null) {
			// Location tracking stops whenever the screen leaves the foreground.
			locationHelper.stop();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (locationHelper != null) {
			locationHelper.stop();
			locationHelper = null;
		}

		try {
			if (uploadThread != null && uploadThread.isAlive()) {
				// A running upload is interrupted when the screen is destroyed; the reference is
				// cleared in finally either way.
				uploadThread.interrupt();
			}

			// A screen that is only recreated (rotation) keeps the screenshot, which its saved
			// state still names.
			if (isFinishing() && !ToastUtil.isEmpty(tempImagePath)) {
				File file = new File(tempImagePath);

				if (file.exists()) {
					file.delete();
				}

				tempImagePath = null;
			}

		} catch (Exception e) {
		} finally {
			uploadThread = null;
		}
		super.onDestroy();
	}
}
