/*
 * Lists entries read from the city code database and returns the user's choice to the screen that
 * opened it. loadCities queries the distinct pr values and CityAdapter shows them. The adapter's
 * onCitySelected callback closes this fragment with a three-item array of province code, city name
 * and city code. The back button closes it with no result.
 */
package com.melravex.bicycle.view.person.setting;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.SelectCityEntity;
import com.melravex.bicycle.view.person.setting.adapter.CityAdapter;

import java.util.ArrayList;

public class SelectCityFragment extends BaseFragment {
    private ListView cityListView;
    private CityAdapter cityAdapter;
    private TextView backView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_select_city, container, false);
    }

    private void initViews(View view) {
        backView = (TextView) view.findViewById(R.id.tv_select_city_back);
        cityListView = (ListView) view.findViewById(R.id.select_city_listview);
    }

    @Override
    public void onLoad() {
        initViews(getView());
        setupViews();
    }
    
    private ArrayList<SelectCityEntity> loadCities() {
        ArrayList<SelectCityEntity> list = new ArrayList<SelectCityEntity>();
        Cursor cursor;
        // db may be null, in which case the list stays empty.
        SQLiteDatabase db = CityCodeDatabase.openCityCodeDatabase(getActivity());
        SelectCityEntity entity;
        if (db != null) {
            // distinct keeps one row per pr value, and each entity is given only that value.
            cursor = db.rawQuery("select distinct pr from map", null);
            while (cursor.moveToNext()) {
                entity = new SelectCityEntity();
                entity.setPr(cursor.getString(0));
                list.add(entity);
            }
            // The cursor and database are closed once all rows are read.
            cursor.close();
            db.close();
        }
        return list;
    }
    
    private void setupViews() {
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with a null result, so the opener receives no city.
                finishFragment(SelectCityFragment.this, null, R.anim.slide_out_right);
            }
        });
        cityAdapter = new CityAdapter(getActivity(), loadCities()) {
            @Override
            public void onCitySelected(String provinceCode, String cityName, String cityCode) {
                // This order must match SafetyInfoFragment.onResult, which reads index 0 as
                // province code, 1 as city name and 2 as city code.
                String[] cities = new String[] {
                        provinceCode, cityName, cityCode
                };
                SelectCityFragment.this.finishFragment(SelectCityFragment.this, cities, R.anim.slide_out_right);
            }
        };
        cityListView.setAdapter(cityAdapter);
    }
}
