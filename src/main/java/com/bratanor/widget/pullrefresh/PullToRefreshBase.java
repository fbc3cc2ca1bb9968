/*
 * Scrolls this LinearLayout itself to show a header or a footer. Negative padding keeps both
 * outside the view; a negative scrollY reveals the header and a positive one the footer.
 * onInterceptTouchEvent asks isReadyForPullDown and isReadyForPullUp whether to take a vertical
 * drag from the content; onTouchEvent then scrolls by half the finger's movement, updates the
 * state, and on release starts refreshing or loading or scrolls back. Each side keeps its own
 * state, and intercepting stays off after doPullRefreshing until the matching complete call.
 */
package com.bratanor.widget.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器. It holds a header, the refreshable view and a footer, one under the
 * other; header and footer sit outside the visible area until the content is pulled past its top
 * (down) or bottom (up). Letting go after pulling the whole header (footer) into view starts a
 * refresh (load) and calls the listener; the screen calls onPullDownRefreshComplete
 * (onPullUpRefreshComplete) when its data is in.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉加载更多 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** States of the header and the footer. */
	static final int STATE_RESET = 0;
	static final int STATE_PULL_TO_REFRESH = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;
	static final int STATE_NO_MORE_DATA = 4;

	/** The content moves half as far as the finger. */
	private static final float OFFSET_RADIO = 2.0f;

	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * Turned off by doPullRefreshing and back on by either complete call; while it is off, no drag
	 * is taken from the content.
	 */
	private boolean mInterceptEventEnable = true;
	/**
	 * True once this view has taken the current gesture; onInterceptTouchEvent then returns true
	 * without checking again until UP or CANCEL.
	 */
	private boolean mIsHandledTouchEvent = false;
	private int mTouchSlop;
	/**
	 * Y of the last handled event, shared by onInterceptTouchEvent and onTouchEvent so the deltas
	 * carry on across the hand-over.
	 */
	private float mLastMotionY = -1;

	LoadingLayout mHeaderLayout;
	LoadingLayout mFooterLayout;
	private int mHeaderHeight;
	private int mFooterHeight;
	/**
	 * Each state is one of the STATE_ constants and is copied to its LoadingLayout whenever it
	 * changes.
	 */
	private int mPullDownState = STATE_RESET;
	private int mPullUpState = STATE_RESET;

	T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// Called during construction, so a subclass's implementation runs before that subclass's
		// own field initialisers and constructor body.
		mRefreshableView = createRefreshableView(context, attrs);

		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mHeaderHeight = mHeaderLayout.getContentSize();
		// 60dp and 50dp; at density 2 that is 120 and 100 px, used both as the negative padding
		// and as the thresholds in pullHeaderLayout and pullFooterLayout.
		mFooterHeight = mFooterLayout.getContentSize();
		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Height 10 is only a start value; onSizeChanged gives the wrapper this view's full
		// height.
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
		addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterHeight));
		// Header and footer lie just outside the view until pulled in.
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), -mFooterHeight);
	}

	/** 创建可以刷新的View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The content is at its top, so a pull down shows the header. */
	protected abstract boolean isReadyForPullDown();

	/** The content is at its end, so a pull up shows the footer. */
	protected abstract boolean isReadyForPullUp();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The content fills the whole view; header and footer stay beyond its edges.
		ViewGroup.LayoutParams lp = mRefreshableViewWrapper.getLayoutParams();
		// The check ends the cycle, because the layout that follows finds lp.height already equal
		// to h.
		if (lp.height != h) {
			lp.height = h;
			mRefreshableViewWrapper.requestLayout();
			// Posted so that a fresh layout pass runs after the current one and sees the wrapper's
			// new height.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/** 滑到底部自动加载更多 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isPullRefreshEnabled() {
		// Also false when the header is null, so callers need no null check of their own.
		return mPullRefreshEnabled && mHeaderLayout != null;
	}

	protected boolean isPullLoadEnabled() {
		return mPullLoadEnabled && mFooterLayout != null;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	/** 设置最后更新的时间文字 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	protected boolean isPullRefreshing() {
		return mPullDownState == STATE_REFRESHING;
	}

	protected boolean isPullLoading() {
		return mPullUpState == STATE_REFRESHING;
	}

	/** 下拉刷新结束 */
	public void onPullDownRefreshComplete() {
		// Does nothing unless a refresh is running, so an extra call changes nothing.
		if (isPullRefreshing()) {
			mPullDownState = STATE_RESET;
			mHeaderLayout.setState(STATE_RESET);
			// Scroll 0 hides the header again; intercepting is turned back on here because
			// doPullRefreshing turned it off.
			scrollTo(0, 0);
			setInterceptTouchEventEnabled(true);
		}
	}

	/** 上拉加载结束 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mPullUpState = STATE_RESET;
			mFooterLayout.setState(STATE_RESET);
			scrollTo(0, 0);
			setInterceptTouchEventEnabled(true);
		}
	}

	/**
	 * 开始刷新: after delayMillis the header opens and the listener is asked for fresh data, as if
	 * the user had pulled. smoothScroll is not animated here: the header is shown at once.
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Drags are not taken from the content until onPullDownRefreshComplete, so the
				// content can still scroll while the header shows.
				setInterceptTouchEventEnabled(false);
				startRefreshing();
			}
		}, delayMillis);
	}

	private void setInterceptTouchEventEnabled(boolean enabled) {
		mInterceptEventEnable = enabled;
	}

	/** 开始下拉刷新 */
	protected void startRefreshing() {
		// A second start during a refresh returns before the listener, so the listener runs once
		// per refresh.
		if (isPullRefreshing()) {
			return;
		}
		mPullDownState = STATE_REFRESHING;
		mHeaderLayout.setState(STATE_REFRESHING);
		// -mHeaderHeight shows exactly the whole header.
		scrollTo(0, -mHeaderHeight);
		// The state is set before the listener runs, so a listener that finishes at once can call
		// onPullDownRefreshComplete directly.
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/** 开始上拉加载 */
	protected void startLoading() {
		if (isPullLoading()) {
			return;
		}
		mPullUpState = STATE_REFRESHING;
		mFooterLayout.setState(STATE_REFRESHING);
		// With scroll loading on, the footer is not scrolled into view; only its state changes and
		// the listener is called.
		if (!isScrollLoadEnabled()) {
			scrollTo(0, mFooterHeight);
		}
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Nothing is taken while intercepting is off or when neither direction is enabled.
		if (!mInterceptEventEnable || (!isPullLoadEnabled() && !isPullRefreshEnabled())) {
			return false;
		}
		int action = event.getAction();
		// The end of a gesture clears the flag and is left to the child.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			float absDiff = Math.abs(deltaY);
			// Past the touch slop, or at once while a refresh or load is showing, so the header or
			// footer can be pushed back without first moving mTouchSlop pixels.
			if (absDiff > mTouchSlop || isPullRefreshing() || isPullLoading()) {
				mLastMotionY = event.getY();
				// The header check wins when the content is at its top and its end at once, as
				// with a short list.
				if (isPullRefreshEnabled() && isReadyForPullDown()) {
					// Pulling down, or pushing back a header that is showing.
					mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY > 0.5f);
					if (mIsHandledTouchEvent) {
						mRefreshableView.onTouchEvent(event);
					}
				} else if (isPullLoadEnabled() && isReadyForPullUp()) {
					// The mirror case: the footer is showing, or the finger moves up by more than
					// half a pixel.
					mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY < -0.5f);
				}
			}
			break;
		default:
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			if (isPullRefreshEnabled() && isReadyForPullDown()) {
				// The same header-before-footer order as in onInterceptTouchEvent decides which
				// side moves.
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else if (isPullLoadEnabled() && isReadyForPullUp()) {
				pullFooterLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else {
				// Neither side can move, so onInterceptTouchEvent checks again on the next move
				// instead of keeping the gesture.
				mIsHandledTouchEvent = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Only a gesture this view handled can start a refresh or a load.
			if (mIsHandledTouchEvent) {
				mIsHandledTouchEvent = false;
				// scrollY below 0 means the header is at least partly out: with a 120 px header, a
				// release at -130 is in STATE_RELEASE_TO_REFRESH and refreshes, while a release at
				// -100 only scrolls back.
				if (isReadyForPullDown() && getScrollY() < 0) {
					if (mPullRefreshEnabled && mPullDownState == STATE_RELEASE_TO_REFRESH) {
						startRefreshing();
						handled = true;
					}
					// Runs after startRefreshing, so a refresh that has just started keeps the
					// header at full height instead of hiding it.
					resetHeaderLayout();
				} else if (isReadyForPullUp() && getScrollY() > 0) {
					if (isPullLoadEnabled() && mPullUpState == STATE_RELEASE_TO_REFRESH) {
						startLoading();
						handled = true;
					}
					resetFooterLayout();
				}
			}
			break;
		default:
			break;
		}
		return handled;
	}

	private void pullHeaderLayout(float delta) {
		int oldScrollY = getScrollY();
		// A finger moving up that would carry the scroll past 0 stops at 0: from -10 with delta
		// -15 the scroll would reach 5, so scrollTo(0, 0) is used and the footer is never shown
		// from here.
		if (delta < 0 && (oldScrollY - delta) >= 0) {
			scrollTo(0, 0);
			return;
		}
		// A positive delta scrolls negative and brings more of the header into view.
		scrollBy(0, -(int) delta);
		if (isPullRefreshEnabled() && !isPullRefreshing()) {
			// Past the header's height, a release will refresh: with 120 px, -121 gives
			// RELEASE_TO_REFRESH and -120 gives PULL_TO_REFRESH; a running refresh keeps its
			// state.
			mPullDownState = Math.abs(getScrollY()) > mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
			mHeaderLayout.setState(mPullDownState);
		}
	}

	private void pullFooterLayout(float delta) {
		int oldScrollY = getScrollY();
		// Mirror of pullHeaderLayout: from 10 with delta 15 the scroll would reach -5, so it stops
		// at 0 and the header stays hidden.
		if (delta > 0 && (oldScrollY - delta) <= 0) {
			scrollTo(0, 0);
			return;
		}
		scrollBy(0, -(int) delta);
		if (isPullLoadEnabled() && !isPullLoading()) {
			mPullUpState = Math.abs(getScrollY()) > mFooterHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
			mFooterLayout.setState(mPullUpState);
		}
	}

	private void resetHeaderLayout() {
		if (isPullRefreshing()) {
			// A running refresh keeps the header fully shown, however far it was pulled.
			scrollTo(0, -mHeaderHeight);
		} else {
			if (mPullDownState != STATE_RESET) {
				mPullDownState = STATE_RESET;
				mHeaderLayout.setState(STATE_RESET);
			}
			scrollTo(0, 0);
		}
	}

	private void resetFooterLayout() {
		if (isPullLoading()) {
			// While loading, the footer stays fully shown at mFooterHeight.
			scrollTo(0, mFooterHeight);
		} else {
			if (mPullUpState != STATE_RESET) {
				mPullUpState = STATE_RESET;
				mFooterLayout.setState(STATE_RESET);
			}
			scrollTo(0, 0);
		}
	}

	/**
	 * 头部/底部的提示: a progress spinner and a hint line, and on the header a line with the time
	 * of the last update.
	 */
	static class LoadingLayout extends LinearLayout {
		private final boolean header;
		private final ProgressBar mProgressBar;
		private final TextView mHintView;
		private final TextView mTimeView;
		private final int mContentSize;

		LoadingLayout(Context context, boolean header) {
			super(context);
			this.header = header;
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			// 60dp for the header and 50dp for the footer; this is both its height and the pull
			// distance needed before a release refreshes or loads.
			mContentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, header ? 60 : 50,
					getResources().getDisplayMetrics());

			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			addView(mProgressBar);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			mHintView = new TextView(context);
			mHintView.setTextColor(Color.GRAY);
			mHintView.setGravity(Gravity.CENTER);
			texts.addView(mHintView);
			mTimeView = new TextView(context);
			mTimeView.setTextColor(Color.GRAY);
			mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mTimeView.setVisibility(View.GONE);
			texts.addView(mTimeView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A sixth of the height as the gap next to the spinner: 10dp for the header, 50/6
			// truncated to whole pixels for the footer.
			lp.leftMargin = mContentSize / 6;
			addView(texts, lp);
			// Starts with the reset text so the hint is never empty.
			setState(STATE_RESET);
		}

		int getContentSize() {
			return mContentSize;
		}

		void setLastUpdatedLabel(CharSequence label) {
			// A null or empty label hides the time line.
			mTimeView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
			mTimeView.setText("最后更新: " + label);
		}

		void setState(int state) {
			// The spinner shows only while refreshing or loading.
			mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
			switch (state) {
			case STATE_PULL_TO_REFRESH:
				mHintView.setText(header ? "下拉可以刷新" : "上拉可以加载更多");
				break;
			case STATE_RELEASE_TO_REFRESH:
				mHintView.setText(header ? "松开后刷新" : "松开后加载");
				break;
			case STATE_REFRESHING:
				mHintView.setText(header ? "正在刷新..." : "正在加载...");
				break;
			case STATE_NO_MORE_DATA:
				mHintView.setText("没有更多数据了");
				break;
			default:
				// STATE_RESET and any unknown value show the idle hint.
				mHintView.setText(header ? "下拉可以刷新" : "上拉加载更多");
				break;
			}
		}
	}
}
