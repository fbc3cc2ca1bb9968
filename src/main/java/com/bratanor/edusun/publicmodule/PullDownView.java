/*
 * Wraps a ScrollOverListView under a header that grows while the user drags down at the top of the
 * list. Releasing the header past 60dp starts a refresh; releasing below that collapses it.
 * Load-more is started by tapping the footer or, when enabled, by the list coming to rest near its
 * end. The flags mIsRefreshing, mIsFetchingMore and mIsNoMore decide which gestures start work and
 * what the footer says. The caller clears them through the notify methods, which may be called
 * from any thread.
 */
package com.bratanor.edusun.publicmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表容器。
 * 上面是下拉时露出的提示头，下面是ScrollOverListView；列表底部有"加载更多"的脚。
 * 数据加载完后调用方要用notifyDidDataLoad / notifyDidRefresh / notifyDidLoadMore告知本控件。
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener,
		AbsListView.OnScrollListener {

	/** 下拉刷新和加载更多的回调 */
	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 列表停止滚动时回调：第一个可见位置和可见条数 */
	public interface OnListViewIdleListener {
		void onIdle(int startIndex, int count);
	}

	/**
	 * Converted to pixels in init: at a density of 2.0 this becomes 120px.
	 */
	private static final int HEADER_REFRESH_DP = 60; // 下拉超过这个高度松手即刷新

	private ScrollOverListView mListView;
	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooterView;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private OnPullDownListener mOnPullDownListener;
	private OnListViewIdleListener mOnListViewIdleListener;

	private final Handler mUIHandler = new Handler(Looper.getMainLooper());
	/**
	 * The release threshold in pixels. It is also the header height held during a refresh, and
	 * four times the footer's vertical padding.
	 */
	private int mRefreshHeight;
	/**
	 * Mirrors the header's layout height, so the drag and release logic can read it without going
	 * through the layout params.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullDown = true;
	private boolean mEnableLoadMore = true;
	private boolean mEnableAutoFetchMore = false;
	private int mAutoFetchIndex = 0;
	private boolean mIsRefreshing = false;
	private boolean mIsFetchingMore = false;
	/**
	 * Set by the caller's notify methods and cleared when a refresh starts. While it is set,
	 * load-more cannot start and the footer says there is nothing more.
	 */
	private boolean mIsNoMore = false;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_REFRESH_DP,
				getResources().getDisplayMetrics());

		// 下拉提示头，平时高度为0
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(HORIZONTAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(10, 0, 0, 0);
		mHeaderView.addView(mHeaderProgress);
		mHeaderView.addView(mHeaderText);
		// The header starts at height 0 and only grows through setHeaderHeight.
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mListView = new ScrollOverListView(context);
		mListView.setOnScrollOverListener(this);
		mListView.setOnScrollListener(this);
		// Height 0 with weight 1 lets the list fill whatever the header leaves.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// 列表底部的"加载更多"，外面包一层，内容隐藏时不占高度
		LinearLayout footerWrapper = new LinearLayout(context);
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(HORIZONTAL);
		mFooterView.setGravity(Gravity.CENTER);
		// At 120px for mRefreshHeight, this gives 30px above and below the footer content.
		int pad = mRefreshHeight / 4;
		mFooterView.setPadding(0, pad, 0, pad);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText = new TextView(context);
		mFooterText.setPadding(10, 0, 0, 0);
		mFooterView.addView(mFooterProgress);
		mFooterView.addView(mFooterText);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerWrapper.addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// A ListView keeps a slot for a footer view, so the footer is wrapped; hiding the inner
		// view collapses the wrapper to nothing. Passing false makes the footer row itself not
		// selectable, and taps reach the inner view's click listener.
		mListView.addFooterView(footerWrapper, null, false);
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	/** 给列表加一个头部视图（随列表滚动） */
	public void setListViewHeader(View header) {
		mListView.addHeaderView(header);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public void setOnListViewIdleListener(OnListViewIdleListener listener) {
		mOnListViewIdleListener = listener;
	}

	public void enablePullDown(boolean enable) {
		mEnablePullDown = enable;
	}

	public void enableLoadMore(boolean enable) {
		mEnableLoadMore = enable;
		// The footer is updated at once; enablePullDown needs no such step because it only gates
		// the next drag.
		updateFooter();
	}

	/**
	 * @param enable 滚动到底部时自动加载更多
	 * @param index  距离最后一条还有index条时就开始加载
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		// Negative values are clamped to 0, meaning loading starts only when the last row is
		// visible.
		mAutoFetchIndex = index < 0 ? 0 : index;
	}

	/** 第一次数据加载完成 */
	public void notifyDidDataLoad(final boolean isNoMore) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mIsNoMore = isNoMore;
				endRefresh();
				// The first load clears both the refresh and load-more states, so the control
				// starts from a known state.
				mIsFetchingMore = false;
				updateFooter();
			}
		});
	}

	/** 下拉刷新完成 */
	public void notifyDidRefresh(final boolean isNoMore) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mIsNoMore = isNoMore;
				endRefresh();
				updateFooter();
			}
		});
	}

	/** 加载更多完成 */
	public void notifyDidLoadMore(final boolean isNoMore) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mIsNoMore = isNoMore;
				mIsFetchingMore = false;
				updateFooter();
			}
		});
	}

	/**
	 * Runs at once on the main thread and otherwise posts, so network callbacks can call the
	 * notify methods directly.
	 */
	private void runOnUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mUIHandler.post(r);
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = height;
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void endRefresh() {
		mIsRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	private void startRefresh() {
		mIsRefreshing = true;
		mIsNoMore = false;
		// The header is held at exactly the threshold while refreshing, whatever height the drag
		// reached.
		setHeaderHeight(mRefreshHeight);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Only one load at a time, never during a refresh or after the end is reached, and never
		// on a list with no rows.
		if (!mEnableLoadMore || mIsFetchingMore || mIsRefreshing || mIsNoMore || !hasData()) {
			return;
		}
		mIsFetchingMore = true;
		updateFooter();
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onLoadMore();
		}
	}

	/** 列表里除头和脚外还有数据 */
	private boolean hasData() {
		ListAdapter adapter = mListView.getAdapter();
		if (adapter == null) {
			return false;
		}
		// getAdapter returns the wrapping adapter, which counts header and footer rows too. With
		// one header, the footer wrapper and 3 rows: 5 - 1 - 1 = 3.
		return adapter.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount() > 0;
	}

	private void updateFooter() {
		// With load-more off or no rows, the footer is hidden whatever the flags say.
		if (!mEnableLoadMore || !hasData()) {
			mFooterView.setVisibility(View.GONE);
			return;
		}
		mFooterView.setVisibility(View.VISIBLE);
		if (mIsFetchingMore) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText("正在加载...");
		} else if (mIsNoMore) {
			mFooterProgress.setVisibility(View.GONE);
			mFooterText.setText("没有更多了");
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterText.setText("点击加载更多");
		}
	}

	// ---------------- ScrollOverListView.OnScrollOverListener ----------------

	@Override
	public void onMotionDown(MotionEvent ev) {
	}

	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		// While refreshing, drags go to the list so the header stays at its refresh height.
		if (!mEnablePullDown || mIsRefreshing) {
			return false;
		}
		// Pulling up with no header showing is left to the list, so it scrolls normally.
		if (delta <= 0 && mHeaderHeight == 0) {
			return false;
		}
		// 头部跟随手指移动一半的距离，显得有阻力
		int height = Math.max(0, mHeaderHeight + delta / 2);
		setHeaderHeight(height);
		mHeaderText.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
		return true;
	}

	@Override
	public boolean onMotionUp(MotionEvent ev) {
		// A tap or scroll that never opened the header is left to the list.
		if (mIsRefreshing || mHeaderHeight == 0) {
			return false;
		}
		if (mHeaderHeight >= mRefreshHeight) {
			startRefresh();
		} else {
			setHeaderHeight(0);
		}
		return true;
	}

	// ---------------- AbsListView.OnScrollListener ----------------

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a list that has come to rest triggers the idle callback and auto load.
		if (scrollState != SCROLL_STATE_IDLE) {
			return;
		}
		if (mOnListViewIdleListener != null) {
			mOnListViewIdleListener.onIdle(view.getFirstVisiblePosition(), view.getChildCount());
		}
		if (mEnableAutoFetchMore
				&& view.getLastVisiblePosition() >= view.getCount() - 1 - mAutoFetchIndex) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
