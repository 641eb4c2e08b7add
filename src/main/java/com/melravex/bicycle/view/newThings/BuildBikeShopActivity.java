/*
 * Form for creating a bike shop, collecting name, phone, hours, introduction, position, shop
 * photos (up to 6) and licence photos (up to 3) into one NewBikeShopEntity. Text fields are
 * tracked by watcher classes. The introduction, position and photos come from child activities,
 * all started with request code 100 and told apart by the "type" extra (3, 4, 7, 8) that
 * handleResult switches on. The entity is restored from saved state, or else from a per-account
 * draft in preferences, which is cleared as soon as it is read. Static accessors let the helper
 * classes reach private fields. submit() validates everything, shows a loading dialog and starts
 * an upload thread, while back or cancel with unsaved input asks through a dialog whose listener
 * saves the draft.
 */
package com.melravex.bicycle.view.newThings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.bikeShop.NewBikeShopEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.MyGridView;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;

import unnamed.BikeShopHandler;
import unnamed.BikeShopUploadThread;
import unnamed.ConfirmDialog;
import unnamed.JsonUtil;
import unnamed.LicenseImageAdapter;
import unnamed.LicenseItemClickListener;
import unnamed.LoadingDialog2;
import unnamed.LocationTracker;
import unnamed.PhotoAdapter;
import unnamed.PrefsHelper;
import unnamed.SaveDraftListener;
import unnamed.ShopHoursWatcher;
import unnamed.ShopImageAdapter;
import unnamed.ShopImageItemClickListener;
import unnamed.ShopLocationTracker;
import unnamed.ShopNameWatcher;
import unnamed.ShopPhoneWatcher;
import com.melravex.bicycle.util.ToastUtil;

/** 
 * 描述：创建单车店界面
 */
@SuppressLint("HandlerLeak")
public class BuildBikeShopActivity extends BaseActivity {

	private LinearLayout introduceLayout, positionLayout, imageLayout, licenseLayout;
	private TextView cancelView, confirmView, introduceView, positionView, imageCountView;
	private EditText nameInput, phoneInput, hoursInput;
	private MyGridView imageGrid, licenseGrid;

	private NewBikeShopEntity shop; // 需要上传的数据
	private PhotoAdapter imageAdapter, licenseAdapter;

	// 重复上传标识以及Loading
	private boolean uploading;
	private LoadingDialog2 progressDialog;

	// 上传线程
	private Thread uploadThread;

	// 经纬度获取
	private LocationTracker locationHelper;

	/**
	 * Built with this activity and exposed through getHandler.
	 */
	private Handler handler = new BikeShopHandler(this);

	/**
	 * Static accessors take the activity as an argument so other classes can read or set private
	 * fields without making them public.
	 */
	public static TextView getPositionView(BuildBikeShopActivity activity) {
		return activity.positionView;
	}

	public static TextView getImageCountView(BuildBikeShopActivity activity) {
		return activity.imageCountView;
	}

	public static MyGridView getImageGrid(BuildBikeShopActivity activity) {
		return activity.imageGrid;
	}

	public static MyGridView getLicenseGrid(BuildBikeShopActivity activity) {
		return activity.licenseGrid;
	}

	public static NewBikeShopEntity getShop(BuildBikeShopActivity activity) {
		return activity.shop;
	}

	public static PhotoAdapter getImageAdapter(BuildBikeShopActivity activity) {
		return activity.imageAdapter;
	}

	public static PhotoAdapter getLicenseAdapter(BuildBikeShopActivity activity) {
		return activity.licenseAdapter;
	}

	public static void setUploading(BuildBikeShopActivity activity, boolean uploading) {
		activity.uploading = uploading;
	}

	public static LoadingDialog2 getProgressDialog(BuildBikeShopActivity activity) {
		return activity.progressDialog;
	}

