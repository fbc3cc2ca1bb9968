/*
 * Custom-drawn vertical picker. It measures itself to VISIBLE_ITEMS rows, draws the items around
 * currentItem shifted by scrollOffset, and turns drags and taps into setCurrentItem calls.
 * setCurrentItem notifies listeners only when the index actually changes. setAdapter replaces the
 * data and clamps the index without notifying anyone.
 */
package com.bratanor.edusun.publicmodule.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动换选项，点中间上方/下方的选项也会滚一格，中间一行为当前选中。
 *
 */
public class WheelView extends View {

	/**
	 * onMeasure makes the view this many rows tall, and onDraw centers the selection on the middle
	 * row.
	 */
	private static final int VISIBLE_ITEMS = 5;	// 可见的行数，奇数
	private static final int TEXT_SIZE_SP = 18;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private Paint textPaint;
	private Paint centerPaint;
	/**
	 * Twice the text size, used as the row pitch for measuring, drawing and drag thresholds.
	 */
	private int itemHeight;
	private float scrollOffset;	// 手指拖动但还没换行的偏移
	/**
	 * lastY is the previous move position, used for step-by-step dragging; downY is the press
	 * position, used to tell a tap from a drag.
	 */
	private float lastY;
	private float downY;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new Paint();
		centerPaint.setColor(Color.parseColor("#2200a0e9"));
		itemHeight = (int) (textSize * 2);
	}

	/**
	 * 设置数据；当前项超出新数据时退到最后一项。
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getCount();
		if (currentItem >= count) {
			// The index is set directly here, so listeners are not told. For an empty adapter the
			// index becomes 0.
			currentItem = count > 0 ? count - 1 : 0;
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中第index项（超出范围时取最近的一项），值变了就通知监听器。
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// For example, with count 12, index 15 becomes 11 and -2 becomes 0.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The width fits the longest item at 1.6 times the width of "0" per character, with room
		// for at least 2 characters.
		int width = (int) (textPaint.measureText("0") * Math.max(maxLength, 2) * 1.6f)
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or at-most constraint from the parent override the computed
		// size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, centerPaint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Offset from the row center to the text baseline, so text sits vertically centered in its
		// row.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One extra row on each side, so items sliding in during a drag are drawn before they
		// reach the visible area.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			String text = index >= 0 && index < getCount() ? adapter.getItem(index) : null;
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			// 离中间越远颜色越淡
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f)));
			int alpha = (int) (255 * (1f - 0.7f * distance));
			textPaint.setColor(i == 0 ? Color.argb(alpha, 0, 0, 0) : Color.argb(alpha, 80, 80, 80));
			canvas.drawText(text, getWidth() / 2f, y + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖过半行选上一项，向上拖过半行选下一项
			while (scrollOffset > itemHeight / 2f && currentItem > 0) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset < -itemHeight / 2f && currentItem < getCount() - 1) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// 到头了不再跟随
			if ((currentItem == 0 && scrollOffset > 0) || (currentItem == getCount() - 1 && scrollOffset < 0)) {
				scrollOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Movement under a quarter row counts as a tap, not a drag.
			if (Math.abs(event.getY() - downY) < itemHeight / 4f) {
				// 轻点：点在中间行上方或下方就滚一格
				float fromCenter = event.getY() - getHeight() / 2f;
				if (fromCenter > itemHeight / 2f) {
					// Rows from the center, rounded. For example, with itemHeight 72, a tap 150 px
					// below the center gives (150 + 36) / 72 = 2.58, so 2 rows down are selected.
					// setCurrentItem clamps at the ends.
					setCurrentItem(currentItem + (int) ((fromCenter + itemHeight / 2f) / itemHeight));
				} else if (fromCenter < -itemHeight / 2f) {
					setCurrentItem(currentItem - (int) ((-fromCenter + itemHeight / 2f) / itemHeight));
				}
			}
			// The offset is dropped on release, so the wheel snaps to the selected row without
			// animation.
			scrollOffset = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
