/*
 * Reads the device passed under the "devInfo" argument, queries the server for it and turns the
 * reply text into a QR bitmap sized to the screen. It then has the view show the code, the device
 * name and IMEI, and the user's avatar. saveQrCode later captures the visible container into a
 * bitmap, writes it as a JPEG to external storage and closes the screen on success. Bitmaps and
 * the screen size come from the BitmapSourceImpl held in imageSource.
 */
package com.melravex.bicycle.view.person.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 二维码界面-P
 */
public class QrCodePresenter implements QrCodeContract.Presenter {

	/** 上下文 */
	private Context context;
	/** 二维码界面 */
	private QrCodeContract.View2 view;
	/** 当前设备信息 */
	private DeviceInfo device;
	/** 图片源 */
	private QrCodeContract.BitmapSource imageSource;

	public QrCodePresenter(Context context, QrCodeContract.View2 view) {
		this.context = context;
		this.view = view;
		this.imageSource = new BitmapSourceImpl();
	}

	@Override
	public void loadArguments(Bundle args) {
		// Without a device nothing is requested, so the screen stays empty.
		device = (DeviceInfo) args.getSerializable("devInfo");
		if (device == null) {
			return;
		}
		// For example, devId 42 queries SERVER_URL + "/app/dev/queryDeviceInfo/42.do".
		String url = AppConstants.SERVER_URL + "/app/dev/queryDeviceInfo/"
				+ device.getDevId() + ".do";

		TaskEntity task = new TaskEntity(url, view.getRequestTag(), null,"QRCodeStr");
		task.setHttpType(1);
		view.getMainActivity().loadWithDialog(task, "加载数据...");

	}

	@Override
	public void saveQrCode(View contentView) {
		Bitmap bitmap = imageSource.captureView(contentView);
		if (bitmap == null) {
			view.showToast("保存失败，请重试！");
			return;
		}

		// Saving needs mounted external storage. The file name comes from device, which is set
		// whenever the save button can have been shown.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			String savePath = saveBitmap(bitmap, device.getImei());
			if (!ToastUtil.isEmpty(savePath)) {
				view.showToast("二维码图片已保存到：" + savePath);
				view.closeView();
			} else {
				view.showToast("保存失败，请重试！");
			}
		} else {
			view.showToast("没有内存卡或外部存储，无法保存图片");
		}
		// The bitmap is recycled on every path once one was captured, so it must not be used after
		// this.
		bitmap.recycle();
	}

	/**
	 * 保存图片
	 * 
	 * @param bm
	 *            要保存的图片
	 * @param picName
	 *            保存的文件名称，不含后缀
	 * @return 成功则保存的目录 否则null
	 */
	private String saveBitmap(Bitmap bm, String picName) {
		// Files go to a QRCode folder at the storage root and are named after the IMEI, e.g.
		// "<imei>.jpg"; FileOutputStream overwrites an existing file with that name.
		File tmpDir = new File(Environment.getExternalStorageDirectory(),
				"QRCode");
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		picName = picName + ".jpg";
		File f = new File(tmpDir, picName);
		try {
			FileOutputStream out = new FileOutputStream(f);
			// The image is written as JPEG at quality 100. A write failure returns null, which
			// makes saveQrCode show the failure toast.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			CrashReporter.reportException(e);
			return null;
		}
		// A failure to add the file to MediaStore is only reported and does not fail the save.
		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					f.getAbsolutePath(), picName, null);
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		// 通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + tmpDir)));
		// The folder path, not the file path, is returned and shown in the toast.
		return tmpDir.getAbsolutePath();
	}

	/**
	 * 渲染二维码
	 * 
	 * @param status
	 *            二维码内容，即服务器返回的结果
	 */
	private void renderQrCode(String status) {
		// 构造二维码
		int qrSize = imageSource.getDisplayMetrics(context).widthPixels - 120;
		// The whole server reply becomes the QR content. The code is 120 px narrower than the
		// screen, e.g. 960 px on a display 1080 px wide.
		Bitmap bitmap = imageSource.createQrBitmap(qrSize, status);
		if (bitmap == null) {
			view.showToast(context.getResources().getString(R.string.loadError));
			return;
		}
		view.showQrCode(bitmap, qrSize);

		// 显示设备别名和id
		String name = "";
		// The name line is left blank when the device has no name, while the IMEI line is always
		// shown.
		if (!ToastUtil.isEmpty(device.getName())) {
			name = "设备名称:" + device.getName();
		}
		view.showDeviceInfo(name, "设备ID:" + device.getImei());
		String head = null;
		if (AccountManager.getInstance().getUserInfo() != null) {
			head = AccountManager.getInstance().getUserInfo().getHeadPhoto();
		}
		// A relative avatar path is joined onto SERVER_URL; with no user info or no path, the
		// default image is used.
		if (!ToastUtil.isEmpty(head)) {
			view.showHeadPhoto(AppConstants.SERVER_URL + head);
		} else {
			view.showDefaultHead();
		}
	}

	@Override
	public void onQueryResult(String url, String result) {
		// A reply that is empty or that ResultUtil.isSuccess rejects only shows the load-error
		// toast.
		if (!ToastUtil.isEmpty(result)
				&& ResultUtil.isSuccess(view.getMainActivity(), result, null)) {	
			renderQrCode(result);
		}else{
			view.showToast(context.getResources().getString(R.string.loadError));
		}
	}

}
