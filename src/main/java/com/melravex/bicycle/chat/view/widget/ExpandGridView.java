/*
 * A GridView that measures itself tall enough to show every row at once, instead of scrolling
 * inside its own bounds.
 */
package com.melravex.bicycle.chat.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandGridView extends GridView {

    public ExpandGridView(Context context, AttributeSet attrs) {
       super(context, attrs);
   }
  
    public ExpandGridView(Context context) {
       super(context);
   }
  
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       //重新计算高度
        int expandSpec = MeasureSpec.makeMeasureSpec(
                  Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        // Integer.MAX_VALUE >> 2 is 536870911, which fits in the size bits of a MeasureSpec; with
        // AT_MOST the grid takes its full content height.
        super .onMeasure(widthMeasureSpec, expandSpec);
   }

}
