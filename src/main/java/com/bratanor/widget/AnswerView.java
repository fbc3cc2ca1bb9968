/*
 * A vertical list of clickable TextViews, one row per string, styled from XML attributes that the
 * two-argument constructor reads. setDisplayDatas appends the rows and tags each one with its
 * index. setOnItemClickListener wires only the rows that exist when it is called, so it must come
 * after setDisplayDatas. A click reports the row index together with the current parentPosition,
 * which setDisplayDatas or setParentPosition may change.
 */
package com.bratanor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratanor.edusun.R;

import java.util.ArrayList;

public class AnswerView extends LinearLayout {

	private float textSize; // 字体的大小
	private int textColor; // 字体的颜色
	private int padding; // padding
	private int paddingLeft; // paddingLeft
	private int paddingRight; // paddingRight
	private int paddingTop; // paddingTop
	private int paddingBottom; // paddingBottom
	private int itemBackgroundColor; // item背景颜色
	private int backgroundSelector; // item背景选择器

	/**
	 * -1 until setDisplayDatas or setParentPosition supplies the position of the enclosing item.
	 */
	private int parentPosition = -1;

	private static final String TAG = "AnswerView";

	/**
	 * 需要重写的构造方法
	 * 
	 * @param context
	 */
	public AnswerView(Context context) {
		// Reads no attributes and does not set the orientation, so every style field keeps its
		// Java default of zero.
		super(context);
	}

	/**
	 * 配置的构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public AnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnswerView);
		// When this is nonzero, initTextView uses it for all four sides and ignores the per-side
		// values.
		padding = (int) ta.getDimension(R.styleable.AnswerView_padding, 0);
		paddingLeft = (int) ta.getDimension(R.styleable.AnswerView_paddingLeft, 0);
		paddingRight = (int) ta.getDimension(R.styleable.AnswerView_paddingRight, 0);
		paddingTop = (int) ta.getDimension(R.styleable.AnswerView_paddingTop, 0);
		paddingBottom = (int) ta.getDimension(R.styleable.AnswerView_paddingBottom, 0);
		// Defaults to 8sp converted to pixels, so at a scaled density of 2.0 it becomes 16 px; the
		// value is stored in px, which is why initTextView sets the size with COMPLEX_UNIT_PX.
		textSize = ta.getDimension(R.styleable.AnswerView_itemTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
		textColor = ta.getColor(R.styleable.AnswerView_itemTextColor, 0xff000000);
		itemBackgroundColor = ta.getColor(R.styleable.AnswerView_itemBackground, 0xffffffff);
		// -1 means no selector was given, and initTextView then falls back to the plain item
		// background colour.
		backgroundSelector = ta.getResourceId(R.styleable.AnswerView_itemSelector, -1);
		// The TypedArray must be recycled after the last read and must not be used afterwards.
		ta.recycle();

		// 初始化竖直展示
		setOrientation(VERTICAL);
		// 设置clickable
		setClickable(false);
		// 设置不可获取焦点
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	/**
	 * 初始化textView
	 * 
	 * @param content
	 * @param position
	 */
	private TextView initTextView(String content, int position) {

		TextView textView = new TextView(getContext());
		// 设置内容
		textView.setText(content);
		// 设置字体的大小
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// 设置字体的颜色
		textView.setTextColor(textColor);
		// 设置tag
		textView.setTag(position);
		// 设置可以点击
		textView.setClickable(true);

		// 判断背景是否需要选择效果
		if (backgroundSelector != -1) {
			// The selector drawable set on the next lines replaces this colour as the background.
			textView.setBackgroundColor(0xffffff);
			Drawable drawable = getResources().getDrawable(backgroundSelector);
			textView.setBackgroundDrawable(drawable);
		} else {
			textView.setBackgroundColor(itemBackgroundColor);
		}

		// 设置padding
		if (padding != 0) {
			// For example, padding=10 gives 10 px on every side, even if paddingLeft is 4.
			textView.setPadding(padding, padding, padding, padding);
		} else {
			textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}

		return textView;
	}

	/**
	 * 设置展示的数据
	 * 
	 * @param datas
	 * @param parentPosition
	 */
	public void setDisplayDatas(ArrayList<String> datas, int parentPosition) {
		// On null or empty input nothing changes, including parentPosition.
		if (datas == null || datas.isEmpty()) {
			return;
		}

		this.parentPosition = parentPosition;

		int size = datas.size();
		// Rows are appended after any existing children and nothing is removed, so a second call
		// adds its rows to the first set.
		for (int i = 0; i < size; i++) {
			addView(initTextView(datas.get(i), i), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// 绘制
		invalidate();

	}

	/**
	 * 设置点击事件监听器
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(final OnAnswerViewItemClickListener listener) {
		// Only the rows present at this moment get a listener; rows added later have none.
		int size = this.getChildCount();
		for (int i = 0; i < size; i++) {
			TextView view = (TextView) this.getChildAt(i);
			// The Integer tag is the index that initTextView set, so the cast assumes every child
			// was created there.
			final int position = (Integer) view.getTag();

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// parentPosition is read when the click happens, not when the listener is
					// attached.
					listener.onAnswerViewItemClickListener(position, parentPosition);
				}
			});
		}
	}

	/**
	 * 设置父节点位置
	 * 
	 * @param parentPosition
	 */
	public void setParentPosition(int parentPosition) {
		this.parentPosition = parentPosition;
	}

	/**
	 * AnswerView的item点击事件监听
	 */
	public interface OnAnswerViewItemClickListener {
		void onAnswerViewItemClickListener(int position, int parentPosition);
	}

}
