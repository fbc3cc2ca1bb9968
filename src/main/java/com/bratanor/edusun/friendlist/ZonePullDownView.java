package com.bratanor.edusun.friendlist;

import android.content.Context;
import android.util.AttributeSet;

import com.bratanor.edusun.publicmodule.PullDownView;

/**
 * 动态（班级圈、校园文档）列表用的下拉刷新容器，行为同PullDownView，回调接口在本类下。
 */
public class ZonePullDownView extends PullDownView {

	public interface OnPullDownListener extends PullDownView.OnPullDownListener {
	}

	public interface OnListViewIdleListener extends PullDownView.OnListViewIdleListener {
	}

	public ZonePullDownView(Context context) {
		super(context);
	}

	public ZonePullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
