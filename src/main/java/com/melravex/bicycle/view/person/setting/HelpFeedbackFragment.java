/*
 * Shows the help and feedback page: a QR code image, an underlined phone number and entries that
 * lead to the problem guide, the dialer, an online service chat or the feedback form. Taps go
 * through one onClick that switches on the view id, and a long press on the QR code offers to save
 * it through a dialog.
 */
package com.melravex.bicycle.view.person.setting;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.PageNavigator;
import com.melravex.bicycle.view.chat.fragment.ChatFragment;
import com.melravex.bicycle.view.custom.dialog.SaveQrDialog;

public class HelpFeedbackFragment extends BaseFragment implements OnClickListener, OnLongClickListener {
    private ImageView qrCodeView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_help_and_feedback, container, false);
    }

    @Override
    public void onLoad() {
        initViews(getView());
        setClickListeners(getView());
    }

    private void initViews(View view) {
        qrCodeView = (ImageView) view.findViewById(R.id.iv_qr_code);
        TextView phoneView = (TextView) view.findViewById(R.id.tv_phone_num);
        // setFlags replaces all of the paint's flags with the underline flag, so anti-aliasing has
        // to be turned on again on the next line.
        phoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneView.getPaint().setAntiAlias(true);
        phoneView.setText(R.string.phone_num);
    }

    private void setClickListeners(View view) {
        // A missing view makes findViewById return null; the exception skips the remaining ids and
        // the QR long-click listener and is only logged.
        try {
            int[] ids = new int[] {
                    R.id.setting_back, R.id.tv_my_problem, R.id.rl_phone, R.id.tv_feedback,
                    R.id.tv_service_online
            };
            for (int id : ids) {
                view.findViewById(id).setOnClickListener(this);
            }
            qrCodeView.setOnLongClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showSaveQrDialog() {
        // On confirm the dialog saves the image currently shown in qrCodeView.
        new SaveQrDialog(getActivity(), "保存二维码图片") {
            @Override
            public void onConfirm(Object backData) {
                ImageLoader.saveImage(HelpFeedbackFragment.this.getActivity(), qrCodeView);
            }
        };
    }
    
    @Override
    public boolean onLongClick(View v) {
        showSaveQrDialog();
        // Returns false, reporting the long press as not consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        // One Bundle serves the back and online-service cases; the other cases ignore it.
        Bundle args = new Bundle();
        switch (v.getId()) {
            case R.id.setting_back:
                args.putInt("refresh", 1);
                finishFragment(HelpFeedbackFragment.this, args, R.anim.slide_out_right);
                break;
            case R.id.tv_my_problem:
                PageNavigator.openProblemGuide(mainActivity, getString(R.string.common_problem));
                break;
            case R.id.rl_phone:
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                break;
            case R.id.tv_service_online:
                // The chat target is a fixed service id with chatType 1, not something the user
                // picks.
                args.putString("userId", "android_service");
                args.putInt("chatType", 1);
                mainActivity.openFragment(ChatFragment.class.getName(), args, true,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.tv_feedback:
                // The feedback form gets no arguments, so it starts on its default category.
                startFragment(FeedbackFragment.class.getName(), null, true,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }
}
