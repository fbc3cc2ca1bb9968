/*
 * Describes one menu button, which SwipeMenuListView draws as a box of this width in pixels,
 * filled with the background, with the icon centred on it.
 */
package com.bratanor.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项: a background, an icon and a width in pixels.
 */
public class SwipeMenuItem {

	private Context mContext;
	private Drawable background;
	private Drawable icon;
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(int resId) {
		// Loads the drawable at once through the Context given to the constructor.
		this.icon = mContext.getResources().getDrawable(resId);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
