/*
 * Hosts a free-hand drawing pad and returns the drawing to the calling screen as a PNG file.
 * onCreate adds a BoardView to the whiteboard_canvas container and routes the back, clear and send
 * buttons through onClick. Touches extend one Path that both on-screen drawing and export read,
 * and a flag records whether any stroke has begun. On send, save refuses an empty board, renders
 * the path onto a fresh white bitmap, writes it to a timestamped file and finishes with the file's
 * absolute path. Any exception keeps the activity open and shows a toast.
 */
package com.bratanor.edusun.conversation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.PhotoProcess;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 涂鸦板：手指在白色画布上画线，发送时把画布存为PNG（PhotoProcess.FILE_PATH下），以RESULT_OK返回"path"
 */
public class WhiteboardActivity extends BaseActivity implements View.OnClickListener {

	private BoardView mBoard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whiteboard_activity);

		mBoard = new BoardView(this);
		((FrameLayout) findViewById(R.id.whiteboard_canvas)).addView(mBoard, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.whiteboard_back).setOnClickListener(this);
		findViewById(R.id.whiteboard_clear).setOnClickListener(this);
		findViewById(R.id.whiteboard_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.whiteboard_back:
			finish();
			break;
		case R.id.whiteboard_clear:
			mBoard.clear();
			break;
		case R.id.whiteboard_send:
			save();
			break;
		}
	}

	private void save() {
		// The flag turns false on the first touch-down, so even a single tap without movement
		// counts as content.
		if (mBoard.isEmpty()) {
			Toast.makeText(this, R.string.whiteboard_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			File dir = new File(PhotoProcess.FILE_PATH);
			dir.mkdirs();
			// The millisecond timestamp in the name keeps each send from overwriting an earlier
			// drawing in the same folder.
			File file = new File(dir, "whiteboard_" + System.currentTimeMillis() + ".png");
			Bitmap bitmap = mBoard.toBitmap();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The stream is closed even if compress throws; the exception then reaches the
				// catch below and no result is set.
				out.close();
			}
			bitmap.recycle();
			// The caller receives the absolute file path under the "path" extra. The back button
			// finishes without setResult, so the caller gets the default canceled result instead.
			setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
			finish();
		} catch (Exception e) {
			Toast.makeText(this, R.string.whiteboard_save_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 画布：记录每一笔的路径
	 */
	private static class BoardView extends View {
		/**
		 * Every stroke lives in this one path. Each ACTION_DOWN starts a new subpath with moveTo,
		 * so strokes stay separate but are all redrawn together on every onDraw.
		 */
		private final Path mPath = new Path();
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean mEmpty = true;

		BoardView(Context context) {
			super(context);
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			// Converts 6 dp to pixels, e.g. 12 px at density 2.0, so lines keep the same visual
			// thickness across screens.
			mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true for DOWN is what keeps MOVE and UP for the same gesture coming. Any
			// other action returns false and leaves the path unchanged.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPath.moveTo(event.getX(), event.getY());
				mEmpty = false;
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				mPath.lineTo(event.getX(), event.getY());
				break;
			default:
				return false;
			}
			invalidate();
			return true;
		}

		void clear() {
			mPath.reset();
			mEmpty = true;
			invalidate();
		}

		boolean isEmpty() {
			return mEmpty;
		}

		Bitmap toBitmap() {
			// createBitmap rejects a zero size, so a board that has not been laid out yet yields a
			// 1x1 white image instead of throwing.
			int width = Math.max(getWidth(), 1);
			int height = Math.max(getHeight(), 1);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The view's white background is not part of this canvas, so it is painted here.
			// Without it the PNG would have transparent pixels around the black lines.
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(mPath, mPaint);
			return bitmap;
		}
	}
}
