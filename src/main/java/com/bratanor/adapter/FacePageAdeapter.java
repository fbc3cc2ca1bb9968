/*
 * Feeds a ViewPager from a list of prebuilt page views, held by reference: a page is added to the
 * container when shown and removed when the pager drops it.
 */
package com.bratanor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/*
 * 表情翻页适配器: one face grid per page.
 */
public class FacePageAdeapter extends PagerAdapter {

	private List<View> lists;

	public FacePageAdeapter(List<View> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = lists.get(position);
		// Skips the add when the page still has a parent, since a view can have only one.
		if (page.getParent() == null) {
			container.addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
