package com.melravex.bicycle.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The block of the recharge page that holds the device's arrears details, laid out in the page's
 * layout.
 */
public class CustomOweInfoView extends LinearLayout {

    public CustomOweInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
