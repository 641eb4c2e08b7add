/*
 * Feeds a list with rows built from sign-up entities. A recycled row is reused when the list
 * offers one, and a new row is inflated otherwise. setData replaces the whole list and makes the
 * list redraw. Each call to getView sets every field of the row again: the nickname with its
 * gender mark, the place, the sign-up time in minute format, and the head picture.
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
import com.melravex.bicycle.entity.person.ApplyPersonEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

/**
 * The riders signed up for an activity (o12_item_person): picture, nickname with the gender mark,
 * where they are, and when they signed up.
 */
public class ApplyPersonAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<ApplyPersonEntity> persons;

    public ApplyPersonAdapter(Context context, ArrayList<ApplyPersonEntity> persons) {
        this.context = context;
        this.persons = persons;
    }

    public void setData(ArrayList<ApplyPersonEntity> persons) {
        this.persons = persons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return persons == null ? 0 : persons.size();
    }

    @Override
    public ApplyPersonEntity getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous person's data, so every view below must be set
        // again on each call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o12_item_person, parent, false);
        ApplyPersonEntity person = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.o12_person_name);
        name.setText(person.getNc());
        // The gender mark goes on the same TextView as the nickname, after its text has been set.
        UserInfoUtils.setGenderIcon(context, person.getXb(), name);
        ((TextView) view.findViewById(R.id.o12_person_place)).setText(person.getWz());
        ((TextView) view.findViewById(R.id.o12_person_time)).setText(
                DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, person.getSj()));
        ImageView head = (ImageView) view.findViewById(R.id.o12_person_head);
        // An empty picture name puts the default head back, which also clears a recycled row's old
        // picture. Otherwise the name is appended to the upload base address and the image is
        // loaded into the view.
        if (ToastUtil.isEmpty(person.getTx())) {
            head.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + person.getTx(), head);
        }
        return view;
    }
}
