/*
 * Converts between printable ASCII and its full-width Unicode forms, and colors the two square
 * markers in a fixed two-line label.
 */
package com.melravex.bicycle.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class HtmlUtils {


    // 65248 is the offset between ASCII characters and their full-width forms
    public static String toFullWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > ' ' && c[i] < '\177') {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    public static String toHalfWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uff00' && c[i] < '\uff5f') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        String returnString = new String(c);
        return returnString;
    }

    public static void applyColoredText(TextView tv) {

        SpannableStringBuilder ssb = new SpannableStringBuilder("■月里程\n■月均速");

        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(0, 237, 255));
        // Offsets 0 and 5 are the two square markers, and the newline sits at offset 4.
        ssb.setSpan(fcs, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fcs = new ForegroundColorSpan(Color.rgb(0, 255, 15));
        ssb.setSpan(fcs, 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);

    }
}
