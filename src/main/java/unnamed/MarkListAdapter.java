/*
 * Fills one landmark row. A reused row is refilled, its picture is loaded from the upload address,
 * and its delete button is shown by the adapter's type.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.mark.MarkListEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.square.mark.MarkListActivity;

import java.util.ArrayList;

/**
 * The landmark rows (o12_item_mark): picture, name, tag and place; the user's own landmarks (mode
 * 1) have a delete button, which asks first.
 */
public class MarkListAdapter extends MarkAdapter {
    private final Context context;
    private final MarkListActivity activity;

    public MarkListAdapter(Context context, MarkListActivity activity, ArrayList<MarkListEntity> marks) {
        this.context = context;
        this.activity = activity;
        // The list goes into the field from MarkAdapter and is not copied, so changes made by the
        // screen show on the next refresh.
        this.marks = marks;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is filled again, so every field below is set on each call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o12_item_mark, parent, false);
        MarkListEntity mark = getItem(position);
        ((TextView) view.findViewById(R.id.o12_mark_name)).setText(mark.getMc());
        ((TextView) view.findViewById(R.id.o12_mark_tag)).setText(mark.getBq());
        ((TextView) view.findViewById(R.id.o12_mark_place)).setText(mark.getDd());
        ImageView picture = (ImageView) view.findViewById(R.id.o12_mark_picture);
        // An empty picture path shows the default picture. Otherwise the path is added to the
        // upload base address.
        if (ToastUtil.isEmpty(mark.getTp())) {
            picture.setImageResource(R.drawable.default_pic);
        } else {
            ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + mark.getTp(), picture);
        }
        View delete = view.findViewById(R.id.o12_mark_delete);
        // The type comes from MarkAdapter. Only 1 (the user's own landmarks) shows the button.
        delete.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // The listener is set again on every bind, so a recycled row deletes its current position
        // and not an earlier one.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarkListActivity.showDeleteMarkDialogFor(activity, position);
            }
        });
        return view;
    }
}
