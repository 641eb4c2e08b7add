/*
 * Builds the authorization list rows shared by the "to me" and "by me" lists. getView fills the
 * head picture and nickname, then calls the subclass's fillRow for the second line and the button.
 * Each subclass decides how those two look. setLocation stores the user's position, which
 * distanceTo uses. setData and setLocation both trigger a redraw of the list.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.tetminal.AuthManageEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

/**
 * The rows of an authorization list (o11_item_auth): the friend's head picture and nickname; the
 * subclass fills the row's other line and its button. With the user's location known, a row with
 * the friend's bike position shows how far the bike is.
 */
public abstract class AuthManageAdapter extends BaseAdapter {
    protected final Activity activity;
    private ArrayList<AuthManageEntity> friends;
    /**
     * Null until setLocation has run; while it is null, every distance is empty.
     */
    private LatLng location;

    protected AuthManageAdapter(Activity activity, ArrayList<AuthManageEntity> friends) {
        this.activity = activity;
        this.friends = friends;
    }

    public void setData(ArrayList<AuthManageEntity> friends) {
        this.friends = friends;
        // The list is kept by reference, not copied, so later changes to it appear after the next
        // notifyDataSetChanged.
        notifyDataSetChanged();
    }

    public void setLocation(LatLng location) {
        this.location = location;
        notifyDataSetChanged();
    }

    /** Fills the row's second line and its button (GONE when the list has none). */
    protected abstract void fillRow(AuthManageEntity friend, TextView detail, TextView button);

    @Override
    public int getCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public AuthManageEntity getItem(int position) {
        // A null list or an out-of-range position gives null rather than an exception.
        return friends == null || position < 0 || position >= friends.size() ? null : friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when there is one, and every field is set again below so that
        // nothing stale remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.o11_item_auth, parent, false);
        // Unlike getItem, this indexes the list directly, so it relies on the list view asking
        // only for positions below getCount.
        AuthManageEntity friend = friends.get(position);
        ((TextView) row.findViewById(R.id.o11_auth_nickname)).setText(friend.getNc());
        ImageView head = (ImageView) row.findViewById(R.id.o11_auth_head);
        // The default drawable is set explicitly, which also clears an image left over in a
        // recycled row.
        if (ToastUtil.isEmpty(friend.getTx())) {
            head.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + friend.getTx(), head);
        }
        fillRow(friend, (TextView) row.findViewById(R.id.o11_auth_detail), (TextView) row.findViewById(R.id.o11_auth_button));
        return row;
    }

    /** How far the friend's bike is from the user, e.g. "距您 1.2km"; empty when unknown. */
    protected String distanceTo(AuthManageEntity friend) {
        // A bike position of exactly 0,0 counts as unknown.
        if (location == null || (friend.getWd() == 0 && friend.getJd() == 0)) {
            return "";
        }
        // This is a straight-line distance in metres: 1234 m becomes 1.234 before formatting and
        // is shown with "km".
        float metres = AMapUtils.calculateLineDistance(location, new LatLng(friend.getWd(), friend.getJd()));
        return "距您 " + DistanceFormatter.format(metres / 1000.0) + "km";
    }
}
