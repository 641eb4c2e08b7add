package com.melravex.bicycle.view.person.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.melravex.bicycle.MainActivity;

/**
 * 二维码契约类
 */
public interface QrCodeContract {
	/** 二维码P-V接口 */
	public interface View2 {


		/** 请求标签 */
		public String getRequestTag();

		/** 主界面 */
		public MainActivity getMainActivity();

		/** 提示用户 */
		public void showToast(String message);

		/**
		 * 显示二维码图片
		 * 
		 * @param bitmap
		 *            二维码图片
		 * @param size
		 *            显示尺寸，宽、高一致
		 */
		public void showQrCode(Bitmap bitmap, int size);

		/**
		 * 显示设备信息
		 * 
		 * @param name
		 *            设备别名
		 * @param imei
		 *            设备ID
		 */
		public void showDeviceInfo(String name, String imei);

		/** 显示用户头像 */
		public void showHeadPhoto(String url);

		/** 显示默认头像 */
		public void showDefaultHead();

		/** 关闭当前界面 */
		public void closeView();
	}

	/** 数据源接口 */
	public interface BitmapSource {
		/**
		 * 二维码图片
		 * 
		 * @param qrSize
		 *            尺寸
		 * @param content
		 *            二维码内容
		 */
		public Bitmap createQrBitmap(int qrSize, String content);

		/**
		 * 将二维码界面绘制成图片
		 * 
		 * @param contentView
		 *            要保存的容器视图
		 * @return 生成的图片
		 */
		public Bitmap captureView(View contentView);

		/** 获取显示窗口尺寸 */
		public DisplayMetrics getDisplayMetrics(Context context);
	}
	
	/** 契约-P接口 */
	public interface Presenter {
		/** 加载参数 */
		public void loadArguments(Bundle bundle);

		/** 保存视图 */
		public void saveQrCode(View contentView);
		
		/** 查询结果回调 */
		public void onQueryResult(String url,String result);
	}
}