	public static Handler getHandler(BuildBikeShopActivity activity) {
		return activity.handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_bikeshop);
		initViews();
		setListeners();
		loadData(savedInstanceState); // 加载数据
	}

	/*
	 * 初始化视图
	 */
	private void initViews() {
		introduceLayout = (LinearLayout) findViewById(R.id.ll_buildBikeShop_introduce);
		positionLayout = (LinearLayout) findViewById(R.id.ll_buildBikeShop_position);
		imageLayout = (LinearLayout) findViewById(R.id.ll_buildBikeShop_uploadImg);
		licenseLayout = (LinearLayout) findViewById(R.id.ll_buildBikeShop_uploadBuLicense);
		cancelView = (TextView) findViewById(R.id.tv_buildBikeShop_cancel);
		confirmView = (TextView) findViewById(R.id.tv_buildBikeShop_accomplish);
		introduceView = (TextView) findViewById(R.id.tv_buildBikeShop_introduce);
		positionView = (TextView) findViewById(R.id.tv_buildBikeShop_position);
		hoursInput = (EditText) findViewById(R.id.tv_buildBikeShop_shopHours);
		imageCountView = (TextView) findViewById(R.id.tv_buildBikeShop_uploadImg);
		nameInput = (EditText) findViewById(R.id.tv_buildBikeShop_shopName);
		phoneInput = (EditText) findViewById(R.id.tv_buildBikeShop_phone);
		imageGrid = (MyGridView) findViewById(R.id.gv_buildBikeShop_imgs);
		imageGrid.setSelector(new ColorDrawable(0));
		licenseGrid = (MyGridView) findViewById(R.id.gv_buildBikeShop_buLicense);
		licenseGrid.setSelector(new ColorDrawable(0));
	}

	/*
	 * 设置监听器
	 */
	private void setListeners() {
		cancelView.setOnClickListener(new ShopClickListener(0));
		confirmView.setOnClickListener(new ShopClickListener(1));
		introduceLayout.setOnClickListener(new ShopClickListener(3));
		positionLayout.setOnClickListener(new ShopClickListener(4));
		imageLayout.setOnClickListener(new ShopClickListener(7));
		licenseLayout.setOnClickListener(new ShopClickListener(8));

		// 图片添加适配
		imageGrid.setOnItemClickListener(new ShopImageItemClickListener(this));
		// 营业执照添加适配
		licenseGrid.setOnItemClickListener(new LicenseItemClickListener(this));
		nameInput.addTextChangedListener(new ShopNameWatcher(this));
		phoneInput.addTextChangedListener(new ShopPhoneWatcher(this));
		hoursInput.addTextChangedListener(new ShopHoursWatcher(this));
	}

	/*
	 * 加载数据
	 */
	private void loadData(Bundle savedInstanceState) {
		if (null != savedInstanceState) {
			shop = (NewBikeShopEntity) savedInstanceState.getSerializable("newBikeShop");
		} else {
			// 获取存储信息
			String key = ApplicationData.instance.getAccount() + "_newBikeShop";
			String result = PrefsHelper.get(this, key);
			// 清除草稿
			PrefsHelper.put(this, key, "");
			try {
				// A parse failure is ignored and leaves shop null, so a fresh entity is created
				// below.
				shop = JsonUtil.parse(result, new NewBikeShopEntity());
			} catch (JSONException e) {
			}
		}

		if (null != shop) {
			fillViews();
		} else {
			// A new entity gets a default hours value, which satisfies the hours check in
			// submit(). hasUnsavedData does not look at hours, so this default alone does not
			// count as unsaved input.
			shop = new NewBikeShopEntity();
			shop.setYysj("不限"); // 默认不限
		}

		// 图片适配器
		imageAdapter = new ShopImageAdapter(this, this, shop.getTp());
		imageGrid.setAdapter(imageAdapter);

		// 营业执照适配器
		licenseAdapter = new LicenseImageAdapter(this, this, shop.getDzxx());
		licenseGrid.setAdapter(licenseAdapter);

		// 地址查找
		locationHelper = new ShopLocationTracker(this, this, new MapView(this).getMap(), 1800000L, 1);
	}

	/*
	 * 填充视图
	 */
	private void fillViews() {
		// Runs only when a shop came from saved state or a draft; a new entity leaves the views as
		// laid out.
		introduceView.setText(shop.getNr());
		positionView.setText(shop.getWz());
		nameInput.setText(shop.getMc());
		hoursInput.setText(shop.getYysj());
		phoneInput.setText(shop.getDh());
		if (shop.getTp() != null) {
			imageCountView.setText(shop.getTp().size() + "张");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (null != shop) {
			outState.putSerializable("newBikeShop", shop);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first interrupts any running upload. If the loading dialog is showing, it is
		// dismissed and the key is consumed. Otherwise, unsaved input opens the save prompt. Only
		// when neither applies does the default back behaviour run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (uploadThread != null && uploadThread.isAlive()) {
					uploadThread.interrupt();
				}
			} catch (Exception e) {
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				return true;
			}
			if (hasUnsavedData()) {
				confirmExit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 判断是否有未保存的数据
	 */
	private boolean hasUnsavedData() {
		if (shop == null) {
			return false;
		}
		// An introduction of exactly "无" counts as empty. Position and hours are not checked, so a
		// shop with only those filled in closes without a prompt.
		if ((!ToastUtil.isEmpty(shop.getNr()) && !shop.getNr().equals("无"))
				|| !ToastUtil.isEmpty(shop.getMc())
				|| !ToastUtil.isEmpty(shop.getDh())
				|| (shop.getDzxx() != null && !shop.getDzxx().isEmpty())
				|| (shop.getTp() != null && !shop.getTp().isEmpty())) {
			return true;
		}
		return false;
	}

	/*
	 * 确定退出并保存数据
	 */
	private void confirmExit() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.show(getResources().getString(R.string.saveData),
				getResources().getString(R.string.saveDataHint),
				getResources().getString(R.string.saveDataConfirm));
		confirmDialog.setListener(new SaveDraftListener(this, confirmDialog));
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			handleResult(data);
		}
	}

	/*
	 * 处理回传结果
	 */
	private void handleResult(Intent data) {
		int type = data.getIntExtra("type", -1);
		String content = data.getStringExtra("content");
		// Codes 3 and 4 come back from InputActivity and SelectPositionActivity. Codes 7 and 8 are
		// the type passed to openPhotoPicker and returned by PhotoActivity.
		switch (type) {
		case 3: // 填写介绍
			introduceView.setText(content);
			shop.setNr(content);
			break;
		case 4: // 连接地址
			String address = data.getStringExtra("address");
			// Coordinates default to 0 when the extras are absent.
			double jd = data.getDoubleExtra("jd", 0);
			double wd = data.getDoubleExtra("wd", 0);
			positionView.setText(address);
			shop.setWz(address);
			shop.setJd(jd);
			shop.setWd(wd);
			break;
		case 7: // 店铺图片
			// Padding is added only once photos start coming back.
			imageGrid.setPadding(10, 10, 10, 10);
			ArrayList<String> shopPic = data.getStringArrayListExtra("pic_list");
			if (null != shopPic && !shopPic.isEmpty()) {
				if (null == shop.getTp()) {
					shop.setTp(shopPic);
				} else {
					shop.getTp().addAll(shopPic);
				}
				imageAdapter.setData(shop.getTp());
			}
			// Updates the label to the list's total size, for example "3张".
			imageCountView.setText(shop.getTp().size() + "张");
			break;
		case 8: // 营业执照
			licenseGrid.setPadding(10, 10, 10, 10);
			ArrayList<String> licensePic = data.getStringArrayListExtra("pic_list");
			if (null != licensePic && !licensePic.isEmpty()) {
				if (null == shop.getDzxx()) {
					shop.setDzxx(licensePic);
				} else {
					shop.getDzxx().addAll(licensePic);
				}
				licenseAdapter.setData(shop.getDzxx());
			}
			break;
		}
	}

	/*
	 * 提交 
	 */
	public void submit() {
		if (uploading) {
			return;
		}
		// 检查数据
		if (shop == null) {
			ToastUtil.show(this, getResources().getString(R.string.dataNotEmpty));
			return;
		}
		if (ToastUtil.isEmpty(shop.getMc())) {
			ToastUtil.show(this, getResources().getString(R.string.nameNotEmpty));
			return;
		}
		if (ToastUtil.isEmpty(shop.getWz())) {
			ToastUtil.show(this, getResources().getString(R.string.shopPosition));
			return;
		}
		// Accepts 11 digits, or 7–8 digits with an optional 3–4 digit area code and hyphen, and an
		// optional hyphen plus 1–4 digit extension. For example, "010-12345678" matches through
		// the area-code branch.
		String PHONE = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)"; // 电话正则！
		// Pattern.matches needs the whole phone string to match; a missing phone number fails the
		// check.
		if (shop.getDh() == null || !Pattern.matches(PHONE, shop.getDh())) {
			ToastUtil.show(this, getResources().getString(R.string.phoneNum));
			return;
		}
		if (ToastUtil.isEmpty(shop.getYysj())) {
			ToastUtil.show(this, getResources().getString(R.string.shopTime));
			return;
		}
		// Exactly three licence images are required; case 8 in ShopClickListener stops the count
		// from going above three.
		if (shop.getDzxx() == null || shop.getDzxx().size() != 3) {
			ToastUtil.show(this, getResources().getString(R.string.uploadInfo));
			return;
		}
		if (shop.getTp() == null || shop.getTp().isEmpty()) {
			ToastUtil.show(this, getResources().getString(R.string.leastOneImg));
			return;
		}
		
		// 显示进度条
		progressDialog = new LoadingDialog2(this, getResources().getString(R.string.onUping));
		// 置标识位
		uploading = true;

		// 开启线程上传单车店
		uploadThread = new BikeShopUploadThread(this);
		uploadThread.start();
	}

	/*
	 * 打开图片选择控件
	 */
	private void openPhotoPicker(int fullCount, int type) {
		Intent intent = new Intent(BuildBikeShopActivity.this, PhotoActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("surplus_count", fullCount);
		startActivityForResult(intent, 100);
	}

	/*
	 * 打开输入信息的Activity
	 */
	private void openInputPage(int type, int limitCount, String content, String title) {
		Intent intent = new Intent(this, InputActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("limitCount", limitCount);
		startActivityForResult(intent, 100);
	}

	/*
	 * 监听点击事件
	 */
	class ShopClickListener implements View.OnClickListener {
		/**
		 * Codes 3, 4, 7 and 8 equal the type values sent to the child activities and read back in
		 * handleResult.
		 */
		private int actionCode; // 动作标识：0关闭窗口，1提交

		public ShopClickListener(int actionCode) {
			this.actionCode = actionCode;
		}

		@Override
		public void onClick(View v) {
			switch (actionCode) {
			case 0: // 0关闭窗口
				if (hasUnsavedData()) {
					confirmExit();
				} else {
					finish();
				}
				break;
			case 1: // 1提交
				submit();
				break;
			case 3: // 3介绍
				String nr = introduceView.getText().toString();
				// The "无" placeholder is cleared so the input page opens empty instead of showing
				// it.
				if (!ToastUtil.isEmpty(nr) && nr.equals("无")) {
					nr = ""; // 清除无
				}
				openInputPage(3, 150, nr, "填写介绍");
				break;
			case 4: // 4选择位置
				Intent intent = new Intent(BuildBikeShopActivity.this, SelectPositionActivity.class);
				intent.putExtra("lookMap", 1); // 查看地图
				intent.putExtra("site", positionView.getText().toString());
				intent.putExtra("type", 4);
				intent.putExtra("title", "车店位置");
				startActivityForResult(intent, 100);
				break;
			case 7: // 添加店铺图片
				int count = (shop.getTp() == null) ? 0 : shop.getTp().size();
				// Asks for only the free slots, for example 4 photos leaves 2; at 6 a message is
				// shown instead.
				if (count < 6) {  // 未满六张时打开相册，否则提示
					openPhotoPicker(6 - count, 7); // 开启相册
				} else {
					ToastUtil.show(BuildBikeShopActivity.this, "图片最多六张，请删除后再添加");
				}
				break;
			case 8: // 添加营业执照
				// The licence limit is 3, so with 1 licence photo the picker is allowed 2 more.
				count = (shop.getDzxx() == null) ? 0 : shop.getDzxx().size();
				if (count < 3) {
					openPhotoPicker(3 - count, 8); // 开启相册
				} else {
					ToastUtil.show(BuildBikeShopActivity.this, "图片上传最多三张");
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		// 停止位置查询
		if (locationHelper != null) {
			// Stopped on every onStop, and not restarted anywhere in this class.
			locationHelper.stop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 停止位置查询
		if (locationHelper != null) {
			locationHelper.stop();
			locationHelper = null;
		}

		// 停止图片上传
		try {
			if (uploadThread != null && uploadThread.isAlive()) {
				uploadThread.interrupt();
			}
		} catch (Exception e) {
		} finally {
			// The field is cleared in finally so it is dropped even if interrupt() throws.
			uploadThread = null;
		}

		super.onDestroy();
	}

}
