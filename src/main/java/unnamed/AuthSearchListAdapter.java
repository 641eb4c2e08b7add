/*
 * Fills rows of the same o12_item_person layout that the sign-up list uses, through
 * BaseListAdapter's getItemIdAt and getViewAt hooks. The place line carries the person's account,
 * and the time line is left blank.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.BaseListAdapter;
import com.melravex.bicycle.view.square.AuthSearchActivity;

import java.util.ArrayList;

/**
 * The users found by the older authorisation search (o12_item_person): picture, nickname with the
 * gender mark, and account.
 */
public class AuthSearchListAdapter extends BaseListAdapter<PersonEntity> {

    public AuthSearchListAdapter(Context context, AuthSearchActivity activity, ArrayList<PersonEntity> persons) {
        super(context, persons);
    }

    @Override
    protected long getItemIdAt(int position) {
        // The id is just the row's position, not anything taken from the person.
        return position;
    }

    @Override
    protected View getViewAt(int position, View view, ViewGroup parent) {
        // A new row is inflated only when none is recycled, and every field is then rewritten.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.o12_item_person, parent, false);
        }
        PersonEntity person = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.o12_person_name);
        name.setText(person.getNc());
        UserInfoUtils.setGenderIcon(context, person.getXb(), name);
        ((TextView) view.findViewById(R.id.o12_person_place)).setText(person.getZh());
        ((TextView) view.findViewById(R.id.o12_person_time)).setText("");
        ImageView head = (ImageView) view.findViewById(R.id.o12_person_head);
        // An empty picture name shows the default head. Otherwise the image is loaded from the
        // upload base address plus the name.
        if (ToastUtil.isEmpty(person.getTx())) {
            head.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + person.getTx(), head);
        }
        return view;
    }
}
