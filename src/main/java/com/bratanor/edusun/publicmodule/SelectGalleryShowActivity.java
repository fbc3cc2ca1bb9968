/*
 * Shows one album's paths in a grid whose GridAdapter holds the current selection and its limit.
 * The receiver registered at the end of onCreate calls updateDone on every broadcast, which keeps
 * the done button's count and enabled state in step with the selection. The receiver is
 * unregistered in onDestroy. Pressing done returns a copy of the selection under "path"; pressing
 * back finishes with no result set.
 */
package com.bratanor.edusun.publicmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bratanor.adapter.GridAdapter;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;

import java.util.ArrayList;

/**
 * 一个相册内的图片（或视频）网格，勾选后"完成"以RESULT_OK返回所选路径"path"（ArrayList）
 */
public class SelectGalleryShowActivity extends BaseActivity implements View.OnClickListener {

	/** GridAdapter在勾选变化时发送的广播 */
	public static final String GALLERTSHOW_ACTION = "com.bratanor.edusun.publicmodule.GALLERY_SHOW";

	/**
	 * Extra keys shared with SelectGalleryActivity, which fills them when it starts this screen.
	 */
	public static final String EXTRA_PATHS = "paths";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_MAX_COUNT = "maxCount";

	private GridAdapter mAdapter;
	private Button mDoneButton;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateDone();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_gallery_show_activity);

		ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
		// A missing paths extra gives an empty grid instead of a failure.
		if (paths == null) {
			paths = new ArrayList<String>();
		}
		((TextView) findViewById(R.id.gallery_show_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
		findViewById(R.id.gallery_show_back).setOnClickListener(this);
		mDoneButton = (Button) findViewById(R.id.gallery_show_done);
		mDoneButton.setOnClickListener(this);

		GridView grid = (GridView) findViewById(R.id.gallery_show_grid);
		mAdapter = new GridAdapter(this, paths, grid);
		mAdapter.setType(getIntent().getIntExtra(EXTRA_TYPE, 1));
		// Math.max keeps the limit at least 1, so a "maxCount" of 0 or below still allows one
		// selection.
		mAdapter.setMaxSelectedCount(Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1)));
		grid.setAdapter(mAdapter);
		// Called once before any broadcast arrives, so the button reflects the initial selection.
		updateDone();

		// Registered only after mAdapter and mDoneButton are assigned, because updateDone
		// dereferences both.
		registerReceiver(mReceiver, new IntentFilter(GALLERTSHOW_ACTION));
	}

	/**
	 * The button text shows the selected count against the limit. The button is disabled while
	 * nothing is selected, so done never returns an empty list.
	 */
	private void updateDone() {
		mDoneButton.setText(getString(R.string.gallery_done, mAdapter.get().size(), mAdapter.getMaxSelectedCount()));
		mDoneButton.setEnabled(!mAdapter.get().isEmpty());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_show_back:
			finish();
			break;
		case R.id.gallery_show_done:
			Intent data = new Intent();
			// The selection is copied into a new ArrayList for the result.
			data.putStringArrayListExtra("path", new ArrayList<String>(mAdapter.get()));
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
