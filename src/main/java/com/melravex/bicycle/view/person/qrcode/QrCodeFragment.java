/*
 * Shows a device's QR code screen and acts as the view half for QrCodePresenter. onLoad binds the
 * layout's widgets, wires the back and save buttons, then creates the presenter and hands it the
 * fragment arguments, which starts the device query through MainActivity. The reply comes back
 * through onTaskEvent, and the presenter then calls the show methods to fill in the code, the
 * device text and the avatar.
 */
package com.melravex.bicycle.view.person.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.custom.CircleImageView;

/**
 * 设备二维码界面
 */
public class QrCodeFragment extends BaseFragment implements QrCodeContract.View2 {

	/** 返回 */
	private View backButton;
	/** 保存图片 */
	private View saveButton;
	/** 容器 */
	private View qrContainer;
	/** 头像 */
	private CircleImageView headPhoto;
	/** 二维码图片 */
	private ImageView qrImage;
	/** 设备名称 */
	private TextView nameText;
	/** 设备id */
	private TextView imeiText;

	/** P层 */
	private QrCodePresenter presenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_devcode, container, false);
	}

	@Override
	public void onLoad() {
		// Any exception while binding or starting the presenter, such as a missing argument
		// bundle, is reported through CrashReporter instead of propagating.
		try {
			// Widgets must be bound first, because the listeners and the presenter both use them.
			bindViews(getView());
			initPresenter();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	/** 绑定控件 */
	private void bindViews(View view) {
		backButton = view.findViewById(R.id.ivBack);
		saveButton = view.findViewById(R.id.savePhoto);
		headPhoto = (CircleImageView) view.findViewById(R.id.ivHeadPhoto);
		qrImage = (ImageView) view.findViewById(R.id.ivQRCode);
		nameText = (TextView) view.findViewById(R.id.devName);
		imeiText = (TextView) view.findViewById(R.id.devImei);
		qrContainer = view.findViewById(R.id.llQRCode_content);
	}

	private void initPresenter() {
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				closeView();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.saveQrCode(qrContainer);
			}
		});
		this.presenter = new QrCodePresenter(getActivity(), this);
		presenter.loadArguments(getArguments());
	}

	@Override
	public String getRequestTag() {
		// The presenter passes this tag into the TaskEntity it sends.
		return getTaskTag();
	}

	@Override
	public MainActivity getMainActivity() {
		return activity;
	}

	@Override
	public void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showQrCode(Bitmap bitmap, int qrLength) {
		// The image is resized to a square of qrLength pixels before the bitmap is set. The
		// container, which is what the save button captures, then becomes visible.
		ViewGroup.LayoutParams params = qrImage.getLayoutParams();
		params.width = qrLength;
		params.height = qrLength;
		qrImage.setLayoutParams(params);
		qrImage.setImageBitmap(bitmap);
		qrContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void showDeviceInfo(String name, String imei) {
		// The save button appears only once device info is shown, so saving is offered only after
		// a successful query.
		saveButton.setVisibility(View.VISIBLE);
		nameText.setText(name);
		imeiText.setText(imei);
	}



	@Override
	public void showHeadPhoto(String url) {
		ImageLoader.display(getActivity(), url, headPhoto);
	}

	@Override
	public void showDefaultHead() {
		headPhoto.setImageResource(R.drawable.ic_launcher);
	}

	@Override
	public void onTaskEvent(String url,TaskEntity task) throws Exception {
		// Every task reply is forwarded with its raw result, and the presenter does not filter by
		// url.
		presenter.onQueryResult(url,task.getResult());
	}

	@Override
	public void closeView() {
		closeFragment(this, null, R.anim.slide_out_right);
	}
}
