package unnamed;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.view.square.AroundSearchActivity;

/**
 * The "my position" button of the older nearby screen: brings the map back to the user's position.
 */
public class AroundLocateClickListener implements View.OnClickListener {
    private static final float ZOOM = 12f;

    private final AroundSearchActivity activity;

    public AroundLocateClickListener(AroundSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LatLng target = AroundSearchActivity.getTarget(activity);
        // Before the user's position is known there is no target and the button does nothing.
        if (target != null) {
            // The camera always lands at zoom 12, whatever zoom the user had.
            AroundSearchActivity.getMapHelper(activity).moveCamera(target, ZOOM);
        }
    }
}
