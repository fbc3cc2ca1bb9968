package com.bratanor.widget.swipemenulistview;

/**
 * Fills the menu of each row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
