/*
 * Decodes the photo at the "path" extra once in onCreate and holds it until the screen is
 * destroyed. Every exit goes through finishWith, so the caller must read "type", not the result
 * code, to know whether to send.
 */
package com.bratanor.edusun.conversation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.PhotoProcess;

/**
 * 图片预览：确认后以结果码2返回"type"（启动时传入的类型）和"path"，取消时"type"为0
 */
public class ChatPhotoPreviewActivity extends BaseActivity implements View.OnClickListener {

	/** 返回结果的结果码 */
	public static final int RESULT_PREVIEW = 2;

	private int type;
	private String path;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_photo_preview);

		type = getIntent().getIntExtra("type", 0);
		path = getIntent().getStringExtra("path");

		findViewById(R.id.preview_cancel).setOnClickListener(this);
		findViewById(R.id.preview_ok).setOnClickListener(this);
		ImageView image = (ImageView) findViewById(R.id.preview_image);
		if (path != null) {
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			// Decoded with the screen width and height as the target size.
			bitmap = PhotoProcess.getSmallPhoto(path, width, height);
		}
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			Toast.makeText(this, R.string.chat_preview_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_ok:
			// Confirming after a failed decode reports 0, so nothing is sent.
			finishWith(bitmap != null ? type : 0);
			break;
		case R.id.preview_cancel:
			finishWith(0);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back reports result code 2 with type 0 instead of the default cancelled result.
		finishWith(0);
	}

	private void finishWith(int resultType) {
		Intent data = new Intent();
		data.putExtra("type", resultType);
		data.putExtra("path", path);
		setResult(RESULT_PREVIEW, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Recycled here because the bitmap lives as long as the screen shows it.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
}
