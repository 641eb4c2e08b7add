package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.AppConstants;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures of an older form or record in a grid (o12_item_photo). A picture is a file on
 * the phone (picked, not yet sent) or a name on the file store. A form's grid holds at most
 * maxCount pictures and, while it has room, ends with an add cell (item null) whose tap opens
 * the picker; a record's grid (maxCount 0) only shows.
 */
public abstract class PhotoAdapter extends BaseAdapter {
    protected final Context context;
    private final int maxCount;
    private ArrayList<String> pictures;

    protected PhotoAdapter(Context context, ArrayList<String> pictures, int maxCount) {
        this.context = context;
        this.pictures = pictures;
        this.maxCount = maxCount;
    }

    public void setData(ArrayList<String> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    private int pictureCount() {
        return pictures == null ? 0 : pictures.size();
    }

    /** Whether the position is the add cell. */
    public boolean isAddCell(int position) {
        // This is one past the last picture. It is only a real cell when getCount includes that
        // position.
        return position == pictureCount();
    }

    @Override
    public int getCount() {
        int count = pictureCount();
        // For example, maxCount 9 with 3 pictures gives 4 cells, and with 9 pictures gives 9 cells
        // and no add cell. maxCount 0 gives the pictures only.
        return maxCount > 0 && count < maxCount ? count + 1 : count;
    }

    @Override
    public String getItem(int position) {
        // With pictures null, position 0 is the add cell, so pictures is never read.
        return isAddCell(position) ? null : pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o12_item_photo, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.o12_photo_image);
        String picture = getItem(position);
        if (picture == null) {
            image.setImageResource(R.drawable.ic_add_img);
        } else if (new File(picture).isFile()) {
            Glide.with(context).load(new File(picture)).placeholder(R.drawable.default_pic).into(image);
        } else {
            Glide.with(context).load(AppConstants.TFS_UPLOAD_URL + picture).placeholder(R.drawable.default_pic).into(image);
        }
        return view;
    }
}
