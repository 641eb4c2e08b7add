/*
 * Serves one of two screens, chosen by which constructor ran: whichever screen field is non-null
 * decides where a result goes. Each callback first reduces the search result to one value, an
 * address string or a LatLng. A non-zero code, a null result and a missing or empty list all count
 * as not found. Only then does it branch on the screen.
 */
package unnamed;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.newThings.SelectPositionActivity;
import com.melravex.bicycle.view.personal.line.NaviLineActivity;

/**
 * Address look-ups of the position picker and the route planner. The picker takes a found
 * address (reverse look-up of the picked point) or a found place (look-up of a typed address) as
 * its position; the planner keeps the address of its start point and moves its map to a found
 * place.
 */
public class GeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * The code the search reports on success; any other value is treated as a failure.
     */
    private static final int CODE_SUCCESS = 0;
    private static final float PLACE_ZOOM = 15f;

    /**
     * Each constructor sets exactly one of these two fields, and the other stays null.
     */
    private SelectPositionActivity selectPosition;
    private NaviLineActivity naviLine;

    public GeocodeListener(SelectPositionActivity activity) {
        this.selectPosition = activity;
    }

    public GeocodeListener(NaviLineActivity activity) {
        this.naviLine = activity;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        String address = rCode == CODE_SUCCESS && result != null && result.getRegeocodeAddress() != null
                ? result.getRegeocodeAddress().getFormatAddress() : null;
        // For the route planner a failed reverse look-up is silent and leaves the start address as
        // it was.
        if (selectPosition != null) {
            if (address != null) {
                SelectPositionActivity.onAddressResolved(selectPosition, address);
            } else {
                SelectPositionActivity.hideLoading(selectPosition);
                ToastUtil.show(selectPosition, "地址解析失败");
            }
        } else if (address != null) {
            NaviLineActivity.setStartAddress(naviLine, address);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // When several places match, only the first is used.
        GeocodeAddress place = rCode == CODE_SUCCESS && result != null && result.getGeocodeAddressList() != null
                && !result.getGeocodeAddressList().isEmpty() ? result.getGeocodeAddressList().get(0) : null;
        LatLng position = null;
        if (place != null) {
            LatLonPoint point = place.getLatLonPoint();
            position = new LatLng(point.getLatitude(), point.getLongitude());
        }
        if (selectPosition != null) {
            if (position != null) {
                // The position is set before the address is reported, so the picker holds both
                // when onAddressResolved runs.
                SelectPositionActivity.setMyPosition(selectPosition, position);
                SelectPositionActivity.onAddressResolved(selectPosition, place.getFormatAddress());
            } else {
                SelectPositionActivity.hideLoading(selectPosition);
                ToastUtil.show(selectPosition, "没有找到该地址");
            }
        } else {
            // The planner hides its progress dialog on both outcomes, while the picker hides its
            // loading only on failure.
            NaviLineActivity.hideProgressDialog(naviLine);
            if (position != null) {
                NaviLineActivity.getMapController(naviLine).moveCamera(position, PLACE_ZOOM);
            } else {
                ToastUtil.show(naviLine, "没有找到该地址");
            }
        }
    }
}
