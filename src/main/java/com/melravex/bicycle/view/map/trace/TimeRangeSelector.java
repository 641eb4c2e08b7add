/*
 * A two-handle time-range slider over a list of DevLoc points. bindViews finds the start label,
 * end label and progress bar inside the given view, then touch listeners drag the labels along a
 * track. setLocations must follow bindViews: it resets both handles and derives the pixel width of
 * one data point. Each drag converts a handle's offset into a data index, shows that point's HH:mm
 * time on the label, and calls the subclass's onRangeChanged only when the index actually changes.
 */
package com.melravex.bicycle.view.map.trace;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.util.DateUtils;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public abstract class TimeRangeSelector {

	public static final String TAG = "a";
	private float startOffset; // 起始移动距离
	private float endOffset; // 终止移动距离
	private float maxEndOffset;// 最大移动距离
	private float trackWidth; // 轨道长度
	private float stepWidth; // 一个时间点所占的宽度

	private ArrayList<DevLoc> locations; // 原始数据

	private float downX; // 点击点
	private View progressView; // 进度条
	private TextView startLabel; // 起始时刻
	private TextView endLabel; // 结束时刻
	private int startIndex; // 起始时间对应数据下标
	private int endIndex; // 结束时间对应数据下标
	
	public TimeRangeSelector() {
	}

	public void bindViews(View progress) {
		startLabel = (TextView) progress.findViewById(R.id.tv_selectPrg_start);
		endLabel = (TextView) progress.findViewById(R.id.tv_selectPrg_end);
		progressView = progress.findViewById(R.id.v_selectPrg_progress);
		// The end label's starting left edge is also its rightmost limit. The track is that
		// distance minus the start label's width. This reads getLeft and getWidth, so it must run
		// after the views have been laid out.
		maxEndOffset = endOffset = endLabel.getLeft();
		trackWidth = endOffset - startLabel.getWidth();
		initTouchListeners();
	}

	private void initTouchListeners() {
		startLabel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = e.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					float offset = e.getX() - downX; // 点击处偏移量
					// A move counts only when it exceeds one step, or 10 px before any data is
					// set.
					float gap = stepWidth > 0 ? stepWidth : 10;
					if (Math.abs(offset) > gap) {
						startOffset += offset;
						startOffset = startOffset < 0 ? 0 : startOffset;
						// Clamps the start handle so its right edge never passes the end handle's
						// left edge.
						startOffset = startOffset + startLabel.getWidth() > endOffset ? endOffset - startLabel.getWidth() : startOffset;
						v.setX(startOffset);
						progressView.setLeft((int) (startOffset + startLabel.getWidth()));
						if (stepWidth > 0) {
							onHandleMoved(0);
						}
					}
					break;
				}
				return true;
			}
		});

		endLabel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = e.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					float offset = e.getX() - downX; // 点击处偏移量
					float gap = stepWidth > 0 ? stepWidth : 10;
					if (Math.abs(offset) > gap) {
						endOffset += offset;
						endOffset = endOffset > maxEndOffset ? maxEndOffset : endOffset;
						// Clamps the end handle so it stays at or left of its starting position
						// and never overlaps the start handle's right edge.
						endOffset = endOffset < startOffset + startLabel.getWidth() ? startOffset + startLabel.getWidth() : endOffset;
						v.setX(endOffset);
						progressView.setRight((int) endOffset);
						if (stepWidth > 0) {
							onHandleMoved(1);
						}
					}
					break;
				}
				return true;
			}
		});
	}

	public void setLocations(ArrayList<DevLoc> locations) {
		this.locations = locations;
		updateTimeLabels();
	}

	private void updateTimeLabels() {
		String tvStart = "0:0", tvEnd = "0:0";
		stepWidth = 0;
		startIndex = endIndex = 0;
		startOffset = 0;
		endOffset = maxEndOffset;
		startLabel.setX(startOffset);
		endLabel.setX(endOffset);
		progressView.setLeft((int) (startOffset + startLabel.getWidth()));
		progressView.setRight((int) endOffset);
		if (locations != null && !locations.isEmpty()) {
			// Spreads the points evenly across the track. For example, a 400 px track with 5
			// points gives 100 px per step, so point i sits at offset i*100.
			stepWidth = trackWidth / (locations.size() * 1f - 1); // 数据点个数
			endIndex = locations.size() - 1;
			tvStart = DateUtils.formatMillis(locations.get(0).getTime(), "HH:mm");
			tvEnd = DateUtils.formatMillis(locations.get(locations.size() - 1).getTime(), "HH:mm");
		}
		startLabel.setText(tvStart);
		endLabel.setText(tvEnd);
	}

	private void onHandleMoved(int index) {
		switch (index) {
		case 0:
			// Truncates the offset to a point index. For example, offset 250 with 100 px steps
			// gives index 2.
			int tempStartIdx = (int) (startOffset / stepWidth);
			if (tempStartIdx == startIndex) { // 数据点未改变不执行绘图操作
				return;
			}
			startIndex = tempStartIdx;
			startLabel.setText(DateUtils.formatMillis(locations.get(startIndex).getTime(), "HH:mm"));
			// The first argument is 0 for the start handle and 1 for the end handle.
			onRangeChanged(index, startIndex);
			break;

		case 1:
			// Subtracts the start label's width to match how trackWidth was derived. At
			// maxEndOffset this yields trackWidth/stepWidth, which is the last index.
			int tempEndIdx = (int) ((endOffset - startLabel.getWidth()) / stepWidth);
			if (tempEndIdx == endIndex) { // 数据点未改变不执行绘图操作
				return;
			}
			endIndex = tempEndIdx;
			endLabel.setText(DateUtils.formatMillis(locations.get(endIndex).getTime(), "HH:mm"));
			onRangeChanged(index, endIndex);
			break;
		}
	}
	
	public int getStartIndex(){
		return startIndex;
	}
	
	public int getEndIndex(){
		return endIndex;
	}
	
	/**
	 * This requires setLocations to have been called with a non-empty list.
	 */
	public long getStartTime(){
		return locations.get(startIndex).getTime();
	}
	
	public long getEndTime(){
		return locations.get(endIndex).getTime();
	}


	/** 用户选择时间范围发生变化 */
	public abstract void onRangeChanged(int state, int index);
}
