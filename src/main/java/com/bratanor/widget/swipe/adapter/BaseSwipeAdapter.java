package com.bratanor.widget.swipe.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bratanor.widget.swipe.SimpleSwipeListener;
import com.bratanor.widget.swipe.SwipeLayout;

/**
 * 侧滑列表的Adapter: rows are made by generateView and filled by fillValues. Only one row is
 * open at a time; opening one closes the other, and a reused row starts closed.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	private SwipeLayout mOpenLayout;

	/** id of the SwipeLayout in a row */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
			SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			if (swipeLayout != null) {
				swipeLayout.addSwipeListener(new SimpleSwipeListener() {
					@Override
					public void onStartOpen(SwipeLayout layout) {
						if (mOpenLayout != null && mOpenLayout != layout) {
							mOpenLayout.close();
						}
					}

					@Override
					public void onOpen(SwipeLayout layout) {
						mOpenLayout = layout;
					}

					@Override
					public void onClose(SwipeLayout layout) {
						if (mOpenLayout == layout) {
							mOpenLayout = null;
						}
					}
				});
			}
		} else {
			SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			if (swipeLayout != null) {
				swipeLayout.close();
			}
		}
		fillValues(position, v);
		return v;
	}
}
