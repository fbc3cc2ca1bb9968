/*
 * Makes a ListView whose rows slide left to uncover a strip of menu buttons. setAdapter wraps the
 * given adapter so that every row view is framed by a SwipeMenuLayout, which holds that view and
 * the menu the creator filled; the frame's single offset decides where both are laid out. Each
 * touch-down, caught in onInterceptTouchEvent, records the row under the finger. onTouchEvent then
 * picks a direction once per gesture, leaves vertical gestures to ListView, and for horizontal
 * ones moves that row and snaps it open or shut on release. Taps on menu buttons reach the
 * buttons' own click listeners, not the touch code.
 */
package com.bratanor.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 侧滑菜单列表: swiping a row to the left shows the menu the creator made for it; a tap on a menu
 * item goes to the item listener, and the menu closes unless the listener returns true. Only one
 * row is open at a time.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		/** The swipe ended with the menu open. */
		void onSwipeEnd(int position);

		/** The swipe ended with the menu closed. */
		void onSwipeCancel(int position);
	}

	/**
	 * Direction of the current gesture. It stays NONE until the finger passes the touch slop, then
	 * becomes X (this class moves the row) or Y (ListView scrolls) until the next up, cancel or
	 * down.
	 */
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;

	/**
	 * The system touch slop in pixels; a move within it is neither a swipe nor a scroll.
	 */
	private int mTouchSlop;
	/**
	 * Where the gesture started. mDownX is moved when a swipe begins, so that dx counts from the
	 * row's offset at that moment.
	 */
	private float mDownX;
	private float mDownY;
	private int mTouchState;
	/**
	 * Adapter position under the last touch-down, or -1 from pointToPosition when it landed off
	 * any row. mTouchView is that row's layout, or null.
	 */
	private int mTouchPosition;
	private SwipeMenuLayout mTouchView;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mTouchState = TOUCH_STATE_NONE;
	}

	/**
	 * Read only when a row layout is first created, so a creator set after setAdapter still
	 * applies to rows not built yet. With no creator set, create is skipped.
	 */
	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	/**
	 * Read at tap time. Without a listener, a tap on a menu item just closes the menu.
	 */
	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		mOnSwipeListener = onSwipeListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Null is passed through unwrapped, so the list can still be cleared.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down is handled here because, when a child such as a menu button with a click
		// listener takes the touch, ListView's onTouchEvent never sees the down.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			handleDown(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void handleDown(MotionEvent ev) {
		// Saved before mTouchPosition is overwritten, to tell whether the new touch is on the open
		// row.
		int oldPos = mTouchPosition;
		mDownX = ev.getX();
		mDownY = ev.getY();
		mTouchState = TOUCH_STATE_NONE;
		mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
		// An open row is closed only when the touch lands on another position. Touching the open
		// row itself keeps it, so the drag can push it shut. The second call for the same down,
		// from onTouchEvent, closes nothing.
		if (mTouchView != null && mTouchView.isOpen() && mTouchPosition != oldPos) {
			mTouchView.closeMenu();
			mTouchView = null;
		}
		// The child index is the position minus the first visible position. An off-row touch (-1)
		// or a view that is not wrapped gives null.
		View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
		mTouchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no row view under the finger nothing can slide, so every event except a down goes
		// straight to ListView.
		if (mTouchView == null && ev.getAction() != MotionEvent.ACTION_DOWN) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is a distance, while dx keeps its sign: a negative dx means the finger went left.
			float dy = Math.abs(ev.getY() - mDownY);
			float dx = ev.getX() - mDownX;
			// While swiping, the row follows the finger and the selector's state is replaced so
			// the row loses its pressed look. ListView gets a cancel in place of the move, so it
			// drops any pending tap or long press and does not scroll. The same event object is
			// changed in place.
			if (mTouchState == TOUCH_STATE_X) {
				mTouchView.swipe((int) dx);
				getSelector().setState(new int[] { 0 });
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			} else if (mTouchState == TOUCH_STATE_NONE) {
				// Vertical is tested first, so a move that passes both slops at once becomes a
				// scroll. Once Y is chosen, this gesture never swipes.
				if (dy > mTouchSlop) {
					mTouchState = TOUCH_STATE_Y;
				} else if (Math.abs(dx) > mTouchSlop) {
					mTouchState = TOUCH_STATE_X;
					// Re-bases the start so dx begins at the row's current offset instead of
					// jumping by the slop. A closed row gives dx 0 here. For an open row with a
					// 200 px menu and the finger at x 300, mDownX becomes 500, so dx is -200, and
					// moving to 350 gives -150.
					mDownX = ev.getX() - (mTouchView.isOpen() ? -mTouchView.getMenuWidth() : 0);
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onSwipeStart(mTouchPosition);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row snaps by release(), and listeners hear end or cancel according to the row's
			// final state. ListView again gets a cancel, so lifting the finger is not taken as a
			// click on the row.
			if (mTouchState == TOUCH_STATE_X) {
				boolean open = mTouchView.release();
				if (mOnSwipeListener != null) {
					if (open) {
						mOnSwipeListener.onSwipeEnd(mTouchPosition);
					} else {
						mOnSwipeListener.onSwipeCancel(mTouchPosition);
					}
				}
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				mTouchState = TOUCH_STATE_NONE;
				return true;
			}
			// Without a swipe, the up or cancel goes on to ListView as usual, so a tap still
			// clicks the row.
			mTouchState = TOUCH_STATE_NONE;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Wraps each row of the screen's adapter with its swipe menu. */
	private class SwipeMenuAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			// A recycled row is closed so that it never appears open at its new position. It keeps
			// the menu built when it was first created.
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				layout.closeMenu();
				// The old content view is offered to the wrapped adapter as its convertView;
				// setContentView swaps it only if a different view comes back.
				View content = mAdapter.getView(position, layout.getContentView(), parent);
				layout.setContentView(content);
			} else {
				View content = mAdapter.getView(position, null, parent);
				// The creator runs only here, once for each new layout, and is not told the
				// position.
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(getContext(), content, menu);
			}
			// Set on every bind because the click listener reads mPosition when tapped, so a
			// recycled layout reports its current position.
			layout.setPosition(position);
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		/**
		 * Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		/**
		 * Passing on the wrapped adapter's view types keeps ListView's recycling per type, so a
		 * convertView always wraps content of the matching type.
		 */
		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	/** A row: the screen's own view with the menu to its right, out of sight until swiped. */
	private class SwipeMenuLayout extends ViewGroup {

		private View mContentView;
		private final LinearLayout mMenuView;
		private final SwipeMenu mMenu;
		private int mPosition;
		/**
		 * Horizontal shift of the content in pixels, from -getMenuWidth() (fully open) to 0
		 * (closed).
		 */
		private int mOffset = 0;

		SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
			super(context);
			mMenu = menu;
			// Gives the row the full list width; its height follows the content, as set in
			// onMeasure.
			setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			// Buttons are built once, in the menu's list order, and that order is the index a
			// click reports.
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				mMenuView.addView(createItemView(context, items.get(i), i));
			}
			// Content sits at index 0 and the menu is the later child, so the menu is drawn over
			// the content where the two meet.
			setContentView(contentView);
			addView(mMenuView);
		}

		private View createItemView(Context context, SwipeMenuItem item, final int index) {
			LinearLayout itemView = new LinearLayout(context);
			itemView.setGravity(Gravity.CENTER);
			// Each button is its item's width wide. Because onMeasure gives the menu an exact
			// height, each button is as tall as the row.
			itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
					ViewGroup.LayoutParams.MATCH_PARENT));
			itemView.setBackgroundDrawable(item.getBackground());
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(context);
				icon.setImageDrawable(item.getIcon());
				itemView.addView(icon);
			}
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener returns true to keep the menu open. mPosition and mMenu are
					// read at tap time from the layout the button belongs to.
					boolean keepOpen = false;
					if (mOnMenuItemClickListener != null) {
						keepOpen = mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
					}
					if (!keepOpen) {
						closeMenu();
					}
				}
			});
			return itemView;
		}

		View getContentView() {
			return mContentView;
		}

		void setContentView(View content) {
			// If the adapter gave back the same view, there is nothing to swap. Otherwise the old
			// content is removed and the new one is put at index 0, ahead of the menu.
			if (content == mContentView) {
				return;
			}
			if (mContentView != null) {
				removeView(mContentView);
			}
			mContentView = content;
			addView(content, 0);
		}

		void setPosition(int position) {
			mPosition = position;
		}

		int getMenuWidth() {
			// This is the measured width, so it is 0 before the first measure. With fixed-width
			// buttons it is their sum, e.g. 120 + 100 = 220.
			return mMenuView.getMeasuredWidth();
		}

		boolean isOpen() {
			// Any non-zero offset counts, so a row left half-dragged also counts as open.
			return mOffset != 0;
		}

		/** Follows the finger: dx below 0 pulls the menu in. */
		void swipe(int dx) {
			// Clamps dx to the range from -menuWidth to 0. With a 220 px menu, dx -300 gives -220
			// and dx 40 gives 0, so the row never slides right or past its menu.
			mOffset = Math.max(-getMenuWidth(), Math.min(0, dx));
			requestLayout();
		}

		/** Opens when over half of the menu shows, else closes; true when open. */
		boolean release() {
			// Opening needs strictly more than half of the menu, in integer pixels. With a 220 px
			// menu, offset -111 opens and -110 closes; a 0 px menu always closes.
			if (-mOffset > getMenuWidth() / 2) {
				mOffset = -getMenuWidth();
			} else {
				mOffset = 0;
			}
			requestLayout();
			return mOffset != 0;
		}

		void closeMenu() {
			// Skips the layout pass when the row is already closed.
			if (mOffset != 0) {
				mOffset = 0;
				requestLayout();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width is taken from the spec's size whatever its mode, and the content is forced
			// to that width.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
			// A fixed positive height in the content's own params is kept. WRAP_CONTENT,
			// MATCH_PARENT or missing params let the content take its natural height.
			int childHeightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
			int height = mContentView.getMeasuredHeight();
			// The menu sizes itself to its buttons and is forced to the content's height, which
			// also becomes the row's height.
			mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			// Content moves left by -mOffset, and the menu sits just past the right edge, shifted
			// by the same amount. With width 1080, a 220 px menu and offset -220, the content
			// spans -220..860 and the menu 860..1080.
			mContentView.layout(mOffset, 0, mOffset + mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
			mMenuView.layout(width + mOffset, 0, width + mOffset + mMenuView.getMeasuredWidth(),
					mContentView.getMeasuredHeight());
		}
	}
}
