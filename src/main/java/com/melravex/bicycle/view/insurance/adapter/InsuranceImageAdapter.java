/*
 * Feeds bike-insurance photo slots to a list view, one row per ImageItem4BikeInsurance, each
 * showing a picture-type header, the slot's photo and its description. getView reuses rows through
 * ImageViewHolder. It shows the header only where an item's picture type differs from the previous
 * item's. It loads either a built-in drawable or a photo file from local storage. Taps on the
 * photo or the retake text report the row position to the OnPictureSelectedListener given at
 * construction, which can then fetch the item through getImage.
 */
package com.melravex.bicycle.view.insurance.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.insurance.ImageItem4BikeInsurance;
import com.melravex.bicycle.enums.BikePictureType;
import com.melravex.bicycle.util.ImageLoader;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 用于设备投保上传图片的适配器.
 */
public class InsuranceImageAdapter extends BaseAdapter {

	/**
	 * 点击图片后返回所点击的图片正在listView中的索引.
	 */
	public interface OnPictureSelectedListener {

		void onPictureSelected(int index);
	}

	private MainActivity activity;
	private OnPictureSelectedListener listener;
	private ArrayList<ImageItem4BikeInsurance> images;

	public InsuranceImageAdapter(MainActivity activity, ArrayList<ImageItem4BikeInsurance> images
							, OnPictureSelectedListener listener) {
		this.activity = activity;
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing. A
		// non-null list is kept by reference, not copied, so the caller's later changes show once
		// the adapter is refreshed.
		if (images == null) {
			images = new ArrayList<ImageItem4BikeInsurance>();
		}
		this.images = images;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int i) {
		return getImage(i);
	}

	public ImageItem4BikeInsurance getImage(int index) {
		return images.get(index);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageItem4BikeInsurance item = images.get(position);
		View resultView = convertView;
		ImageViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ImageViewHolder();
			resultView = LayoutInflater.from(activity).inflate(R.layout.item_upload_bike_picture, parent, false);
			viewHolder.selectLayout = (LinearLayout) resultView.findViewById(R.id.ll_selectBrand_item);
			viewHolder.brandText = (TextView) resultView.findViewById(R.id.tv_selectBrand_brand);
			viewHolder.photoView = (ImageView) resultView.findViewById(R.id.license_main_photo);
			viewHolder.typeNameText = (TextView) resultView.findViewById(R.id.license_sel_typename);
			viewHolder.takeAgainText = (TextView) resultView.findViewById(R.id.license_sel_again);
			resultView.setTag(viewHolder);
		} else {
			viewHolder = (ImageViewHolder) convertView.getTag();
		}
		if (item != null) {
			// Hidden first so a recycled row never keeps a header from its previous item; the
			// checks below show it again only where a new picture-type group starts.
			viewHolder.selectLayout.setVisibility(View.GONE);
			BikePictureType bikePictureType = item.getmBikePictureType();
			if (bikePictureType != null) {
				// MessageFormat fills in the type's name and quantity, so a type named Side with
				// quantity 2 reads "Side(共2张)".
				viewHolder.brandText.setText(MessageFormat.format("{0}(共{1}张)", bikePictureType.getmName(), bikePictureType.getmQuantity()));
				if (position == 0) {
					viewHolder.selectLayout.setVisibility(View.VISIBLE);
				} else if (bikePictureType != images.get(position - 1).getmBikePictureType()){
					viewHolder.selectLayout.setVisibility(View.VISIBLE);
				} else {
					viewHolder.selectLayout.setVisibility(View.GONE);
				}
			} else {
				viewHolder.selectLayout.setVisibility(View.GONE);
			}
			// An empty or null local path falls back to the built-in drawable. Otherwise both
			// Glide caches are skipped, so a photo rewritten at the same path is read again. The
			// built-in drawable also serves as placeholder and error image.
			if (TextUtils.isEmpty(item.getmLocalImagePath())) {
				// 加载内置图片
				ImageLoader.loadResource(activity, item.getmDrawbleResourseId(), viewHolder.photoView);
			} else {
				// 加载本地图片，如果是file协议，需要把路径加上file:/协议头，才能形成完整的uri
				Glide.with(activity)
						.load("file://" + item.getmLocalImagePath())
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.placeholder(item.getmDrawbleResourseId())
						.error(item.getmDrawbleResourseId())
						.centerCrop()
						.into(viewHolder.photoView);
			}
			viewHolder.typeNameText.setText(item.getmDescribtion());
			// Listeners are reset on every bind because recycled views carry the previous row's
			// listeners; the captured position ties each click to the row now shown, and nothing
			// is reported without a listener.
			viewHolder.takeAgainText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPictureSelected(position);
					}
				}
			});
			viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPictureSelected(position);
					}
				}
			});
		}
		return resultView;
	}

	/**
	 * ViewHolder存在的意义是提升性能.
	 * <p>
	 * ListView每加载一个item就会生成一个View，这会造成性能问题，因为每次View的findViewById()都是很耗性能的
	 * 使用ViewHolder缓存加载的这些view（ListView里每个item中的view），继而提供性能。
	 */
	private class ImageViewHolder {
		public LinearLayout selectLayout;
		public TextView brandText;
		public ImageView photoView;
		public TextView typeNameText;
		public TextView takeAgainText;
	}
}
