package com.melravex.bicycle.view.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A label in large bold type, used for the numbered pass-point markers on the route map.
 */
public class BigTextView extends TextView {

    public BigTextView(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
