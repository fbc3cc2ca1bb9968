package com.bratanor.widget.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑布局: the last child is the surface, the first the bottom view (e.g. a delete menu) that
 * lies under its right edge. Dragging the surface to the left shows the bottom view; letting go
 * past half of it opens the layout, otherwise it closes.
 */
public class SwipeLayout extends FrameLayout {

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	public interface DoubleClickListener {
		void onDoubleClick(SwipeLayout layout, boolean surface);
	}

	private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
	private DoubleClickListener mDoubleClickListener;
	private final GestureDetector gestureDetector;
	private final int mTouchSlop;

	/** Surface offset from its closed place; 0 closed, -bottom width open. */
	private int mOffset = 0;
	private boolean mOpen = false;
	private float sX = -1, sY = -1;
	private boolean mDragging = false;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mDoubleClickListener != null) {
					View surface = getSurfaceView();
					Rect r = new Rect();
					if (surface != null) {
						surface.getHitRect(r);
					}
					mDoubleClickListener.onDoubleClick(SwipeLayout.this,
							surface != null && r.contains((int) e.getX(), (int) e.getY()));
				}
				return true;
			}
		});
	}

	public void addSwipeListener(SwipeListener l) {
		mSwipeListeners.add(l);
	}

	public void setOnDoubleClickListener(DoubleClickListener doubleClickListener) {
		mDoubleClickListener = doubleClickListener;
	}

	private View getSurfaceView() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildCount() < 2 ? null : getChildAt(0);
	}

	private int getDragDistance() {
		View bottom = getBottomView();
		return bottom == null ? 0 : bottom.getMeasuredWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View bottomView = getBottomView();
		if (bottomView != null) {
			int w = bottomView.getMeasuredWidth();
			bottomView.layout(getWidth() - w, bottomView.getTop(), getWidth(), bottomView.getTop()
					+ bottomView.getMeasuredHeight());
		}
		if (mOpen) {
			mOffset = -getDragDistance();
		}
		placeSurface();
	}

	private void placeSurface() {
		View surface = getSurfaceView();
		if (surface != null && getBottomView() != null) {
			surface.layout(mOffset, surface.getTop(), mOffset + surface.getMeasuredWidth(), surface.getTop()
					+ surface.getMeasuredHeight());
		}
	}

	private void setOffset(int offset) {
		int max = getDragDistance();
		mOffset = Math.max(-max, Math.min(0, offset));
		placeSurface();
		for (SwipeListener l : mSwipeListeners) {
			l.onUpdate(this, mOffset, 0);
		}
	}

	private void open() {
		boolean was = mOpen;
		if (!was) {
			for (SwipeListener l : mSwipeListeners) {
				l.onStartOpen(this);
			}
		}
		mOpen = true;
		setOffset(-getDragDistance());
		if (!was) {
			for (SwipeListener l : mSwipeListeners) {
				l.onOpen(this);
			}
		}
	}

	public void close() {
		boolean was = mOpen || mOffset != 0;
		if (was) {
			for (SwipeListener l : mSwipeListeners) {
				l.onStartClose(this);
			}
		}
		mOpen = false;
		setOffset(0);
		if (was) {
			for (SwipeListener l : mSwipeListeners) {
				l.onClose(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getBottomView() == null) {
			return false;
		}
		gestureDetector.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			sX = ev.getRawX();
			sY = ev.getRawY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - sX;
			float dy = ev.getRawY() - sY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				sX = ev.getRawX();
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getBottomView() == null) {
			return super.onTouchEvent(ev);
		}
		gestureDetector.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			sX = ev.getRawX();
			sY = ev.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - sX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				sX = ev.getRawX();
				setOffset(mOffset + (int) dx);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				for (SwipeListener l : mSwipeListeners) {
					l.onHandRelease(this, 0, 0);
				}
				if (-mOffset > getDragDistance() / 2) {
					open();
				} else {
					close();
				}
			}
			mDragging = false;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
