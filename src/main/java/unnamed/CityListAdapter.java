package unnamed;

import android.content.Context;

import com.melravex.bicycle.entity.person.SelectCityEntity;
import com.melravex.bicycle.view.person.setting.adapter.CityAdapter;

import java.util.ArrayList;

/**
 * The provinces of the older city picker, each opening to its cities (the city adapter the
 * current version's picker uses); a subclass decides what picking a city does.
 */
public abstract class CityListAdapter extends CityAdapter {

    public CityListAdapter(Context context, ArrayList<SelectCityEntity> provinces) {
        // Passes the provinces straight to CityAdapter; this class adds no state of its own.
        super(context, provinces);
    }
}
