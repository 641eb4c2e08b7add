/*
 * Binds each stored picture path to a thumbnail, loading it from the file store with
 * AppConstants.TFS_UPLOAD_URL prepended. The adapter shares one large ImageView with its owner. A
 * thumbnail tap loads that picture into the large view and rebinds the large view's click to
 * report the thumbnail's position to the listener.
 */
package com.melravex.bicycle.view.comment;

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
 * The horizontal strip of a post's pictures (stored paths on the file store). Tapping a thumbnail
 * shows that picture in the large view; tapping the large view then opens the picture through the
 * listener, at that thumbnail's position.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ThumbHolder> {

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

    private Context context;
    private List<String> images;
    private ImageView bigImage;
    /**
     * May be null or set later; it is read at tap time, so a listener set after binding still
     * takes effect.
     */
    private OnImageClickListener listener;

    public ImageGridAdapter(Context context, List<String> images, ImageView bigImage) {
        this.context = context;
        this.images = images;
        this.bigImage = bigImage;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(context).inflate(R.layout.a5_image_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, final int position) {
        ImageLoader.display(context, AppConstants.TFS_UPLOAD_URL + images.get(position), holder.thumb);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap replaces the large view's click listener, so it reports the position of
                // the thumbnail tapped last. Before any tap, the adapter has set no listener on
                // the large view.
                ImageLoader.display(context, AppConstants.TFS_UPLOAD_URL + images.get(position), bigImage);
                bigImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onImageClick(v, position);
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as no thumbnails.
        return images == null ? 0 : images.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;

        ThumbHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_imageGrid_thumb);
        }
    }
}
