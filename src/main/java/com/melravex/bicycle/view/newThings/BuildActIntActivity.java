/*
 * Lets the user write an activity introduction of up to 150 characters and attach photos, then
 * hands the result back to the caller. The ActIntEntity comes from saved state or the launching
 * intent. Photos come from PhotoActivity under request code 100 and are appended to the entity's
 * Tp list, which the grid adapter shows. submit() returns the entity, the trimmed text and the
 * unchanged type through setResult.
 */
package com.melravex.bicycle.view.newThings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.activity.ActIntEntity;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;

import java.util.ArrayList;

import unnamed.ActIntPhotoAdapter;
import unnamed.PhotoAdapter;
import com.melravex.bicycle.util.ToastUtil;

/** 
 * 描述：活动介绍界面
 */
public class BuildActIntActivity extends BaseActivity {

	private TextView backView;
	private TextView keepView;
	private TextView promptView;
	private EditText textInput;
	private GridView imageGrid;
	private View uploadView;

	/**
	 * Read from the "type" extra, defaulting to -1, and put back unchanged in both the saved state
	 * and the result intent.
	 */
	private int type;
	private ActIntEntity entity;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_actint);
		initViews();
		setListeners();
		loadData(savedInstanceState);
	}

	/*
	 * 初始化视图
	 */
	private void initViews() {
		backView = (TextView) findViewById(R.id.tv_buildActInt_back);
		keepView = (TextView) findViewById(R.id.tv_buildActInt_keep);
		promptView = (TextView) findViewById(R.id.tv_buildActInt_inputPrompt);
		textInput = (EditText) findViewById(R.id.et_buildActInt_text);
		imageGrid = (GridView) findViewById(R.id.gv_buildActInt_imgs);
		uploadView = findViewById(R.id.ll_buildActInt_uploadImg);

		// A transparent selector turns off the default highlight drawn behind a pressed grid cell.
		imageGrid.setSelector(new ColorDrawable(0));

	}

	/*
	 * 设置监听器
	 */
	private void setListeners() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		keepView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		uploadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPhotoPicker();
			}
		});
		textInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = s.length();
				// Shows the current length against the limit, for example "42/150".
				promptView.setText(length + "/" + 150);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Text beyond 150 characters, such as a long paste, is cut here. Deleting from the
				// Editable fires the watcher again, but the length is then exactly 150, so it does
				// not loop.
				if (str.length() > 150) {
					s.delete(150, str.length());
					ToastUtil.show(BuildActIntActivity.this, "最多输入150个字");
				}
			}
		});
		imageGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the position equal to the photo count opens the picker, which is the cell
				// right after the last photo. With 2 photos that is position 2; taps on positions
				// 0 and 1 do nothing here.
				int count = (entity.getTp() == null) ? 0 : entity.getTp().size();
				if (position == count) {
					startPhotoPicker();
				}
			}
		});
	}

	/**
	 * Saved state wins over the intent, so photos added before a recreation are not lost. If
	 * neither has an entity, an empty one is used so later calls never see null.
	 */
	private void loadData(Bundle savedInstanceState) {
		// 获取数据
		if (savedInstanceState != null) {
			entity = (ActIntEntity) savedInstanceState.getSerializable("actInt");
			type = savedInstanceState.getInt("type", -1);
		} else {
			entity = (ActIntEntity) getIntent().getSerializableExtra("actInt");
			type = getIntent().getIntExtra("type", -1);
		}
		if (null == entity) {
			entity = new ActIntEntity();
		}

		// 图片适配器
		adapter = new ActIntPhotoAdapter(this, this, null);
		imageGrid.setAdapter(adapter);
		fillViews();
	}

	/*
	 * 填充视图
	 */
	private void fillViews() {
		if (!ToastUtil.isEmpty(entity.getWz())) {
			textInput.setText(entity.getWz());
		}
		if (null != entity.getTp() && !entity.getTp().isEmpty()) {
			adapter.setData(entity.getTp());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("type", type);
		if (null != entity) {
			outState.putSerializable("actInt", entity);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches startPhotoPicker.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// 提取图片路径
			Bundle bundle = data.getExtras();
			ArrayList<String> pic_list = bundle.getStringArrayList("pic_list");
			if (pic_list != null && !pic_list.isEmpty()) {
				appendImages(pic_list);
			}
		}
	}

	/*
	 * 打开图片选择控件
	 */
	private void startPhotoPicker() {
		int count = (entity.getTp() != null) ? entity.getTp().size() : 0;
		// The typed text is copied into the entity first because onSaveInstanceState serializes
		// only the entity.
		entity.setWz(textInput.getText().toString().trim());

		Intent intent = new Intent(this, PhotoActivity.class);
		// Passes the number of free slots out of 6, for example 4 photos leaves 2.
		intent.putExtra("surplus_count", 6 - count);
		startActivityForResult(intent, 100);
	}

	/*
	 * 添加图片至集合中
	 */
	private void appendImages(ArrayList<String> images) {
		if (null == entity.getTp()) {
			// On the first batch, the picked list itself becomes the entity's list; later batches
			// are appended to it.
			entity.setTp(images);
		} else {
			entity.getTp().addAll(images);
		}
		// Keeps Tpgs equal to the list size after each append.
		entity.setTpgs(entity.getTp().size()); // 设置图片数量
		adapter.setData(entity.getTp());
	}

	/*
	 * 提交
	 */
	private void submit() {
		String text = textInput.getText().toString().trim();
		// Both non-empty text and at least one photo are required; if either is missing the same
		// message is shown.
		if (ToastUtil.isEmpty(text) || null == entity.getTp() || entity.getTp().size() < 1) {
			ToastUtil.show(this, getResources().getString(R.string.needImageText));
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("actInt", entity);
		intent.putExtra("content", text);
		setResult(RESULT_OK, intent);
		this.finish();
	}

}
