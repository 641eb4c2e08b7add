/*
 * Builds the line that lists the users who liked a post: a like icon, then the nicknames separated
 * by "、", then a closing phrase. Each nickname is clickable and reports its list position to the
 * listener. The listener field is replaced on every call, so clicks in text built earlier go to
 * the newest listener.
 */
package com.melravex.bicycle.model.span;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.community.LikedUsers;

import java.util.ArrayList;

public class LikedUsersTextBuilder {

	private LikeClickListener listener;
	/*样式选择器*/
	private boolean enabled = false;
	private int style = 0;
	public interface LikeClickListener {
		void onLikeClick(int positon);
	}

	private class LikeSpan extends android.text.style.ClickableSpan implements
			android.view.View.OnClickListener {

		private int index;
		private int style;

		public LikeSpan(int index2, int style2) {
			index = index2;
			style = style2;
		}

		public void onClick(android.view.View view) {
			listener.onLikeClick(index);
		}

		/**
		 * Style 1 is cyan, style 3 is white and style 2 keeps the default color; all three remove
		 * the underline, and any other style leaves the paint unchanged.
		 */
		public void updateDrawState(android.text.TextPaint ds) {
			if (style == 1) {
				ds.setColor(android.graphics.Color.rgb(0, 255, 247));
				ds.setUnderlineText(false);
			}
			if (style == 2) {
				ds.setUnderlineText(false);
			}
			if (style == 3) {
				ds.setColor(Color.WHITE);
				ds.setUnderlineText(false);
			}
		}
	}
	
	public SpannableStringBuilder buildLikeText(Context mContext , ArrayList<LikedUsers> likedUsersList, int likeSize,
			LikeClickListener likeclicklistener, int textViewStyle) {
		listener = likeclicklistener;
		style = textViewStyle;
		ImageSpan image = new ImageSpan(mContext, R.drawable.ic_community_zan);
		// The icon replaces the "p", and the two-character prefix shifts every name span by its
		// length.
		SpannableString spanString = new SpannableString("p\r");
		spanString.setSpan(image, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(spanString);
		int spanPos = 0;
		for (int i = 0; i < likedUsersList.size(); i++) {
			String result = likedUsersList.get(i).nickname;
			if (i < likedUsersList.size() - 1) {
				result = result + "、";
			}
			// E.g. the nicknames A and Bo give "A、" at 2–4 and "Bo" at 4–6.
			spanPos = spanPos
					+ result.length();
			spanStrBuilder.append(result);
			spanStrBuilder.setSpan(new LikeSpan(i, textViewStyle),
					spanPos - result.length() + spanString.length(),spanPos
					+ spanString.length(), 0);
		}

		// likeSize is the total number of likes and is separate from the list length, so five or
		// more likes show that number after 等.
		if (likeSize >= 5) {
			return spanStrBuilder.append("等").append((likeSize) + "人觉得很赞");
		} else {
			return spanStrBuilder.append("觉得很赞");
		}
			
	}
	
}
