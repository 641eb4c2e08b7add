/*
 * Each row is filled from one entry of the list, and setData replaces that list and redraws. Rows
 * are reused through convertView, so getView sets every field of a row on each call. Unset fields
 * are replaced: an empty rank becomes the row's place and an empty head picture becomes the
 * default head.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.PersonalWMYPKEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

/**
 * The rows of a riding ranking (o11_item_rank): the rank, the head picture, the nickname, (when
 * asked for) the city, and the distance ridden.
 */
public class PkRankAdapter extends BaseAdapter {
    private final Context context;
    private final boolean showCity;
    private ArrayList<PersonalWMYPKEntity> riders;

    public PkRankAdapter(Context context, boolean showCity, ArrayList<PersonalWMYPKEntity> riders) {
        this.context = context;
        this.showCity = showCity;
        this.riders = riders;
    }

    public void setData(ArrayList<PersonalWMYPKEntity> riders) {
        this.riders = riders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives no rows; getItem and getView read the list without a null check, so
        // they depend on being asked only for positions below this count.
        return riders == null ? 0 : riders.size();
    }

    @Override
    public PersonalWMYPKEntity getItem(int position) {
        return riders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o11_item_rank, parent, false);
        // When getPm is empty the rank is the row's place, counted from 1: position 0 shows "1",
        // position 4 shows "5".
        PersonalWMYPKEntity rider = riders.get(position);
        ((TextView) row.findViewById(R.id.o11_rank_number)).setText(
                ToastUtil.isEmpty(rider.getPm()) ? String.valueOf(position + 1) : rider.getPm());
        ((TextView) row.findViewById(R.id.o11_rank_nickname)).setText(rider.getNc());
        TextView city = (TextView) row.findViewById(R.id.o11_rank_city);
        // The city shows only when the adapter was made with showCity and the rider has a city;
        // GONE hides it without leaving a gap. The text is set in both cases. The distance below
        // is getLc with "km" added.
        city.setVisibility(showCity && !ToastUtil.isEmpty(rider.getCs()) ? View.VISIBLE : View.GONE);
        city.setText(rider.getCs());
        ((TextView) row.findViewById(R.id.o11_rank_distance)).setText(rider.getLc() + "km");
        ImageView head = (ImageView) row.findViewById(R.id.o11_rank_head);
        // An empty head name sets the default picture; otherwise the name is appended to
        // TFS_UPLOAD_URL and ImageLoader shows it in the same view.
        if (ToastUtil.isEmpty(rider.getTx())) {
            head.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + rider.getTx(), head);
        }
        return row;
    }
}
