/*
 * Lets the user pick tags from a grid and returns the picked text to the caller. Arguments come
 * from the launching Intent, or from the saved Bundle after recreation, and set the title, the
 * preset text and the grid. Picking and unpicking in TagAdapter edit the shared inputContent
 * string and the count of picks, and every edit is written back to inputView. The back key ends in
 * submit, which returns the text shown in inputView with RESULT_OK.
 */
package com.melravex.bicycle.view.newThings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseActivity;

import com.melravex.bicycle.util.ToastUtil;
import unnamed.SelectTagBackListener;
import unnamed.SelectTagKeepListener;
import unnamed.SelectTagTagListener;

/**
 * 标签选取
 */
public class SelectTagActivity extends BaseActivity{
	// 已选标签之间的分隔符
	private static final String SEPARATOR = "、";

	private TextView backView, keepView;
	private TextView titleView, inputView;
	private GridView tagGridView;
	private TagAdapter tagAdapter;

	/**
	 * type is passed back unchanged in the result; count tracks picks added since the last reset
	 * and is compared with limitCount, the most tags kept at once.
	 */
	private int type,count,limitCount;
	private String title,inputContent;
	private String[] tags;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecttag);
		initViews();
		bindListeners();
		// Must run after initViews, since refreshViews writes into those views.
		readArguments(savedInstanceState);
	}
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.tv_selectTag_title);
		backView = (TextView) findViewById(R.id.tv_selectTag_back);
		keepView = (TextView) findViewById(R.id.tv_selectTag_keep);
		inputView = (TextView) findViewById(R.id.tv_selectTag_inputContent);
		tagGridView =(GridView) findViewById(R.id.gv_selectTag_Tags);
	}
	
	private void bindListeners(){
		backView.setOnClickListener(new SelectTagBackListener(this));
		keepView.setOnClickListener(new SelectTagKeepListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("type", type);
		outState.putInt("limitCount", limitCount);
		outState.putInt("count", count);
		// Empty title or content is not saved, so after recreation getString gives null and
		// refreshViews leaves that text view as inflated.
		if(!ToastUtil.isEmpty(title)) {
			outState.putString("title", title);
		}
		if(!ToastUtil.isEmpty(inputContent)) {
			outState.putString("inputContent", inputContent);
		}
		if(tags!=null) {
			outState.putStringArray("tags", tags);
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and turned into a submit, so leaving this way still returns
			// RESULT_OK with the current text.
			submit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 读取传参
	 * 
	 * @param savedInstanceState
	 */
	private void readArguments(Bundle savedInstanceState) {
		if(savedInstanceState!=null) {
			title = savedInstanceState.getString("title");
			type = savedInstanceState.getInt("type");
			tags = savedInstanceState.getStringArray("tags");
			limitCount = savedInstanceState.getInt("limitCount");
			inputContent = savedInstanceState.getString("inputContent");
			count = savedInstanceState.getInt("count");
		} else {
			title = getIntent().getStringExtra("title");
			tags = getIntent().getStringArrayExtra("tags");
			type = getIntent().getIntExtra("type", -1);
			inputContent = getIntent().getStringExtra("content");
			limitCount = getIntent().getIntExtra("limitCount", 1);
		}
		refreshViews();
	}

	/**
	 * 更新界面
	 */
	private void refreshViews() {
		if(!ToastUtil.isEmpty(title)) {
			titleView.setText(title);
		}
		if(!ToastUtil.isEmpty(inputContent)) {
			inputView.setText(inputContent);
		}
		setupAdapter();
	}

	/**
	 * 加载适配器
	 */
	private void setupAdapter() {
		// With no tags array the grid gets no adapter and stays empty.
		if(tags!=null) {
			tagAdapter = new TagAdapter(tags);
			tagGridView.setAdapter(tagAdapter);
		}
	}

	/**
	 * Gives code outside the class a way to call the private submit.
	 */
	public static void submitTags(SelectTagActivity activity) {
		activity.submit();
	}

	/**
	 * 返回所选标签
	 */
	private void submit() {
		// Reads the view rather than the inputContent field; addTag and removeTag keep the two in
		// step by setting the view text after each edit.
		String inputContent = inputView.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("content", inputContent);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Holds its own reference to the tag array but reads and changes the activity's inputContent
	 * and count, so choosing through it changes what submit returns.
	 */
	public class TagAdapter extends BaseAdapter {
		private String[] tags;

		public TagAdapter(String[] tags) {
			this.tags = tags;
		}

		@Override
		public int getCount() {
			return tags.length;
		}

		public String getTagAt(int index) {
			return tags[index];
		}

		public boolean isChosen(int position) {
			return isTagChosen(getTagAt(position));
		}

		public void chooseTag(int position) {
			addTag(getTagAt(position));
		}

		public void unchooseTag(int position) {
			removeTag(getTagAt(position));
		}

		@Override
		public Object getItem(int position) {
			return getTagAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tagView;
			// The inner TextView is stored as the row's tag on inflation and fetched on reuse, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectTagActivity.this).inflate(
						R.layout.item_selecttag_tag, null);
				tagView = (TextView)convertView.findViewById(R.id.tv_selectTag_tag);
				convertView.setTag(tagView);
			} else {
				tagView = (TextView)convertView.getTag();
			}
			
			tagView.setText(getTagAt(position));
			// Only whole tags between separators match, so a tag contained in a longer chosen tag
			// does not show as selected.
			if(isTagChosen(getTagAt(position))) {
				tagView.setSelected(true);
			} else {
				tagView.setSelected(false);
			}
			// A new listener is attached on every bind, so a recycled row always carries its
			// current position.
			tagView.setOnClickListener(new SelectTagTagListener(this,position));
			
			return convertView;
		}
		
		/**
		 * Padding both strings with the separator lets the first and last entries match, e.g.
		 * content "AB、C": tag "C" matches because "、AB、C、" contains "、C、", while tag "B" does not;
		 * null or empty content always gives false.
		 */
		private boolean isTagChosen(String tag) {
			//判断输入的TextView里是否含有该tag
			if(ToastUtil.isEmpty(inputContent) 
					|| !(SEPARATOR+inputContent+SEPARATOR).contains(SEPARATOR+tag+SEPARATOR)) {
				return false;
			} else {
				return true;
			}
		}
		
		/**
		 * count is only decremented while above zero, so it never goes negative; inputView is then
		 * set to the new content, which may be null.
		 */
		private void removeTag(String tag) {
			//移除tag
			if(count > 0) {
				count--;
			}
			// The tag is matched as a whole entry between separators, so one separator goes with it,
			// e.g. "A、B" minus B gives "A"; removing the only tag leaves null.
			String padded = (SEPARATOR+inputContent+SEPARATOR).replace(SEPARATOR+tag+SEPARATOR, SEPARATOR);
			inputContent = padded.length() > SEPARATOR.length()
					? padded.substring(SEPARATOR.length(), padded.length()-SEPARATOR.length()) : null;
			inputView.setText(inputContent);
		}
		
		/**
		 * Any tag containing "不限" replaces the whole content and resets count to 0, so the next
		 * ordinary pick clears it through the count == 0 step.
		 */
		private void addTag(String tag) {
			//添加tag
			if(tag.contains("不限")) {
				count = 0;
				inputContent = "不限";
			} else {
				if(count == 0) {
					inputContent = null;
				}
				// At the limit the last entry is dropped first: with limitCount 2, content "A、B"
				// and count 2, picking C removes B (count 1), then appends C, giving "A、C" with
				// count 2.
				if(count >= limitCount) {
					if(!ToastUtil.isEmpty(inputContent)) {
						//数量已达上限则去掉最后一个tag
						String[] tags = inputContent.split(SEPARATOR);
						String lastTag = tags[tags.length-1];
						if(isTagChosen(lastTag)) {
							removeTag(lastTag);
						}
					}
				}
				count++;
				if(!ToastUtil.isEmpty(inputContent)) {
					inputContent += SEPARATOR+tag;
				} else {
					inputContent = tag;
				}
			}
			inputView.setText(inputContent);
		}
	}

}
