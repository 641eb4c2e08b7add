/*
 * Row 0 is always the camera entry and each later row is the folder one place before it in the
 * list, so getCount, getItem and getView share that offset of one. setFolders swaps the list and
 * redraws the rows. Rows are reused through convertView, so getView sets the text, background and
 * picture on every call.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;
import com.melravex.bicycle.view.dialog.PhotoFolder;

import java.util.ArrayList;

/**
 * The older picture picker's folder list: first the camera, then each folder with its cover,
 * name and number of pictures ("Camera|12张"), as the current picker shows them.
 */
public class PhotoGroupAdapter extends BaseAdapter {
    private final PhotoActivity activity;
    private ArrayList<PhotoFolder> folders;

    public PhotoGroupAdapter(PhotoActivity activity, ArrayList<PhotoFolder> folders) {
        this.activity = activity;
        this.folders = folders;
    }

    public void setFolders(ArrayList<PhotoFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list still gives one row, the camera; with 3 folders there are 4 rows.
        return 1 + (folders == null ? 0 : folders.size());
    }

    /** The folder at the position; null for the camera. */
    @Override
    public PhotoFolder getItem(int position) {
        // Position 3 returns folders.get(2); position 0 returns null without reading the list, so
        // it also works while the list is null.
        return position == 0 ? null : folders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_photo_list_group, parent, false);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_item_photo_myimage_view);
        TextView name = (TextView) convertView.findViewById(R.id.tv_item_photo_folder_text);
        PhotoFolder folder = getItem(position);
        // Both branches set the text, background and image, so a reused row never keeps the look
        // of the other kind of entry.
        if (folder == null) {
            name.setText("拍照");
            cover.setBackgroundResource(R.drawable.photo_icon);
            cover.setImageResource(R.drawable.rel_pro);
        } else {
            name.setText(folder.getFolderName() + "|" + folder.getImageCount() + "张");
            cover.setBackgroundResource(R.drawable.albums_bg_nm);
            Glide.with(activity).load("file://" + folder.getCoverPath()).centerCrop().into(cover);
        }
        return convertView;
    }
}
