/*
 * Shows a month calendar in a ViewFlipper where the user picks a day and a time and sends them
 * back to MainActivity as a start or end time. Each month change builds a new MyGridView with a
 * fresh CalendarAdapter, swaps it into the flipper and clears the selection. Horizontal swipes and
 * the previous/next buttons drive the same two methods. The confirm button joins the chosen day
 * with the TimeSelector's time, rejects past times, and hands a CalendarSelection to
 * MainActivity.backWithResult.
 */
package com.melravex.bicycle.view.calendar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.customView.MyGridView;
import com.melravex.bicycle.view.custom.select.time.TimeSelector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarFragment extends BaseFragment implements
		View.OnClickListener {
	private GestureDetector gestureDetector = null;
	private CalendarAdapter calendarAdapter = null;
	private MainActivity mainActivity;
	private ViewFlipper viewFlipper = null;
	private MyGridView gridView = null;
	private TextView currentMonthView;// 当前显示的年月文本

	private TextView prevMonthView;

	private TextView nextMonthView;
	private TextView confirmButton = null;
	/**
	 * Static, so the month offset lives on across fragment instances and a reopened calendar
	 * starts on the last month shown.
	 */
	private static int monthOffset = 0;
	private static int weekOffset = 0;
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private String todayText = "";
	/**
	 * Only read in this class, so the buttons always pass 0 as the flipper position, the same as
	 * swipes.
	 */
	private int slideIndex = 0;
	/**
	 * Preset to today without zero padding (yyyy-M-d) and then replaced by each accepted tap; the
	 * confirm handler joins it with the chosen time.
	 */
	private String selectedDate = "";// 选择的时间

	/**
	 * Result handed back to MainActivity; type is "start" or "end", copied from the fragment's
	 * "type" argument.
	 */
	public class CalendarSelection {
		public String time;
		public String type;// start,end
	}
	
	/**
	 * Holds at most one grid position as a String, so only one day is highlighted at a time.
	 */
	private List selectedItems = new ArrayList();
	private TimeSelector timeSelector;

	public int lastPosition = 0;

	public CalendarFragment() {
		Date date = new Date();
		// Formats today without zero padding, then splits the text on "-" to get year, month and
		// day as ints.
		todayText = new SimpleDateFormat("yyyy-M-d").format(date);
		year = Integer.parseInt(todayText.split("-")[0]);
		month = Integer.parseInt(todayText.split("-")[1]);
		day = Integer.parseInt(todayText.split("-")[2]);
		selectedDate = todayText;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast fails unless the host is MainActivity; initViews needs this reference, so
		// onAttach must run before onCreateView.
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ft_live_calendar, container,
				false);
		initViews(rootView);

		return rootView;
	}

	private void initViews(View view) {
		currentMonthView = (TextView) view.findViewById(R.id.currentMonth); // 显示年月控件
		prevMonthView = (TextView) view.findViewById(R.id.prevMonth);
		nextMonthView = (TextView) view.findViewById(R.id.nextMonth);
		confirmButton = (TextView) view
				.findViewById(R.id.live_timesettng_confirm);

		// 绑定事件
		bindClickListeners();

		// Must exist before any grid is touched, because each grid's touch listener forwards
		// events to this field.
		gestureDetector = new GestureDetector(
				mainActivity, new SwipeListener());
		viewFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
		// The flipper keeps exactly one grid: this one at first, then each month change adds a new
		// grid and removes the old one.
		viewFlipper.removeAllViews();
		calendarAdapter = new CalendarAdapter(
				mainActivity, this.getResources(),
				monthOffset, weekOffset, year, month, day);

		// 添加gridView
		createGridView();

		gridView.setAdapter(calendarAdapter);
		viewFlipper.addView(gridView, 0);
		updateMonthTitle(currentMonthView);

		timeSelector = new TimeSelector(view, mainActivity
				.getResources().getDimension(R.dimen.textSize));
		// The TimeSelector supplies the time of day that the confirm button appends to
		// selectedDate.
		timeSelector.configure(0, 0, 0, 1);
	}

	/**
	 * 左划显示下个月
	 * 
	 * @param startPosition 当前视图的位置
	 */
	private void showNextMonth(int startPosition) {
		monthOffset++;
		createGridView();
		calendarAdapter = new CalendarAdapter(
				mainActivity, this.getResources(),
				monthOffset, weekOffset, year, month, day);
		gridView.setAdapter(calendarAdapter);

		updateMonthTitle(currentMonthView);
		// With one child and startPosition 0, the new grid goes in at index 1; after showNext the
		// old grid is at index 0 and is removed.
		viewFlipper.addView(gridView, startPosition + 1);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mainActivity,
				R.anim.push_left_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mainActivity,
				R.anim.push_left_out));
		viewFlipper.showNext();
		viewFlipper.removeViewAt(0);

	}

	/**
	 * 右划显示上个月
	 * 
	 * @param startPosition 当前视图的位置
	 */
	private void showPreviousMonth(int startPosition) {
		monthOffset--;
		createGridView();
		calendarAdapter = new CalendarAdapter(
				mainActivity, this.getResources(),
				monthOffset, weekOffset, year, month, day);
		gridView.setAdapter(calendarAdapter);
		// Months before the starting month get an empty click listener in place of the one
		// createGridView set, so their days cannot be picked.
		if (monthOffset < 0) {
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

				}
			});
		}

		updateMonthTitle(currentMonthView);
		viewFlipper.addView(gridView, startPosition + 1);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mainActivity,
				R.anim.push_right_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mainActivity,
				R.anim.push_right_out));
		viewFlipper.showPrevious();
		viewFlipper.removeViewAt(0);
	}

	/**
	 * 滑动手势监听
	 * 
	 */
	private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Needs a horizontal move of more than 120 px: going from x=500 to x=300 gives 200, so
			// a leftward fling shows the next month; the opposite direction shows the previous
			// month.
			if (e1.getX() - e2.getX() > 120) {
				showNextMonth(0);
				return true;
			} else if (e1.getX() - e2.getX() < -120) {
				showPreviousMonth(0);
				return true;
			}
			return false;
		}
	}

	/**
	 * 更新日历视图上边的年月信息
	 *
	 * @param textView 显示年月的文本控件
	 */
	public void updateMonthTitle(TextView textView) {
		// The adapter's getLunarDayName value fills the month slot of the title.
		textView.setText(new StringBuffer()
				.append(calendarAdapter.getYearName()).append("年")
				.append(calendarAdapter.getLunarDayName()).append("月")
				.append("\t"));
		
	}

	/**
	 * 创建GridView的内容（包括文本信息）
	 * 
	 */
	private void createGridView() {
		// 取消所有选中
		if (selectedItems.size() != 0) {
			// Each new grid shows another month, so the old highlighted position no longer
			// applies.
			selectedItems.clear();
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		Display display = mainActivity.getWindowManager()
				.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		gridView = new MyGridView(mainActivity, null);
		gridView.setNumColumns(7);
		gridView.setColumnWidth(40);
		if (screenWidth == 720 && screenHeight == 1280) {
			gridView.setColumnWidth(40);
		}

		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);

		gridView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 只可选日期之后的日期
				if (position <= ((CalendarAdapter) gridView.getAdapter()).todayIndex) {
					return;
				}
				
				int weekEndIndex = calendarAdapter.getWeekEndIndex();
				int lastDayIndex = calendarAdapter.getLastDayIndex();
				// A tap passes only if weekEndIndex <= position+7 and position <= lastDayIndex-7;
				// with weekEndIndex 13 and lastDayIndex 40, position 10 passes, while position 5
				// fails because 13 > 12.
				if (weekEndIndex <= position + 7) {
					if (position > lastDayIndex - 7) {
						return;
					}
				} else {
					return;
				}
				
				String y = calendarAdapter.getYearName();
				String m = calendarAdapter.getLunarDayName();
				// Keeps only the text before the first ".", e.g. "15.x" gives day "15".
				String d = calendarAdapter.getCell(position).split("\\.")[0];
				String tappedDate = y + "-" + m + "-" + d;
				//判断是否大于10天之后的日期（直播持续时间不得大于10天）
				int offset = DateUtils.daysBetween(new Date(), DateUtils.parseDate(tappedDate, "yyyy-M-d"));
				if(offset > 10){
					ToastUtil.showToast(mainActivity, "直播持续时间不得超过10天！");
					return;
				}
				// Set before the highlight toggle, so tapping the selected day again still leaves
				// selectedDate on that day.
				selectedDate = tappedDate;

				// A second tap on the highlighted cell restores the base color rgb(14,45,66) and
				// empties the selection.
				if (selectedItems.contains("" + position)) {
					((TextView) view.findViewById(R.id.calendar_text))
							.setBackgroundDrawable(new ColorDrawable(Color
									.rgb(14, 45, 66)));
					selectedItems.remove(position + "");
				} else {
					if (selectedItems.size() != 0) {

						((TextView) gridView.getChildAt(
								Integer.valueOf(selectedItems.get(0).toString()))
								.findViewById(R.id.calendar_text))
								.setBackgroundDrawable(new ColorDrawable(Color
										.rgb(14, 45, 66)));// 把上一个设置为未选中
						selectedItems.clear();// 清除上一个选中数据
					}
					selectedItems.add(position + "");
					((TextView) view.findViewById(R.id.calendar_text))
							.setBackgroundDrawable(new ColorDrawable(Color.rgb(
									50, 177, 108)));
				}

			}

		});
		gridView.setLayoutParams(params);
	}

	private void bindClickListeners() {
		prevMonthView.setOnClickListener(this);
		nextMonthView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void refreshData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prevMonth:
			showPreviousMonth(slideIndex);
			break;
		case R.id.nextMonth:
			showNextMonth(slideIndex);
			break;
		case R.id.live_timesettng_confirm:
			CalendarSelection action = new CalendarSelection();
			String time = selectedDate +" "+ timeSelector.getSelectedTime();
			// Throws if the fragment was opened without arguments; any "type" other than "start"
			// is handled as an end time.
			if (getArguments().getString("type").equals("start")) {
				action.time = time;
				action.type = "start";
				
				//判断是否正确的日期
				Date start = DateUtils.parseDate(time, DateUtils.DATE_MINUTE_FORMAT);
				if(System.currentTimeMillis() > start.getTime()){
					ToastUtil.showToast(mainActivity, "请选择正确的开始时间!");
					return;
				}
				
			} else {
				action.time = time;
				action.type = "end";
				//判断是否正确的日期
				Date end = DateUtils.parseDate(time, DateUtils.DATE_MINUTE_FORMAT);
				if(System.currentTimeMillis() > end.getTime()){
					ToastUtil.showToast(mainActivity, "请选择正确的结束时间!");
					return;
				}
			}
			// 回调当前Activity
			mainActivity.backWithResult(this, action, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}

}
