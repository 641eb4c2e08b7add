/*
 * Shows a claim's photos for re-upload, one row per ImgType. Each row has a type name for the
 * first four rows, a rejection reason when rejected, and an image loaded from a local file or the
 * upload server. A take-photo tap goes to the OnImageActionListener set through setListener. A
 * photo tap opens ImageSkimFragment on the hosting MainActivity. The reTaken flag decides whether
 * the take-photo text can be seen.
 */
package com.melravex.bicycle.view.insurance.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.insurance.ImgType;
import com.melravex.bicycle.enums.BikePictureType;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.image.ImageSkimFragment;

import java.util.ArrayList;

public class UploadImageAdapter extends BaseAdapter {
	private Context context;
	private MainActivity activity;
	private OnImageActionListener listener;
	private ArrayList<ImgType> items;
	/**
	 * Names the first four rows in order; positions from 4 on get no type name or click listeners
	 * set by this adapter.
	 */
	private BikePictureType[] pictureTypes = { BikePictureType.GATE, BikePictureType.FRAME_SIDE,
			BikePictureType.OVERALL_SIDE, BikePictureType.FIVE_PASS_CODE };
	private boolean reTaken = true;


	public interface OnImageActionListener {
		void onImageAction(int position, int itemType);
	}

	public UploadImageAdapter(Context context, ArrayList<ImgType> items,boolean reTaken) {
		this.context = context;
		// The context must be a MainActivity or this cast throws ClassCastException; the activity
		// is later used to open the preview fragment.
		activity = (MainActivity) context;
		this.items = items;
		this.reTaken = reTaken;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View resultView;
		ImageViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ImageViewHolder();
			resultView = LayoutInflater.from(context).inflate(R.layout.item_uploadimg_again, parent, false);
			viewHolder.typeNameView = (TextView) resultView.findViewById(R.id.upload_again_typename);
			viewHolder.takeImgView = (TextView) resultView.findViewById(R.id.upload_again_takeimg);
			viewHolder.reasonView = (TextView) resultView.findViewById(R.id.upload_again_reason);
			viewHolder.photoView = (ImageView) resultView.findViewById(R.id.upload_again_photo);
			viewHolder.statusView = (ImageView) resultView.findViewById(R.id.upload_again_status);
			viewHolder.lineView = resultView.findViewById(R.id.upload_again_line);
			resultView.setTag(viewHolder);
		} else {
			resultView = convertView;
			viewHolder = (ImageViewHolder) resultView.getTag();
		}

		// Status 1 shows the status icon, separator and reason, so a reason blurry reads
		// "驳回原因:blurry"; any other status hides all three, which also resets a recycled row.
		if(items.get(position).status == 1){
			viewHolder.statusView.setVisibility(View.VISIBLE);
			viewHolder.reasonView.setVisibility(View.VISIBLE);
			viewHolder.lineView.setVisibility(View.VISIBLE);
			viewHolder.reasonView.setText("驳回原因:"+items.get(position).reason);

		}else{
			viewHolder.statusView.setVisibility(View.GONE);
			viewHolder.reasonView.setVisibility(View.GONE);
			viewHolder.lineView.setVisibility(View.GONE);

		}

		if (position < pictureTypes.length){
			viewHolder.typeNameView.setText(pictureTypes[position].getmName());
			// Mode 0 forwards the tap to the listener and mode 1 opens the preview; the second
			// argument is always 0 here.
			viewHolder.takeImgView.setOnClickListener(new ImageClickListener(0, 0, position));
			viewHolder.photoView.setOnClickListener(new ImageClickListener(1, 0, position));

		}
		if (reTaken){
			viewHolder.takeImgView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the text's space, so the row layout stays the same
			// whether or not retaking is allowed.
			viewHolder.takeImgView.setVisibility(View.INVISIBLE);
		}

		// 本地路径按文件加载，否则按服务器上的图片加载
		if (items.get(position).path.contains(Environment.getExternalStorageDirectory().getPath()) ||
				items.get(position).path.contains("/")) {
			ImageLoader.loadImage(context, "file://" + items.get(position).path, viewHolder.photoView);
		} else {
			ImageLoader.loadImage(context, AppConstants.TFS_UPLOAD_URL + items.get(position).path, viewHolder.photoView);
		}
		return resultView;
	}

	public void setListener(OnImageActionListener listener) {
		this.listener = listener;
	}

	private class ImageViewHolder {
		private TextView typeNameView;
		private TextView takeImgView;
		private TextView reasonView;
		private ImageView photoView;
		private ImageView statusView;
		private View lineView;
	}

	private class ImageClickListener implements View.OnClickListener {
		private int mode;
		private int arg;
		private int index;

		public ImageClickListener(int mode, int arg, int index) {
			this.mode = mode;
			this.arg = arg;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			switch (mode) {
				case 0:
					// setListener must have been called before a take-photo tap, since the
					// listener is called without a null check.
					listener.onImageAction(index, arg);
					break;
				case 1:
					// The preview gets a one-element list holding this row's path and starts at
					// its index 0.
					ArrayList<String> paths = new ArrayList<>();
					paths.add(items.get(index).path);
					Bundle bundle = new Bundle();
					bundle.putInt("position", 0);
					bundle.putStringArrayList("pathList", paths);
					activity.openFragment(ImageSkimFragment.class.getName(), bundle, true, R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
			}
		}
	}

}
