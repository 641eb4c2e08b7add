/*
 * Turns a list of strings into one SpannableStringBuilder in which each string is its own
 * clickable span, tagged with its index and a mode. Clicks go to the listener fields, which each
 * build call overwrites, so spans in text built earlier report to the listeners set most recently.
 * On a click, a span calls the segment listener and then the pair listener, whichever of them are
 * non-null. The mode and the index also decide each span's color.
 */
package com.melravex.bicycle.model.span;

import android.text.SpannableStringBuilder;

/**
 * ClickableTextBuilder
 * <p/>
 * 操作TextView中字符串可点击的类
 */
public class ClickableTextBuilder {
    private PairClickListener pairListener;
    private SegmentClickListener segmentListener;

    /**
     * TextView可点击,点击事件
     */
    private class SegmentSpan extends android.text.style.ClickableSpan implements android.view.View.OnClickListener {
        private int groupIndex;
        private int itemIndex;
        private int mode;

        /**
         * Used by the pair variant, where groupIndex is then -1.
         */
        public SegmentSpan(int itemIndex2, int mode2) {
            this(-1, itemIndex2, mode2);
        }

        public SegmentSpan(int groupIndex2, int itemIndex2, int mode2) {
            groupIndex = groupIndex2;
            itemIndex = itemIndex2;
            mode = mode2;
        }

        public void onClick(android.view.View view) {
            if (segmentListener != null) {
                segmentListener.onSegmentClick(groupIndex, itemIndex, mode);
            }
            if (pairListener != null) {
                pairListener.onPairClick(itemIndex, mode);
            }
        }

        public void updateDrawState(android.text.TextPaint ds) {
            // Cyan for mode 1 index 0 and for mode 2 indexes 0 and 2, and white otherwise, e.g.
            // for mode 2 index 1. Underline is always turned off.
            if ((mode != 1 || itemIndex != 0)
                    && (mode != 2 || itemIndex != 0)
                    && (mode != 2 || itemIndex != 2)) {
                ds.setColor(android.graphics.Color.WHITE);
            } else {
                ds.setColor(android.graphics.Color.rgb(0, 255, 247));
            }
            ds.setUnderlineText(false);
        }
    }

    /**
     * TextView可点击,点击事件监听器接口
     */
    public interface SegmentClickListener {
        void onSegmentClick(int groupIndex, int itemIndex, int mode);
    }

    /**
     * 根据传入的字符串，构建相对应的可点击的SpannableStringBuilder TextView显示模式
     */
    public SpannableStringBuilder buildSegmentedText(java.util.ArrayList<String> stringResults, int textViewStyle, int groupIndex, SegmentClickListener listener) {
        segmentListener = listener;
        String result = "";
        SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder();
        int spanPos = 0;
        for (int i = 0; i < stringResults.size(); i++) {

            // Style 1 marks the first string as a label by adding a colon.
            if (textViewStyle == 1 && i == 0) {
                result = stringResults.get(i) + ":";
            } else {
                result = stringResults.get(i);
            }

            // spanPos is the running end of the text, so each span covers exactly the string just
            // appended; e.g. ["Tom", "hi"] in style 1 gives "Tom:" at 0–4 and "hi" at 4–6.
            spanPos += result.length();
            spanStrBuilder.append(result);
            spanStrBuilder.setSpan(new SegmentSpan(groupIndex, i, textViewStyle), spanPos - result.length(), spanPos,
                    0);

        }
        return spanStrBuilder;
    }

    /**
     * 根据传入的字符串，构建相对应的可点击的SpannableStringBuilder TextView显示模式
     */
    public SpannableStringBuilder buildSegmentedText(java.util.ArrayList<String> stringResults, int textViewStyle, PairClickListener listener, int textViewStyle2) {
        pairListener = listener;
        SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder();
        String result = "";
        int spanPos = 0;
        // Only style 1 with indexes 0–1 and style 2 with indexes 0–3 assign result. Any other
        // index or style appends the previous value again (empty at first), with its own span.
        for (int i = 0; i < stringResults.size(); i++) {
            if (textViewStyle2 == 1 && i == 0) {
                result = stringResults.get(i) + ":";
            }
            if (textViewStyle2 == 1 && i == 1) {
                result = stringResults.get(i);
            }
            if (textViewStyle2 == 2 && i == 0) {
                result = stringResults.get(i);
            }
            if (textViewStyle2 == 2 && i == 1) {
                result = stringResults.get(i);
            }
            if (textViewStyle2 == 2 && i == 2) {
                result = stringResults.get(i);
            }
            if (textViewStyle2 == 2 && i == 3) {
                result = stringResults.get(i);
            }
            spanPos += result.length();
            spanStrBuilder.append(result);
            spanStrBuilder.setSpan(new SegmentSpan(i, textViewStyle2), spanPos - result.length(), spanPos, 0);
        }
        return spanStrBuilder;
    }

    /*
     * 使用span点击监听
     */
    public interface PairClickListener {
        void onPairClick(int itemIndex, int mode);
    }

}
