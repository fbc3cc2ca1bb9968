/*
 * Lays out every child at full size side by side and pages between them by scrolling the container
 * itself, so scrollX = page × width shows a page. onInterceptTouchEvent decides whether a gesture
 * becomes a horizontal page drag. Once dragging, onTouchEvent follows the finger; on release it
 * picks a page by fling speed or nearest position and animates there with the Scroller, which
 * computeScroll advances frame by frame. The static sStatus is read before a drag starts, and
 * value 2 blocks it. setCurrentPage moves silently; only finger-driven snaps notify the listener.
 */
package com.bratanor.edusun.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 主界面的滑动容器：每个子View为一页，占满整个容器，左右滑动切换页面。
 * 页面中的列表侧滑(如会话列表左滑删除)时通过sStatus告知本View，此时不拦截横向滑动。
 */
public class SlideMenuView extends ViewGroup {

	/**
	 * 页面中列表的侧滑状态：0 无侧滑，2 列表项左移(列表处理横向滑动，本View不拦截)，4 列表项右移(侧滑取消)
	 */
	public static int sStatus = 0;

	/** 动画时长(毫秒) */
	private static final int SNAP_DURATION = 300;

	/**
	 * Drives the animated snaps. Its isFinished state also tells ACTION_DOWN and onLayout whether
	 * an animation is running.
	 */
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	/**
	 * In pixels per second, four times the system minimum, so only a clearly fast release flips a
	 * page regardless of where the drag stopped.
	 */
	private int mFlingVelocity;

	private int mCurrentPage = 0;
	/**
	 * mDownX/mDownY keep the press point for the drag threshold test.
	 */
	private float mDownX;
	private float mDownY;
	/**
	 * Previous x during a drag; each move scrolls by the difference from it.
	 */
	private float mLastX;
	/**
	 * Set once a horizontal drag is claimed. Shared by the intercept and touch paths, so a drag
	 * begun in either continues in onTouchEvent.
	 */
	private boolean mDragging = false;

	private OnPageChangeListener mListener;

	/**
	 * 滑动切换页面的监听
	 */
	public interface OnPageChangeListener {
		void onPageChanged(int page);
	}

	public SlideMenuView(Context context) {
		super(context);
		init(context);
	}

	public SlideMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * 显示指定页面，不通知监听
	 */
	public void setCurrentPage(int page, boolean smooth) {
		// Clamped to the valid pages: with 3 children, 5 becomes 2 and -1 becomes 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		mCurrentPage = page;
		// Before the first layout the width is 0, so this targets 0. The stored mCurrentPage is
		// applied when onLayout runs with a changed size.
		int targetX = page * getWidth();
		// Stops a running animation first; otherwise computeScroll would keep overwriting the new
		// position.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// Without a width there is nothing to animate, so it jumps instead.
		if (smooth && getWidth() > 0) {
			mScroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, SNAP_DURATION);
			invalidate();
		} else {
			scrollTo(targetX, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec mode is ignored and the given size is taken as exact, so every child matches
		// the container.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i spans i×width to (i+1)×width; with width 720, child 2 spans 1440..2160.
			child.layout(i * width, 0, (i + 1) * width, height);
		}
		// Page offsets depend on width, so after a resize the scroll is re-aligned to the current
		// page. This is skipped while an animation runs so the animation is not disturbed.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while an animation is active. Each frame applies the
		// position and requests another draw until it ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 横向滑动超过阈值且列表没有在侧滑时开始拖动页面
	 */
	private boolean startDragIfNeeded(MotionEvent ev) {
		if (sStatus == 2) {
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// The move must exceed twice the slop and be more than twice the vertical move. With slop
		// 8 and dx 20, dy 9 starts a drag but dy 11 does not.
		if (dx > mTouchSlop * 2 && dx > dy * 2) {
			mDragging = true;
			// Restarts the delta from here, so the page doesn't jump by the distance already moved
			// within the slop.
			mLastX = ev.getX();
			if (getParent() != null) {
				// Keeps ancestors from taking the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			// 动画中按下则接管，停在当前位置继续拖动
			mDragging = !mScroller.isFinished();
			if (mDragging) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfNeeded(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true takes the gesture from the children; later events arrive in onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Created lazily on the first event of a gesture and released in endDrag.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		// Arrives here when no child took the press, or when intercept claimed it mid-animation;
		// mDragging is left as intercept set it.
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves below the threshold are ignored, including gestures that reach here directly
			// because no child consumed the press.
			if (!mDragging && !startDragIfNeeded(ev)) {
				break;
			}
			// Positive when the finger moves left, which scrolls toward the next page.
			float delta = mLastX - ev.getX();
			mLastX = ev.getX();
			// Keeps the scroll within the pages with no overscroll: 3 pages at width 720 allow
			// 0..1440.
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			int x = (int) Math.max(0, Math.min(getScrollX() + delta, maxX));
			scrollTo(x, 0);
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Gives the speed in pixels per second. A positive speed means the finger moved
				// right, which selects the previous page.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				int page;
				if (velocity > mFlingVelocity) {
					page = mCurrentPage - 1;
				} else if (velocity < -mFlingVelocity) {
					page = mCurrentPage + 1;
				} else {
					// Picks the nearest page: scrollX 1000 at width 720 is 1.39, giving page 1;
					// 1100 is 1.53, giving page 2. max(1, …) avoids dividing by zero.
					page = Math.round(getScrollX() / (float) Math.max(1, getWidth()));
				}
				// setCurrentPage clamps, so flinging past the first or last page stays there.
				snapToPage(page);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancelled drag returns to the page that was current before it.
				snapToPage(mCurrentPage);
			}
			endDrag();
			break;
		}
		// Always true, so the rest of the gesture keeps arriving even when no drag has started
		// yet.
		return true;
	}

	private void endDrag() {
		mDragging = false;
		if (mVelocityTracker != null) {
			// Nulled after recycling so the next gesture obtains a fresh tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 滑到指定页面，页面改变时通知监听
	 */
	private void snapToPage(int page) {
		int old = mCurrentPage;
		setCurrentPage(page, true);
		// Compared after setCurrentPage clamps, so a fling against an edge fires no callback.
		if (mCurrentPage != old && mListener != null) {
			mListener.onPageChanged(mCurrentPage);
		}
	}
}
