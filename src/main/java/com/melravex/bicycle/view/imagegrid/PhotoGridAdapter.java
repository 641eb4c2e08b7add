/*
 * Grid adapter for picked photos: entries starting with "id:" show the add-image placeholder, and
 * all other entries are local file paths shown with a delete button. The delete button calls the
 * subclass's onDeleteClick with the cell's position, and cells are reused through a view holder
 * stored in the tag.
 */
package com.melravex.bicycle.view.imagegrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public abstract class PhotoGridAdapter extends BaseListAdapter<String> {

    private Context context3;
    private ArrayList<String> photos;

    public PhotoGridAdapter(Context context, ArrayList<String> photos) {
        super(context, photos);
        this.context3 = context;
        this.photos = photos;
    }

    @Override
    protected View getViewAt(final int position, View contentView, ViewGroup parentView) {
        PhotoViewHolder viewHolder;
        if (contentView == null) {
            viewHolder = new PhotoViewHolder();
            contentView = LayoutInflater.from(context3).inflate(R.layout.item_create_addimg, parentView, false);
            viewHolder.deleteButton = (TextView) contentView.findViewById(R.id.build_log_delete);
            viewHolder.photoView = (ImageView) contentView.findViewById(R.id.build_log_img);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) contentView.getTag();
        }
        String url = photos.get(position);
        // A placeholder entry loads the bundled add icon through Glide and hides the delete
        // button, so it cannot be removed.
        if (url.startsWith("id:")){
            Glide.with(context3)
                    .load(R.drawable.ic_add_img).into(viewHolder.photoView);
            viewHolder.deleteButton.setVisibility(View.GONE);
        } else {
            ImageLoader.display(context3,"file://" + url, viewHolder.photoView);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            // Set again on every bind because recycled cells would otherwise keep the old
            // position.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDeleteClick(position);
                }
            });
        }
        return contentView;
    }

    @Override
    protected long getItemIdAt(int position) {
        // Ids equal positions, so they shift after a delete.
        return position;
    }

    private class PhotoViewHolder{
        private TextView deleteButton;
        private ImageView photoView;
    }

    public abstract void onDeleteClick(int postion);
}
