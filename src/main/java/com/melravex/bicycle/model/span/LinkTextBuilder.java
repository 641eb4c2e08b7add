package com.melravex.bicycle.model.span;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

/**
 * LinkTextBuilder
 *
 * 改变并且点击监听TextView中字符串的类
 */
public class LinkTextBuilder {
	
	/**
	 * 点击事件监听器
	 */
	private LinkClickListener listener;
	
	/**
	 * LinkSpan
	 *
	 * 点击事件
	 */
	private class LinkSpan extends android.text.style.ClickableSpan implements android.view.View.OnClickListener {
		private int linkIndex;

		public LinkSpan(int linkIndex2) {
			linkIndex = linkIndex2;
		}

		public void onClick(android.view.View view) {
			// A span made by linkRange carries index 0 and fires only if a listener was set
			// earlier on this builder.
			if (listener == null)
				return;
			listener.onLinkClick(linkIndex);
		}

		public void updateDrawState(android.text.TextPaint ds) {
			ds.setColor(android.graphics.Color.rgb(44, 157, 253));
			ds.setUnderlineText(false);
		}

	}
	
	/**
	 * LinkClickListener
	 *
	 * 点击事件监听器接口
	 */
	public interface LinkClickListener {
		void onLinkClick(int linkIndex);
	}
	
	/**
	 * linkRange
	 *
	 * 改变传入的类中指定范围的字符串为可点击的SpannableString
	 * 
	 * @param  str     传入的字符串
	 * @param  start   点击的开始位置
	 * @param  end     点击的结束位置	 
	 * @return         返回指定范围为可点击的SpannableString
	 */
	public SpannableString linkRange(String str, int start, int end) {
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(new LinkSpan(0), start, end, 0);
		return spannableString;
	}

	/**
	 * linkSplitText
	 *
	 * 改变传入的类中指定范围的字符串为可点击的SpannableStringBuilder
	 * 
	 * @param  fullStr  传入的字符串
	 * @param  split    需要点击的内容按照什么进行分割
	 * @param  name     需要点击的分割后的内容
	 * @param  listener 点击事件监听器接口
	 * @return          返回指定内容可点击的SpannableStringBuilder
	 */
	public SpannableStringBuilder linkSplitText(String fullStr, String split,
			String name, LinkClickListener listener) {
		this.listener = listener;
		SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder();
		spanStrBuilder.append(fullStr);
		// split takes a regular expression, so characters like "." or "|" in the separator are
		// read as regex syntax.
		String[] linkStrs = fullStr.split(split);
		int linkIndex = 0;
		int start = 0;
		for (String linkStr : linkStrs) {
			// Each piece is located after the end of the previous one, and name is searched only
			// within that piece; a piece without name gets no span.
			int pieceStart = fullStr.indexOf(linkStr, start);
			int nameStart = linkStr.indexOf(name);
			start = pieceStart + linkStr.length();
			if (nameStart >= 0) {
				nameStart += pieceStart;
				spanStrBuilder.setSpan(new LinkSpan(linkIndex), nameStart, nameStart + name.length(), 0);
			}
			linkIndex++;
		}
		return spanStrBuilder;
	}

	/**
	 * 将整个字符串改为可点击的SpannableStringBuilder
	 */
	public SpannableStringBuilder buildLinkedText(String str, final int index,
			LinkClickListener listener) {
		this.listener = listener;
		SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(str);
		// Index is returned unchanged to the listener on click.
		spanStrBuilder.setSpan(new LinkSpan(index), 0, str.length(), 0);
		return spanStrBuilder;
	}

}
