/*
 * Plays back a list of track points by moving a thumb view across a progress bar, one point per
 * tick. A Handler drives the player: message 1 advances one point and schedules the next tick, and
 * message 2 measures the available width once layout is done. Dragging on the time text moves the
 * thumb by pixels and maps the offset back to a point index. Every index change updates the date
 * and time text and the progress bar, and calls the abstract onIndexChanged, so subclasses can
 * follow playback.
 */
package com.melravex.bicycle.view.map.trace;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.util.DateUtils;

import java.util.ArrayList;

/**
 * 轨迹回放控制器
 */
@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public abstract class TracePlayer {
	/**
	 * 日期文字
	 */
	private TextView dateText;
	/**
	 * 时间文字
	 */
	private TextView timeText;
	/**
	 * 进度
	 */
	private ProgressBar progressBar;
	/**
	 * 播放按钮
	 */
	private View playButton;
	/**
	 * 进度滑块
	 */
	private View progressThumb;

	/**
	 * 播放间隔
	 */
	private int playIntervalMs = 1000;

	/**
	 * 当前播放的轨迹点列表
	 */
	private ArrayList<DevLoc> points;
	/**
	 * 当前播放到的位置
	 */
	private int currentIndex;
	/**
	 * 当前进度滑块左边距
	 */
	private int leftOffset;
	/**
	 * 进度滑块滑动到终点的最大左间距
	 */
	private int maxLeft;
	/**
	 * 每个步骤的宽度
	 */
	private float stepWidth;

	/**
	 * 播放状态
	 */
	private boolean playing;

	/**
	 * 事件处理
	 */
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:// 播放步骤
					// Each tick moves one point on from the current one, and reaching the last
					// point pauses playback instead of wrapping around.
					int index = currentIndex + 1;
					if (index < points.size()) {
						// The thumb's x is index times stepWidth; with stepWidth 100, point 3 sits
						// at 300 px.
						leftOffset = (int) (index * stepWidth);
						progressThumb.setLeft(leftOffset);
						updatePosition(index);// 更新当前位置
						// Playback continues by re-posting message 1 every playIntervalMs (1000 ms
						// by default), and pause stops it by removing that message.
						handler.sendEmptyMessageDelayed(1, playIntervalMs);
					} else {
						pause();
					}
					break;
				case 2:
					// maxLeft is the bar width minus the date text width, so the thumb's right
					// edge stops at the bar's end.
					maxLeft = progressBar.getWidth() - dateText.getWidth();
					updateDisplay();
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	public TracePlayer(View root) {
		InitView(root);

		// 延迟发送消息，以获取正确的控件宽度
		handler.sendEmptyMessageDelayed(2, 350);

		bindEvents();
		// Runs before message 2 arrives, while maxLeft is still 0. The later updateDisplay call
		// recomputes stepWidth once widths are known.
		updateDisplay();
	}

	private void InitView(View root) {
		// 日期显示
		dateText = (TextView) root.findViewById(R.id.tv_trace_date);
		// 时间
		timeText = (TextView) root.findViewById(R.id.tv_trace_time);
		// 进度
		progressBar = (ProgressBar) root.findViewById(R.id.pb_trace_progress);
		// 播放按钮
		playButton = root.findViewById(R.id.iv_trace_play);
		// 拖动进度
		progressThumb = root.findViewById(R.id.rl_trace_proBtn);
	}

	/**
	 * 绑定事件
	 */
	private void bindEvents() {
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Play is ignored until there are points and a positive stepWidth, so it does
				// nothing before the width is measured.
				if (points == null || points.isEmpty() || stepWidth <= 0) {
					return;
				}
				if (playing) {
					pause();
					onPlayingChanged(false);
				} else {
					play();
					onPlayingChanged(true);
				}
			}
		});

		timeText.setOnTouchListener(new View.OnTouchListener() {
			private float touchX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchX = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					float delta = event.getX() - touchX;
					// Before steps are known, a 10 px threshold filters out jitter. After that, a
					// drag must exceed one step before the thumb moves.
					float min = stepWidth > 0 ? stepWidth : 10;
					if (Math.abs(delta) > min) {
						// touchX is set only on ACTION_DOWN, so delta is measured from where the
						// finger first landed.
						leftOffset += delta;
						leftOffset = leftOffset <= 0 ? 0 : leftOffset;
						leftOffset = leftOffset > maxLeft ? maxLeft : leftOffset;
						progressThumb.setLeft(leftOffset);
						if (stepWidth > 0) {
							// The index is found by dividing the offset by the step width. With
							// stepWidth 100, an offset of 250 gives index 2.
							updatePosition((int) (leftOffset / stepWidth));
						}
					}
					break;
				}
				// Returning true consumes the events, so ACTION_MOVE events keep arriving after
				// ACTION_DOWN.
				return true;
			}
		});
	}

	/**
	 * 更新显示
	 */
	private void updateDisplay() {
		resetProgress();
		String time = "08:00";
		String date = "12/12";
		if (points != null && !points.isEmpty()) {
			// The points span maxLeft in n-1 gaps. With maxLeft 300 and 4 points, stepWidth is
			// 100.
			stepWidth = maxLeft / (points.size() * 1f - 1f);
			time = DateUtils.formatMillisWith(points.get(0).getTime(), "HH:mm");
			date = DateUtils.formatMillisWith(points.get(0).getTime(), "MM/dd");
			// The progress maximum is the last index, so progress equals currentIndex directly.
			progressBar.setMax(points.size() - 1);
		}
		dateText.setText(date);
		timeText.setText(time);
	}

	/**
	 * 重置播放位置到第一个
	 */
	private void resetProgress() {
		currentIndex = 0;
		leftOffset = 0;
		progressBar.setProgress(currentIndex);
		progressThumb.setLeft(leftOffset);
	}

	/**
	 * 更新当前播放位置
	 * 
	 * @param index
	 *            要更新到的位置
	 */
	private void updatePosition(int index) {
		try {
			// Skipping an unchanged index avoids calling onIndexChanged repeatedly during a drag
			// within one step.
			if (currentIndex == index) {
				return;
			}
			// Clamps indices past the end to the last point, while negative values are not clamped
			// here.
			currentIndex = index > points.size() - 1 ? points.size() - 1 : index;
			dateText.setText(DateUtils.formatMillisWith(points.get(currentIndex).getTime(), "MM/dd"));
			timeText.setText(DateUtils.formatMillisWith(points.get(currentIndex).getTime(), "HH:mm"));
			onIndexChanged(currentIndex);
			progressBar.setProgress(currentIndex);
		} catch (Exception e) {
		}
	}

	/**
	 * 设置要播放的轨迹点
	 * 
	 * @param points
	 *            轨迹点列表
	 */
	public void setPoints(ArrayList<DevLoc> points) {
		// The list is stored by reference, so release clearing it also empties the caller's list.
		this.points = points;
		pause();
		updateDisplay();
	}

	/**
	 * 播放
	 */
	public void play() {
		playing = true;
		playButton.setSelected(true);
		handler.sendEmptyMessageDelayed(1, playIntervalMs);
	}

	/**
	 * 暂停
	 */
	public void pause() {
		playing = false;
		playButton.setSelected(false);
		// Removing pending message 1 is what actually stops the tick loop; setting the flag alone
		// would not.
		handler.removeMessages(1);
	}

	/**
	 * 当前状态
	 * 
	 * @return true已开始播放；false暂停了
	 */
	public boolean isPlaying() {
		return playing;
	}

	/**
	 * 回收资源
	 */
	public void release() {
		if (points != null) {
			points.clear();
		}
		if (handler != null) {
			handler.removeMessages(1);
			// The handler is dropped after its pending ticks are removed, and nothing here creates
			// it again.
			handler = null;
		}
	}

	/**
	 * 轨迹播放位置发生变化
	 */
	public abstract void onIndexChanged(int index);

	/**
	 * 运行状态发生变化
	 * 
	 */
	public abstract void onPlayingChanged(boolean playing);

}
