/*
 * An ImageView that, once setmActivity has been called, scales each bitmap set through
 * setImageBitmap to the screen width with an image matrix and centers short results vertically.
 * Until then it behaves as a plain ImageView.
 */
package com.bratanor.edusun.publicmodule.imageview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图浏览用的ImageView：设置了所在Activity后，图片按屏幕宽度拉伸显示，
 * 拉伸后比屏幕矮的图片竖直居中
 */
public class StretchImageView extends ImageView {

	private Activity mActivity;

	public StretchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null && mActivity != null) {
			stretch(bm.getWidth(), bm.getHeight());
		}
	}

	/**
	 * 按屏幕宽度缩放图片
	 */
	private void stretch(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		// 已布局时按控件高度居中，否则按屏幕高度
		int screenHeight = getHeight() > 0 ? getHeight() : mActivity.getWindowManager().getDefaultDisplay().getHeight();
		// The scale depends on width alone and applies to both axes. For example, a 540x300 bitmap
		// on a 1080-wide screen gets scale 2 and a height of 600.
		float scale = (float) screenWidth / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		float scaledHeight = height * scale;
		// Continuing the example with a view 1800 tall: 600 < 1800, so the image moves down (1800
		// - 600) / 2 = 600. Taller images stay aligned to the top.
		if (scaledHeight < screenHeight) {
			matrix.postTranslate(0, (screenHeight - scaledHeight) / 2);
		}
		// The MATRIX scale type is required for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
	}
}
