/*
 * Binds a list of PhotoFolder entries to list rows, reusing each row through a holder kept in the
 * row's tag. Position 0 always renders as a fixed icon entry with empty text, whatever its
 * PhotoFolder holds. Every other row shows the folder name, the image count and a centre-cropped
 * cover loaded from the local path.
 */
package com.melravex.bicycle.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public class PhotoFolderAdapter extends BaseListAdapter<PhotoFolder> {

	public PhotoFolderAdapter(Context context, ArrayList<PhotoFolder> list) {
		super(context, list);
	}

	
	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder;
		// Only a fresh row is inflated and has its two child views looked up; a recycled row
		// reuses the holder saved in its tag.
		if (convertView == null) {
			holder = new FolderViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_photo_list_group, parent, false);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_item_photo_myimage_view);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_item_photo_folder_text);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}
		
		// Read before the position check, so the list needs an element at index 0 even though that
		// entry's data is never shown.
		PhotoFolder folder = arrayItems.get(position);
		// the first entry shows fixed icons instead of a folder
		if (position == 0) {
			holder.nameText.setText("");
			holder.imageView.setBackgroundResource(R.drawable.photo_icon);
			holder.imageView.setImageResource(R.drawable.rel_pro);
		} else {

			// The text is the name, a bar, the count and 张, e.g. Camera|12张.
			holder.nameText.setText(folder.getFolderName() + "|" + folder.getImageCount() + "张");
			// Loads the cover from the local file path with Glide.
			Glide.with(getContext())
					.load("file://" + folder.getCoverPath()).centerCrop()
					.into(holder.imageView);

			// Set on every bind so a recycled row that last showed position 0 loses the icon
			// background.
			holder.imageView.setBackgroundResource(R.drawable.albums_bg_nm);

		}
		return convertView;
	}
	

	@Override
	protected long getItemIdAt(int position) {
		// The id is the position itself, so ids shift whenever items are added or removed.
		return position;
	}

	private class FolderViewHolder{
		private ImageView imageView;
		private TextView nameText;
	}

}
