/*
 * Draws a circular progress ring. onDraw fits a circle into the padded area, paints a faint full
 * rim, then a white arc from the top whose sweep is the stored degrees, and centres the text
 * inside it. Both setters normalise their input and call invalidate; onMeasure asks for 80dp
 * square unless the parent decides otherwise.
 */
package com.bratanor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度: a grey rim with a bar over it that covers progress degrees (0 to 360), and a text
 * (e.g. "45%") in the middle.
 */
public class ProgressWheel extends View {

	private int progress = 0;
	private String text = "";

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();
	private float barWidth;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Stroke and text sizes scale with density: at density 2 the stroke is 8 px and the text
		// 28 px.
		barWidth = 4 * density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(barWidth);
		rimPaint.setColor(0x44FFFFFF);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		barPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 进度, 以度计(0-360) */
	public void setProgress(int progress) {
		// Clamped to 0..360, so 400 becomes 360 and -5 becomes 0; 45% would be passed as 162.
		this.progress = Math.max(0, Math.min(360, progress));
		invalidate();
	}

	public void setText(String text) {
		// Null becomes an empty string, so drawText never receives null.
		this.text = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		// resolveSize keeps the 80dp request unless the spec is EXACTLY or its AT_MOST limit is
		// smaller.
		int w = resolveSize(size, widthMeasureSpec);
		int h = resolveSize(size, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the circle's edge, so the diameter loses one bar width: a 160
		// px square with an 8 px bar gives 152, and the stroke spans 4 to 156.
		float diameter = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - barWidth;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		circleBounds.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
		canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
		// A start of -90 degrees is the top of the circle, and the sweep runs clockwise by the
		// progress in degrees.
		canvas.drawArc(circleBounds, -90, progress, false, barPaint);
		// ascent is negative and descent positive, so subtracting their mean puts the glyphs'
		// vertical middle on cy.
		float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, cx, textY, textPaint);
	}
}
