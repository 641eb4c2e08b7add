/*
 * Binds a list of PersonEntity to rows and reuses convertView when the list offers one. Subclasses
 * supply only a constructor. The data can be swapped with setData or setList, and both refresh the
 * list. Each row's head picture gets its own click listener carrying that row's account.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.activity.PersonDetailActivity;

import java.util.ArrayList;

/**
 * The rows of an older people list (o11_item_person): the head picture, the nickname with the
 * gender mark, the city, and whether the user follows the person (gz: 0 not, 1 each other, 2
 * followed). A tap on the head picture opens the person's page; the row itself is the list's
 * to handle (following or unfollowing).
 */
public abstract class PersonListAdapter extends BaseAdapter {
    protected final Activity activity;
    /**
     * Null is allowed here; getCount treats it as an empty list.
     */
    protected ArrayList<PersonEntity> persons;

    protected PersonListAdapter(Activity activity, ArrayList<PersonEntity> persons) {
        this.activity = activity;
        this.persons = persons;
    }

    public void setData(ArrayList<PersonEntity> persons) {
        this.persons = persons;
        notifyDataSetChanged();
    }

    /**
     * Does the same as setData under a second name.
     */
    public void setList(ArrayList<PersonEntity> persons) {
        setData(persons);
    }

    @Override
    public int getCount() {
        return persons == null ? 0 : persons.size();
    }

    @Override
    public PersonEntity getItem(int position) {
        // The list only asks for positions below getCount, so this needs a non-null list.
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous person's views, so every field below is set on
        // each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.o11_item_person, parent, false);
        final PersonEntity person = persons.get(position);
        TextView nickname = (TextView) row.findViewById(R.id.o11_person_nickname);
        nickname.setText(person.getNc());
        UserInfoUtils.setGenderIcon(activity, person.getXb(), nickname);
        ((TextView) row.findViewById(R.id.o11_person_city)).setText(
                ToastUtil.isEmpty(person.getCs()) ? person.getWz() : person.getCs());
        ((TextView) row.findViewById(R.id.o11_person_follow)).setText(followText(person.getGz()));
        ImageView head = (ImageView) row.findViewById(R.id.o11_person_head);
        // An empty tx shows the default picture; otherwise tx is appended to the upload URL and
        // the picture is loaded through ImageLoader.
        if (ToastUtil.isEmpty(person.getTx())) {
            head.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + person.getTx(), head);
        }
        // A new listener is made on each call and captures this row's person, so a recycled row
        // opens the right account.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PersonDetailActivity.class);
                intent.putExtra("account", person.getZh());
                activity.startActivity(intent);
            }
        });
        return row;
    }

    /**
     * Any gz other than 1 or 2, including 0, shows the follow prompt.
     */
    private static String followText(int gz) {
        switch (gz) {
            case 1:
                return "互相关注";
            case 2:
                return "已关注";
            default:
                return "+ 关注";
        }
    }
}
