package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melravex.bicycle.entity.person.SelectCityEntity;
import com.melravex.bicycle.view.newThings.SelectCityActivity;

import java.util.ArrayList;

/**
 * The provinces of the older city picker: a picked city closes the picker with RESULT_OK and the
 * extras "city" (its name) and "code" (its city code).
 */
public class ProvinceAdapter extends CityListAdapter {
    private final SelectCityActivity activity;

    public ProvinceAdapter(Context context, SelectCityActivity activity, ArrayList<SelectCityEntity> provinces) {
        super(context, provinces);
        this.activity = activity;
    }

    /**
     * The province is not returned, only the city and its code.
     */
    @Override
    public void onCitySelected(String province, String city, String code) {
        Intent result = new Intent();
        result.putExtra("city", city);
        result.putExtra("code", code);
        activity.setResult(Activity.RESULT_OK, result);
        // Finished right after setResult, so the caller gets the extras.
        activity.finish();
    }
}
