/*
 * Gives a ListView an extra path for touches: while its first row is at the top, each vertical
 * move is offered to the listener, which may consume it so the list does not scroll. Release or
 * cancel is offered too, so the listener can end the pull. Without a listener, the view behaves as
 * a plain ListView.
 */
package com.bratanor.edusun.publicmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that tells its OnScrollOverListener when the user keeps dragging down while the list
 * is already at its top, so the parent (PullDownView) can show its pull-to-refresh header.
 */
public class ScrollOverListView extends ListView {

	/**
	 * Holds the raw screen Y of the last event. Raw coordinates stay steady while the header above
	 * grows and pushes this view down, which would shift view-relative Y.
	 */
	private int mLastY;
	private OnScrollOverListener mOnScrollOverListener;

	public interface OnScrollOverListener {
		/** A drag started; the listener resets its pull state. */
		void onMotionDown(MotionEvent ev);

		/**
		 * The list is at its top and the finger moved by delta px (positive = down). Returns true
		 * to consume the move, so the list does not scroll.
		 */
		boolean onListViewTopAndPullDown(int delta);

		/** The finger left the screen. Returns true to consume the event. */
		boolean onMotionUp(MotionEvent ev);
	}

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollOverListener(OnScrollOverListener listener) {
		mOnScrollOverListener = listener;
	}

	/**
	 * True when the first row is shown and not scrolled up, or the list is empty.
	 */
	private boolean isAtTop() {
		// An empty list counts as at the top, so pulling still works with no rows.
		if (getChildCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// Comparing with the list padding means a first row that is only partly scrolled off does
		// not count as at the top.
		return getFirstVisiblePosition() == 0 && first.getTop() >= getListPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOnScrollOverListener == null) {
			return super.onTouchEvent(ev);
		}
		final int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mOnScrollOverListener.onMotionDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Finger going from 300 to 340 gives delta 40. mLastY is updated on every move, even
			// away from the top, so a drag that reaches the top continues from its latest point.
			int delta = y - mLastY;
			mLastY = y;
			if (isAtTop() && mOnScrollOverListener.onListViewTopAndPullDown(delta)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is settled the same way as a release, so the header is not left half
		// open.
		case MotionEvent.ACTION_CANCEL:
			if (mOnScrollOverListener.onMotionUp(ev)) {
				// Cancel the list's own gesture so the press does not turn into a click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				// After the list has seen its cancel, the event is reported as handled.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
