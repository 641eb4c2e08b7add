/*
 * A fragment built like the app's sharing pages, so that ShareImageFragment's share flow can run
 * in tests. It lays out a 300×200 white panel with one line of text, plus a 40×40 button carrying
 * R.id.iv_map_share, and reports that id to the base class. When sharing, the base class gets a
 * picture path from createShareImage, which captures only the panel and not the button.
 */
package com.melravex.bicycle.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.base.ShareImageFragment;

/**
 * A detail page as the app's sharing screens (trace, route, live detail) are built: a picture
 * of the page and a share button (the trace page's iv_map_share). Sharing captures the page.
 */
public class SharedPicturePage extends ShareImageFragment {
    /**
     * Set in onCreateView, so createShareImage needs the view created first.
     */
    private LinearLayout content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        content = new LinearLayout(getActivity());
        content.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(getActivity());
        title.setText("今日骑行 12.5 km");
        // Fixed sizes give the capture something to draw; the share tests check that the image
        // file isn't empty.
        content.addView(title, 300, 200);
        root.addView(content, new FrameLayout.LayoutParams(300, 200));
        ImageView share = new ImageView(getActivity());
        share.setId(R.id.iv_map_share);
        root.addView(share, new FrameLayout.LayoutParams(40, 40));
        return root;
    }

    @Override
    public String createShareImage() {
        return ImageLoader.captureView(content);
    }

    @Override
    public int getShareButtonId() {
        return R.id.iv_map_share;
    }

    @Override
    public int getDeleteButtonId() {
        // No view in this layout has iv_delete.
        return R.id.iv_delete;
    }
}
