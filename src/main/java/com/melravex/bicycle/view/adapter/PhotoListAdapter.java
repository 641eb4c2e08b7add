/*
 * Shows a list of image paths as a RecyclerView where each item is an ImageView, loads each
 * picture from the upload server, and opens a full-screen image browser on tap. Item size comes
 * from the current size of the parent view given to the constructor, so that view should already
 * be laid out. Tapping passes the tapped position and the whole path list to ImageSkimFragment
 * through MainActivity, so the parent view's context must be a MainActivity.
 */
package com.melravex.bicycle.view.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.image.ImageSkimFragment;

import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter {
    /**
     * Holds only the item's ImageView, since the item view itself is the ImageView built in
     * createImageViewHolder; titleView is not assigned here.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;
        public ImageViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view;
        }
    }

    //数据源
    private ArrayList<String> pathList;

    private View parentView;

    /**
     * The path list is kept by reference, so changes to it show after the adapter is notified.
     */
    public PhotoListAdapter(View parentView, ArrayList<String> pathList) {
        this.parentView = parentView;
        this.pathList = pathList;
    }

    @Override
    public int getItemCount() {
        return pathList.size();
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType){
        ImageView imageView = new ImageView(parentView.getContext());
        //设置图片陈列样式
        imageView.setLayoutParams(new ViewGroup.LayoutParams(parentView.getWidth() / 2, parentView.getHeight()));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageViewHolder holder = new ImageViewHolder(imageView);
        return holder;
    }

    public void bindImageViewHolder(ImageViewHolder holder, final int position){
        // Paths are relative, so the upload base URL is put in front of each one.
        ImageLoader.loadImage(parentView.getContext(), AppConstants.TFS_UPLOAD_URL+pathList.get(position),holder.imageView);

        //设置图片点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("position",position);
                // The whole list goes along with the position so the browser can page through all
                // the images starting at the tapped one.
                bundle.putStringArrayList("pathList", pathList);
                MainActivity activity = (MainActivity)parentView.getContext();
                activity.showFragment(ImageSkimFragment.class.getName(), bundle, true,R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent,viewType);
    }
}
