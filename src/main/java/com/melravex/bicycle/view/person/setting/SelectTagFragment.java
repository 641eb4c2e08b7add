/*
 * Shows the tags passed in the arguments as a grid and lets the user pick some of them, returning
 * the result to the caller through finishFragment. onLoad binds the views, then the listeners,
 * then initData, which reads the arguments and sets the grid's adapter. The selection lives in one
 * shared string, selectedTags, joined with "、". TagAdapter's click handlers rewrite that string
 * and mirror it in inputContentView, then call notifyDataSetChanged so that getView redraws each
 * cell's selected state from it.
 */
package com.melravex.bicycle.view.person.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.ToastUtil;

public class SelectTagFragment extends BaseFragment {
	private GridView tagGrid;
	private TextView inputContentView;
	private TextView titleView;
	private TextView backView;
	private TextView submitView;
	
	/**
	 * Counts tags added since the last reset. When it is 0, the next ordinary tag starts a fresh
	 * selection string.
	 */
	private int selectedCount;
	/**
	 * Read with Bundle.getInt, so a missing "limitCount" gives 0. With 0 every add replaces the
	 * previous tag, which makes the grid single-select.
	 */
	private int limitCount;
	private String[] tags;
	/**
	 * Tags joined with "、", or null when nothing is picked. This string is both the shown text and
	 * the submitted result.
	 */
	private String selectedTags;
	
	private TagAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_ter_tag, container, false);
	}
	
	private void bindViews(View view){
		titleView = (TextView)view.findViewById(R.id.tv_selectTag_title);
		backView = (TextView)view.findViewById(R.id.tv_selectTag_back);
		submitView = (TextView)view.findViewById(R.id.activity_modify_feedback_submit);
		inputContentView = (TextView)view.findViewById(R.id.tv_selectTag_inputContent);
		tagGrid = (GridView)view.findViewById(R.id.gv_selectTag_Tags);
	}
	
	@Override
	public void onLoad() {
		bindViews(getView());
		bindListeners();
		initData();
	}
	
	private void bindListeners(){
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishFragment(SelectTagFragment.this, null, R.anim.slide_out_right);
			}
		});
		
		submitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty selection is refused with a toast and the page stays open. Back, by
				// contrast, finishes with a null result.
				if (TextUtils.isEmpty(selectedTags)) {
					ToastUtil.show(getActivity(), "没有任何选择");
					return;
				}
				finishFragment(SelectTagFragment.this, selectedTags, R.anim.slide_out_right);
			}
		});
	}
	
	private void initData(){
		tags = getArguments().getStringArray("tags");
		
		String title = getArguments().getString("title");
		titleView.setText(title);
		
		limitCount = getArguments().getInt("limitCount");
		selectedTags = getArguments().getString("selectTag");
		if (!TextUtils.isEmpty(selectedTags)) {
			inputContentView.setText(selectedTags);
		}
		
		adapter = new TagAdapter();
		tagGrid.setAdapter(adapter);
		submitView.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("InflateParams")
	private class TagAdapter extends BaseAdapter{
		
		@Override
		public Object getItem(int position) {
			return getTagAt(position);
		}
		
		@Override
		public int getCount() {
			return tags.length;
		}
		
		public String getTagAt(int position){
			return tags[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tagView;
			// The tag TextView is kept as the row's tag so that recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_selecttag_tag, null);
				tagView = (TextView)convertView.findViewById(R.id.tv_selectTag_tag);
				convertView.setTag(tagView);
			}else {
				tagView = (TextView)convertView.getTag();
			}
			tagView.setText(getTagAt(position));
			
			if (isSelected(getTagAt(position))) {
				tagView.setSelected(true);
			}else {
				tagView.setSelected(false);
			}
			
			// The listener is set again on every bind, so a recycled row always acts on its
			// current position.
			tagView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String tag = getTagAt(position); 
					if (isSelected(tag)) {//如果已经选中了,则点击取消
						removeTag(tag);
					}else {
						addTag(tag);
					}
					// Redraws the grid so every cell's selected state follows the updated string.
					notifyDataSetChanged();
				}
			});
			
			return convertView; 
		}
		
		private boolean isSelected(String tag){
			if (ToastUtil.isEmpty(selectedTags)) {
				return false;
			}
			String[] tagArray = selectedTags.split("、");
			for (String t : tagArray) {
				if (t.equals(tag)) {
					return true;
				}
			}
			return false;
		}
		
		private void removeTag(String tag){
			if (selectedCount > 0) {
				selectedCount--;
			}
			// Each piece is compared whole, so only the exact tag goes and its separator with it:
			// "A、B" minus B gives "A".
			StringBuilder rest = new StringBuilder();
			for (String t : selectedTags.split("、")) {
				if (!t.equals(tag)) {
					if (rest.length() > 0) {
						rest.append("、");
					}
					rest.append(t);
				}
			}
			// Removing the only tag makes the selection null rather than "".
			selectedTags = rest.length() == 0 ? null : rest.toString();
			inputContentView.setText(selectedTags);
		}
		
		private void addTag(String tag){
			// Any tag containing "不限" replaces the whole selection and resets the count to 0. The
			// next ordinary tag then discards "不限".
			if (tag.contains("不限")) {
				selectedCount = 0;
				selectedTags = "不限";
			}else {
				if (selectedCount == 0) {
					selectedTags = null;
				}
				// At the limit, the most recently added tag is dropped first. Example with limit 2
				// and "A、B": adding C removes B (count 1), then appends C, giving "A、C" with count
				// 2.
				if (selectedCount >= limitCount && !ToastUtil.isEmpty(selectedTags)) {
					String[] tagArray = selectedTags.split("、");
					String lastTag = tagArray[tagArray.length - 1];
					if (isSelected(lastTag)) {
						removeTag(lastTag);
					}
				}
				
				selectedCount++;
				if (!ToastUtil.isEmpty(selectedTags)) {
					selectedTags = selectedTags + "、"+ tag;
				}else {
					selectedTags = tag;
				}
			}
			inputContentView.setText(selectedTags);
		}
	}
}
