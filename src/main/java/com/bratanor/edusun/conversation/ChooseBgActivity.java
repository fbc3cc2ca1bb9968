/*
 * Shows the built-in chat backgrounds in a grid. A tap decodes the chosen drawable, writes it as a
 * JPEG under PhotoProcess.FILE_PATH and hands its path back through PublicModuleUtil's shared
 * photo path rather than through the result intent. Only a successful save finishes the screen; a
 * failed decode or save shows a message and keeps the grid open.
 */
package com.bratanor.edusun.conversation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.publicmodule.PublicModuleUtil;
import com.bratanor.util.PhotoProcess;

/**
 * 选择系统聊天背景：选中的背景图存为文件，路径记入PublicModuleUtil的照片路径后以RESULT_OK返回，
 * 由聊天背景设置界面预览并保存
 */
public class ChooseBgActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 系统背景 */
	private static final int[] BACKGROUNDS = { R.drawable.chat_bg1, R.drawable.chat_bg2, R.drawable.chat_bg3,
			R.drawable.chat_bg4, R.drawable.chat_bg5, R.drawable.chat_bg6, R.drawable.chat_bg7, R.drawable.chat_bg8,
			R.drawable.chat_bg9 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_choose_bg);

		findViewById(R.id.choose_bg_back).setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.choose_bg_grid);
		grid.setAdapter(new BgAdapter());
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.choose_bg_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), BACKGROUNDS[position]);
		// The file number is the position plus one, so the first cell is saved as chat_bg1.jpg.
		// The same name is rebuilt for the stored path, so the two must match.
		if (bitmap != null && PhotoProcess.savePhotoToLocal(bitmap, PhotoProcess.FILE_PATH, "chat_bg" + (position + 1) + ".jpg")) {
			PublicModuleUtil.setPhotoPath(this, PhotoProcess.FILE_PATH + "chat_bg" + (position + 1) + ".jpg");
			// RESULT_OK carries no data; the caller reads the path from PublicModuleUtil.
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, R.string.choose_bg_fail, Toast.LENGTH_SHORT).show();
		}
	}

	private class BgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return BACKGROUNDS.length;
		}

		@Override
		public Object getItem(int position) {
			return BACKGROUNDS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views come from this adapter, which only creates ImageViews, so the cast
			// holds.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(ChooseBgActivity.this);
				// Cell height is a fixed 160dp scaled by screen density; for example, density 2
				// gives 320 pixels.
				int height = (int) (160 * getResources().getDisplayMetrics().density);
				image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			image.setImageResource(BACKGROUNDS[position]);
			return image;
		}
	}
}
