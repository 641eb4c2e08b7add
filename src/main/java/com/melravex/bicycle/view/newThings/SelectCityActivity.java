/*
 * Lists the distinct provinces found in a local city database so the user can pick one. onCreate
 * loads the names once, synchronously, wraps each in a SelectCityEntity and passes the list to a
 * ProvinceAdapter. The field holds that adapter through its CityListAdapter type. The back view
 * gets its own listener.
 */
package com.melravex.bicycle.view.newThings;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.SelectCityEntity;
import com.melravex.bicycle.view.BaseActivity;

import java.util.ArrayList;

import unnamed.CityDbHelper;
import unnamed.CityListAdapter;
import unnamed.ProvinceAdapter;
import unnamed.SelectCityBackListener;

/*** 
 * 选取城市
 */
public class SelectCityActivity extends BaseActivity {

	private TextView backView;
	private ListView cityListView;
	private CityListAdapter cityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		initViews();
		initListeners();
	}

	private void initViews() {

		backView = (TextView) findViewById(R.id.tv_select_city_back);
		cityListView = (ListView) findViewById(R.id.select_city_listview);
		// Draws a one-pixel line in the divider color between rows.
		cityListView.setDivider(getResources().getDrawable(R.color.divider));
		cityListView.setDividerHeight(1);

		cityAdapter = new ProvinceAdapter(this, this, loadProvinces());// 加载数据
		cityListView.setAdapter(cityAdapter);

	}

	private ArrayList<SelectCityEntity> loadProvinces() {

		ArrayList<SelectCityEntity> provinces = new ArrayList<SelectCityEntity>();
		SQLiteDatabase db = CityDbHelper.openDatabase(this);

		// If the database cannot be opened, the method returns an empty list and the screen shows
		// no rows.
		if (db != null) {
			// distinct keeps one row per pr value, so a province with many cities appears once;
			// without an ORDER BY clause, row order is whatever SQLite returns.
			Cursor cursor = db.rawQuery("select distinct pr from map", null);
			while (cursor.moveToNext()) {
				SelectCityEntity province = new SelectCityEntity();
				province.setPr(cursor.getString(0));
				provinces.add(province);
			}
			// The cursor is closed before its database.
			cursor.close();
			db.close();
		}
		return provinces;
	}

	private void initListeners() {
		backView.setOnClickListener(new SelectCityBackListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
