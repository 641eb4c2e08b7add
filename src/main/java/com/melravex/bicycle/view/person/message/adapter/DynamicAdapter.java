/*
 * Binds feed rows for actions 0, 1 and 2 to a recycled item layout. getViewAt inflates a new row
 * or reuses one, keeping its child views in a holder stored as the view tag. It then passes the
 * holder and the item to bindItem, which fills the date, sender, action line, avatar and a preview
 * of the target content. Any exception during binding goes to CrashReporter, so one bad item does
 * not break the list. Subclasses supply onAvatarClick, which gets the sender's account id when the
 * avatar is tapped.
 */
package com.melravex.bicycle.view.person.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.message.DynamicEty;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.BaseListAdapter;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public abstract class DynamicAdapter extends BaseListAdapter<DynamicEty> {

	// holder
	private class DynamicViewHolder {
		private ImageView avatar;
		private ImageView contentPic;
		private TextView userName;
		private TextView operation;
		private TextView date;
		private TextView contentText;
	}

	// 圆角变换
	private RoundedBitmapTransform cornerTransform;
	/**
	 * Loaded on the first action-0 row and then reused for every later one.
	 */
	private Drawable zanIcon;// 赞的图标
	/**
	 * Read once in the constructor and put in front of every action-2 line.
	 */
	private String replyPrefix;

	public DynamicAdapter(Context context, ArrayList<DynamicEty> items) {
		super(context, items);
		cornerTransform = new RoundedBitmapTransform(context, 4);
		replyPrefix = context.getResources().getString(R.string.reply);
	}

	@Override
	protected View getViewAt(int pos, View convertView, ViewGroup parent) {
		View view = null;
		DynamicViewHolder holder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder attached as the tag; otherwise the holder from the earlier inflation is read
		// back.
		if (convertView == null) {
			holder = new DynamicViewHolder();
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_dynamic, null,false);
			holder.avatar = (ImageView) view
					.findViewById(R.id.dynamic_heardIcon);
			holder.contentPic = (ImageView) view
					.findViewById(R.id.dynamic_contentPic);
			holder.userName = (TextView) view
					.findViewById(R.id.dynamic_userName);
			holder.operation = (TextView) view
					.findViewById(R.id.dynamic_operation);
			holder.date = (TextView) view
					.findViewById(R.id.dynamic_date);
			holder.contentText = (TextView) view
					.findViewById(R.id.dynamic_contentText);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (DynamicViewHolder) view.getTag();
		}
		// Binding errors are reported rather than thrown, so the row view is still returned to the
		// list.
		try {
			bindItem(holder, getItem(pos));
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		return view;
	}

	/**
	 * Fills every holder view from one item. Rows are recycled, so each content branch below sets
	 * both visibility and text itself.
	 */
	private void bindItem(DynamicViewHolder holder,final DynamicEty dynamic) {

		// A null sender leaves the name empty, matching the null check in the avatar branch
		// below.
		holder.date.setText(DateUtils.formatRelativeTime(dynamic
				.getCreateTime()));
		holder.userName.setText(dynamic.getMsgFromUser() != null ? dynamic.getMsgFromUser().nickname : "");
		// 根据动作类型区分
		switch (dynamic.getMsgAction()) {
		// Action 0 clears the text and shows only the cached icon at the start of the line.
		case 0:// 赞
			holder.operation.setText("");
			if (zanIcon == null)
				zanIcon = ImageLoader
						.getDrawable(context,
								R.drawable.ic_community_zan);
			holder.operation.setCompoundDrawables(zanIcon, null, null, null);
			break;
		case 1:// 显示评论内容
			// Clearing the compound drawables removes an icon left behind by a recycled action-0
			// row.
			holder.operation.setCompoundDrawables(null, null, null, null);
			if (!ToastUtil.isEmpty(dynamic.getMsgContent()))
				holder.operation.setText(dynamic.getMsgContent());
			break;
		case 2:// 显示我的回复和回复给谁
			holder.operation.setCompoundDrawables(null, null, null, null);
			// With a reply target the line reads prefix + nickname + ":" + content. For example,
			// prefix "R", nickname "nick" and content "ok" give "Rnick:ok"; with no target it
			// becomes "R:ok".
			if (dynamic.getReplyInfo() != null
					&& !ToastUtil.isEmpty(dynamic.getMsgContent()))
				holder.operation.setText(replyPrefix
						+ dynamic.getReplyInfo().nickname + ":"
						+ dynamic.getMsgContent());
			else if (!ToastUtil.isEmpty(dynamic.getMsgContent()))
				holder.operation.setText(replyPrefix + ":"
						+ dynamic.getMsgContent());
			break;
		}
		// The avatar URL is the upload base URL joined with the sender's photo path, and the image
		// is rounded by cornerTransform.
		if (dynamic.getMsgFromUser() != null) {// 显示头像
			ImageLoader.displayImage(
					context,
					AppConstants.TFS_UPLOAD_URL
							+ dynamic.getMsgFromUser().photoUrl,
					cornerTransform, holder.avatar);
		}else {
			holder.avatar.setBackgroundResource(R.drawable.ic_launcher);
		}
		// With no social object, the deleted-content text replaces the preview.
		if (dynamic.getSocialObject() == null) {// 原内容查分为空,已设为删除
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentPic.setVisibility(View.GONE);
			holder.contentText.setText(context.getResources().getString(
					R.string.this_dynamic_has_been_deleted));
		} else if (!ToastUtil.isEmpty(dynamic.getSocialObject().srcObjectImgUrls)) {// 显示图片（多张图片只显示第一张）
			holder.contentText.setVisibility(View.GONE);
			holder.contentPic.setVisibility(View.VISIBLE);
			holder.contentText.setText("");
			// Only the first entry of a semicolon-separated list is shown. For example,
			// "a.jpg;b.jpg" loads the base URL + "a.jpg".
			String[] urls = dynamic.getSocialObject().srcObjectImgUrls
					.split(";");
			ImageLoader.displayImage(context, AppConstants.TFS_UPLOAD_URL + urls[0],
					holder.contentPic);
		} else {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentPic.setVisibility(View.GONE);
			holder.contentText.setText(dynamic.getSocialObject()
					.srcObjectContent);
		}
		// A new listener is set on every bind so it captures this row's item. Any exception in the
		// click, such as a missing sender, is reported.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					onAvatarClick(dynamic.getMsgFromUser().accId);
				} catch (Exception e) {
					CrashReporter.reportException(e);
				}
			}
		});
	}

	@Override
	protected long getItemIdAt(int pos) {
		// The row position serves as the item id.
		return (long) pos;
	}
	//点击头像，查看用户信息
	public abstract void onAvatarClick(int accId);
}
