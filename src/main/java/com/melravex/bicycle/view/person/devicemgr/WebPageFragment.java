/*
 * Shows a titled web page in a WebView, taking the title and URL from the fragment arguments; both
 * the back view and the back key close it with the result 1.
 */
package com.melravex.bicycle.view.person.devicemgr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;

public class WebPageFragment extends BaseFragment {
    private TextView backView, titleView;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
                             Bundle arg2) {
        // Reuses the ft_reg_protocol layout for a title bar and a WebView.
        View view = arg0.inflate(R.layout.ft_reg_protocol,
                arg1, false);
        return view;
    }

    @Override
    public void onLoad() {
        View view = getView();
        bindViews(view);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeFragment(WebPageFragment.this, 1, R.anim.slide_out_right);
            }
        });
    }

    @Override
    public boolean isBackInterceptedFlag() {
        // Closes with the result 1 before deferring to the base class.
        closeFragment(this, 1, R.anim.slide_out_right);

        return super.isBackInterceptedFlag();
    }

    private void bindViews(View view) {
        backView = view.findViewById(R.id.pro_back);
        webView = view.findViewById(R.id.pro_web);
        titleView = view.findViewById(R.id.tv_pro_title);

        // Arguments are required here; DeviceManagerFragment supplies "title" and "url".
        String title = getArguments().getString("title");
        String url = getArguments().getString("url");

        webView.getSettings().setDefaultFontSize(getArguments().getInt("url", 40));
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport with overview mode scales the page to fit the screen width, and
        // SINGLE_COLUMN narrows text to the column.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        titleView.setText(title);
        webView.loadUrl(url);
    }
}
