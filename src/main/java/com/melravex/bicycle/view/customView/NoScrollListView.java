/*
 * ListView that measures with an AT_MOST height of MAX_VALUE >> 2 instead of the parent's limit.
 * It therefore lays out at the height of all its rows, so it can sit inside a scrolling container.
 */
package com.melravex.bicycle.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {

	public NoScrollListView(Context context) {
		super(context);
	}
	/*
	 * 分别是xml文件或者layout文件中，该控件的属性
	 * */
	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/* onMeasure的作用顾名思义，就是用来获取和设置控件大小。*/
	/**
	 * 1.保存控件宽度、高度。
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		/* 根据参数获得 ListView 的 完整尺寸 */
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
