package com.melravex.bicycle.view.custom;

import android.widget.TextView;

import com.melravex.bicycle.R;

/**
 * Marks a text as important: the view that will show it takes the highlight colour.
 */
public class TextHighlighter {

    /** Sets the highlight colour on the view and returns the text for it to show. */
    public static String highlight(TextView view, String text) {
        view.setTextColor(view.getResources().getColor(R.color.cv_highlight));
        return text;
    }
}
