package unnamed;

import android.view.View;

import com.melravex.bicycle.view.newThings.SelectCityActivity;

/**
 * The back button of the older city picker: closes it without a city.
 */
public class SelectCityBackListener implements View.OnClickListener {
    private final SelectCityActivity activity;

    public SelectCityBackListener(SelectCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No result is set, so the caller gets RESULT_CANCELED and no city.
        activity.finish();
    }
}
