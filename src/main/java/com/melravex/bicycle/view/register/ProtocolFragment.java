/*
 * Shows a web page under a title, both taken from the "title" and "url" arguments, with zooming
 * and overview layout enabled; the back button closes the fragment with a slide-out animation.
 */
package com.melravex.bicycle.view.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;

public class ProtocolFragment extends BaseFragment {

	private TextView backButton;
	private WebView webView;
	private TextView titleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_reg_protocol, container, false);
	}

	@Override
	public void onLoad() {
		bindViews(getView());
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeFragment(ProtocolFragment.this, null, R.anim.slide_out_right);
			}
		});

	}

	/**
	 * Arguments must be set before onLoad, because getArguments() is read here without a null
	 * check.
	 */
	private void bindViews(View rootView) {
		backButton = (TextView) rootView.findViewById(R.id.pro_back);
		webView = (WebView) rootView.findViewById(R.id.pro_web);
		titleView = (TextView) rootView.findViewById(R.id.tv_pro_title);

		String title = getArguments().getString("title");
		String url = getArguments().getString("url");
		webView.getSettings().setDefaultFontSize(getArguments().getInt("url", 40));
		webView.getSettings().setSupportZoom(true);// 设置支持缩放功能
		webView.getSettings().setBuiltInZoomControls(true);
		// A wide viewport together with overview mode makes the page zoom out to fit the screen
		// width.
		webView.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
		webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		titleView.setText(title);
		webView.loadUrl(url);
	}
}
