/*
 * GridView that measures to the full height of all its rows so it can sit inside a scrolling
 * parent. Tapping an item opens SkimImagesActivity at that index with the paths passed through
 * setContent. When an OnTouchBlankListener is set, an ACTION_UP that lands on no item goes to that
 * listener instead of the grid's default handling.
 */
package com.melravex.bicycle.view.customView;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melravex.bicycle.view.SkimImagesActivity;

import java.util.ArrayList;

public class MyGridView extends GridView implements AdapterView.OnItemClickListener{
	 private Context context;
	 private ArrayList<String> imagePaths;
	 
	    public MyGridView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;
	    	// A fully transparent selector hides the press highlight on items.
	    	setSelector(new ColorDrawable(0));
	        setOnItemClickListener(this);
	    }
	    /**
		 * 设置加载内容
		 * 
		 * @param strings
		 */
		public void setContent(ArrayList<String> strings) {
			// A null argument keeps the previous list. Until a non-null list is given, item taps
			// do nothing.
			if (strings != null) {
				imagePaths = strings;
			}
		}
	    @Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The mode occupies the top two bits of a measure spec, so MAX_VALUE >> 2 is the
			// largest size it can carry. AT_MOST with that size lets the grid report the height of
			// every row.
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (imagePaths != null) {
				Intent intent = new Intent(context, SkimImagesActivity.class);
				// These extra keys are the ones SkimImagesActivity reads in setupViewPager.
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("pathList", imagePaths);
				context.startActivity(intent);
			}
		}

 /* 判断是否点到空白位置time */
    public interface OnTouchBlankListener {
        /**
         * @param event
         * @return true 如果消耗了该事件
         */
        boolean onTouchBlank(MotionEvent event);
    }

    private OnTouchBlankListener blankTouchListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /* 如果设置了监听器，则接管touch事件 */
        if (blankTouchListener != null) {
            /* 只响应enable和clickable或longClickable的情况下的touch事件 */
            if (!isEnabled()) {
                // When a listener is set and the grid is disabled, the touch is consumed if the
                // grid is clickable or long-clickable. It reaches neither the listener nor the
                // superclass.
                return isClickable() || isLongClickable();
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    // Only an up event outside every item goes to the listener, and the listener's
                    // return value becomes the result. Every other event falls through to the
                    // superclass.
                    if (pointToPosition((int) event.getX(), (int) event.getY()) == AbsListView.INVALID_POSITION)
                        return blankTouchListener.onTouchBlank(event);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankListener l) {
        // Passing null removes the listener and restores default touch handling.
        blankTouchListener = l;
    }
    /* 判断是否点到空白位置end */
}
