package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;

import com.melravex.bicycle.R;

/**
 * Asks for the pay channel and shows itself when made: WeChat gives type 1, Alipay type 2.
 */
public abstract class PayTypeDialog extends OptionsDialog {

    public PayTypeDialog(Activity activity) {
        super(activity, activity.getString(R.string.cv_pay_type_title));
        addOption(activity.getString(R.string.cv_pay_wechat));
        addOption(activity.getString(R.string.cv_pay_alipay));
        // The sheet is shown only after both options are added.
        show();
    }

    @Override
    void onOption(int index) {
        // The mapping rests on the order of addOption: index 0 is WeChat, giving 1. Any other
        // index gives 2.
        onPayTypeSelected(index == 0 ? 1 : 2);
    }

    /** type: 1 WeChat, 2 Alipay. */
    public abstract void onPayTypeSelected(int type);
}
