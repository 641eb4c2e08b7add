/*
 * Shows a data statistics screen with day, week, month and year tabs and a back button, and marks
 * one tab as selected. Each button gets a TabClickListener with a fixed index: indices 0-3 call
 * selectTab, and index 4 finishes the activity. The screen opens on the day tab through initData.
 */
package com.melravex.bicycle.view.personal.data;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseActivity;

/**
 * 数据统计
 */
public class DataStatisticsActivity extends BaseActivity {

	private ViewPager viewPager;

	private TextView backButton;
	private TextView dayTab;
	private TextView weekTab;
	private TextView monthTab;
	private TextView yearTab;
	/**
	 * Starts at -1, which matches no tab, so the first selectTab(0) always applies.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_statistics);
		initViews();
		initListeners();
		initData(savedInstanceState);
	}

	private void initViews() {
		backButton = (TextView) findViewById(R.id.tv_dataStat_back);
		dayTab = (TextView) findViewById(R.id.tv_dataStat_day);
		weekTab = (TextView) findViewById(R.id.tv_dataStat_week);
		monthTab = (TextView) findViewById(R.id.tv_dataStat_month);
		yearTab = (TextView) findViewById(R.id.tv_dataStat_year);
		viewPager = (ViewPager) findViewById(R.id.vp_dataStat_fragments);
	}

	private void initListeners() {
		// index 4 is the back button, 0-3 are the day/week/month/year tabs
		backButton.setOnClickListener(new TabClickListener(4));
		dayTab.setOnClickListener(new TabClickListener(0));
		weekTab.setOnClickListener(new TabClickListener(1));
		monthTab.setOnClickListener(new TabClickListener(2));
		yearTab.setOnClickListener(new TabClickListener(3));
	}

	private void initData(Bundle savedInstanceState) {
		selectTab(0);
	}

	private void selectTab(int mark) {
		// Selecting the tab that is already current does nothing; for example, tapping week twice
		// sets currentTab to 1 once, and the second call returns early. A mark outside 0-3 would
		// still be stored in currentTab but would change no tab.
		if (currentTab != mark) {
			currentTab = mark;
			// Each case marks exactly one of the four tabs as selected and clears the other three.
			switch (mark) {
				case 0:
					dayTab.setSelected(true);
					weekTab.setSelected(false);
					monthTab.setSelected(false);
					yearTab.setSelected(false);
					break;
				case 1:
					dayTab.setSelected(false);
					weekTab.setSelected(true);
					monthTab.setSelected(false);
					yearTab.setSelected(false);
					break;
				case 2:
					dayTab.setSelected(false);
					weekTab.setSelected(false);
					monthTab.setSelected(true);
					yearTab.setSelected(false);
					break;
				case 3:
					dayTab.setSelected(false);
					weekTab.setSelected(false);
					monthTab.setSelected(false);
					yearTab.setSelected(true);
					break;
			}
		}
	}

	class TabClickListener implements View.OnClickListener {
		private int tabIndex;

		private TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		@Override
		public void onClick(View v) {
			// Index values other than 0-4 fall through the switch, so the click is ignored.
			switch (tabIndex) {
				case 0:
					selectTab(tabIndex);
					break;
				case 1:
					selectTab(tabIndex);
					break;
				case 2:
					selectTab(tabIndex);
					break;
				case 3:
					selectTab(tabIndex);
					break;
				case 4:
					finish();
					break;
			}
		}
	}
}
