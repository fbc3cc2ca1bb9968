/*
 * Wraps a ListView in the pull-to-refresh base and supplies the readiness tests it needs.
 * Pull-down is ready when the first row's top is fully in view, and pull-up when the last row's
 * bottom is in view. mHasMoreData turns off both pull-up loading and the footer triggered by
 * scrolling, and sets both footers to the no-more-data state. onScrollStateChanged calls
 * startLoading, which also puts the scroll footer into its refreshing state until
 * onPullUpRefreshComplete resets it.
 */
package com.bratanor.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 下拉刷新的ListView. With scroll loading on, a footer row at the end of the list starts a load
 * when the list comes to rest on it, until setHasMoreData(false).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private ListView mListView;
	/**
	 * Created and added the first time scroll loading is enabled; after that it is only shown or
	 * hidden, never removed.
	 */
	private LoadingLayout mLoadMoreFooterLayout;
	/**
	 * Starts true; only setHasMoreData changes it.
	 */
	private boolean mHasMoreData = true;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		mListView = listView;
		// The list reports its scroll state to this view, which drives scroll loading.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled) {
			if (mLoadMoreFooterLayout == null) {
				mLoadMoreFooterLayout = new LoadingLayout(getContext(), false);
				// Added as a non-selectable footer, so it cannot be picked as a list item.
				mListView.addFooterView(mLoadMoreFooterLayout, null, false);
			}
			mLoadMoreFooterLayout.setVisibility(View.VISIBLE);
		} else if (mLoadMoreFooterLayout != null) {
			mLoadMoreFooterLayout.setVisibility(View.GONE);
		}
	}

	/** 是否还有更多数据; false shows so in the footer and stops loading at the end */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (mLoadMoreFooterLayout != null) {
			mLoadMoreFooterLayout.setState(hasMoreData ? STATE_RESET : STATE_NO_MORE_DATA);
		}
		// The base class's pull-up footer, when present, gets the same state.
		if (mFooterLayout != null) {
			mFooterLayout.setState(hasMoreData ? STATE_RESET : STATE_NO_MORE_DATA);
		}
	}

	@Override
	protected boolean isPullLoadEnabled() {
		// With no more data, pull-up loading is off even when the base class allows it.
		return super.isPullLoadEnabled() && mHasMoreData;
	}

	@Override
	protected void startLoading() {
		super.startLoading();
		if (mLoadMoreFooterLayout != null) {
			mLoadMoreFooterLayout.setState(STATE_REFRESHING);
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		if (mLoadMoreFooterLayout != null) {
			mLoadMoreFooterLayout.setState(mHasMoreData ? STATE_RESET : STATE_NO_MORE_DATA);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mListView.getAdapter();
		// A missing adapter, no data, or no child views counts as ready, so an empty list can
		// still be pulled down.
		if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		int mostTop = mListView.getChildAt(0).getTop();
		// For example, with top padding 8, a first row whose top is at 8 is ready; a top of 0
		// means the row is partly hidden, so it is not ready.
		return mListView.getFirstVisiblePosition() == 0 && mostTop >= mListView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// The adapter count includes header and footer rows once a footer has been added, because
		// ListView then wraps the adapter.
		int lastItemPosition = adapter.getCount() - 1;
		int lastVisiblePosition = mListView.getLastVisiblePosition();
		// The last or next-to-last position must be visible. The child index is clamped to the
		// last attached child, in case the computed index passes it.
		if (lastVisiblePosition >= lastItemPosition - 1) {
			int childIndex = lastVisiblePosition - mListView.getFirstVisiblePosition();
			View lastVisibleChild = mListView.getChildAt(Math.min(childIndex, mListView.getChildCount() - 1));
			if (lastVisibleChild != null) {
				// getBottom() - getTop() is the list's own height, which is the same frame the
				// child's bottom is measured in.
				return lastVisibleChild.getBottom() <= mListView.getBottom() - mListView.getTop();
			}
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll loading needs the feature on, more data available, and no refresh or load already
		// running.
		if (isScrollLoadEnabled() && mHasMoreData && !isPullRefreshing() && !isPullLoading()) {
			// Fires when the list settles or flings with its last position visible. The count
			// check keeps the trigger off when the list holds only header and footer rows; for
			// example, a single footer with no data gives count 1, which is not greater than 0 +
			// 1.
			if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
					&& mListView.getAdapter() != null
					&& mListView.getLastVisiblePosition() >= mListView.getAdapter().getCount() - 1
					&& mListView.getAdapter().getCount() > mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
				startLoading();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
