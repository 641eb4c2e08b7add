/*
 * Shows a shop's photo paths in a RecyclerView, one a4_shop_photo_item per path. Binding puts
 * AppConstants.TFS_UPLOAD_URL in front of the path and loads the full URL with
 * ImageLoader.display, which uses Glide.
 */
package com.melravex.bicycle.view.bikeshop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;

import java.util.List;

/**
 * The shop's photos (stored paths on the file store) in the detail page's strip, one picture per
 * item. A null list shows nothing.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

    private Context context;
    private List<String> photos;

    /**
     * The list is kept as given, so later changes to it appear only after the adapter is notified.
     * The context comes from the RecyclerView and is used to inflate and to load.
     */
    public PhotoAdapter(RecyclerView recyclerView, List<String> photos) {
        this.context = recyclerView.getContext();
        this.photos = photos;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.a4_shop_photo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        // The path is appended as is, e.g. "a/b.jpg" gives TFS_UPLOAD_URL + "a/b.jpg".
        ImageLoader.display(context, AppConstants.TFS_UPLOAD_URL + photos.get(position), holder.picture);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder never reads from it.
        return photos == null ? 0 : photos.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        private ImageView picture;

        PhotoHolder(View itemView) {
            super(itemView);
            // This id must exist in the item layout, or picture stays null and binding fails.
            picture = (ImageView) itemView.findViewById(R.id.iv_shopPhoto_pic);
        }
    }
}
