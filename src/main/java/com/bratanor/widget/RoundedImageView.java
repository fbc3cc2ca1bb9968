/*
 * Clips the ImageView's own drawing to a rounded rectangle the size of the view, then strokes a
 * border just inside that edge; both sizes are in pixels, and each setter triggers a redraw.
 */
package com.bratanor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角头像. The picture is clipped to a rectangle with the corner radius, and a border of the
 * border width is drawn along that edge.
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius = 0;
	private float borderWidth = 0;
	private int borderColor = Color.WHITE;

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 圆角半径(px) */
	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	/** 边框宽度(px) */
	public void setBorderWidth(float width) {
		borderWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		// With radius 0 nothing is clipped, and any border is drawn with square corners.
		if (cornerRadius > 0) {
			clipPath.reset();
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
			// save and restore confine the clip to the picture, so the border below is drawn
			// without it.
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			float half = borderWidth / 2;
			// The stroke is centred on its path, so insetting by half the width keeps it inside
			// the view, e.g. 2 px for a 4 px border; rect is set afresh at the start of every
			// draw, so the inset never builds up.
			rect.inset(half, half);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
		}
	}
}
