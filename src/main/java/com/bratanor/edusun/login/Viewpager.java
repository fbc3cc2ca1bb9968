/*
 * Builds the guide pages at start-up, one per entry of the guide_titles array, paired with the
 * guide_texts entry at the same index. A ViewPager shows the pages through an adapter that hands
 * out those same prebuilt views. A row of dot ImageViews tracks the selected page. Only the last
 * page has a visible button, and it opens LoginActivity and closes the guide.
 */
package com.bratanor.edusun.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次进入(或版本升级后)的导航界面：左右滑动浏览各页，最后一页进入登录界面
 */
public class Viewpager extends BaseActivity {

	/**
	 * Filled once in onCreate. The adapter never inflates pages; it moves these same View objects
	 * in and out of the pager.
	 */
	private List<View> mPages = new ArrayList<View>();
	/**
	 * One dot per page, at the same index as its page.
	 */
	private ImageView[] mDots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_viewpager);

		String[] titles = getResources().getStringArray(R.array.guide_titles);
		String[] texts = getResources().getStringArray(R.array.guide_texts);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout dots = (LinearLayout) findViewById(R.id.guide_dots);
		// The titles array sets the page count. The texts array needs at least as many entries,
		// since it is read with the same index.
		mDots = new ImageView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			// Inflated with no parent, because the adapter attaches the view to the pager later.
			View page = inflater.inflate(R.layout.guide_page, null);
			((TextView) page.findViewById(R.id.guide_page_title)).setText(titles[i]);
			((TextView) page.findViewById(R.id.guide_page_text)).setText(texts[i]);
			Button start = (Button) page.findViewById(R.id.guide_start);
			// 最后一页显示进入按钮
			if (i == titles.length - 1) {
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goLoginActivity();
					}
				});
			} else {
				start.setVisibility(View.GONE);
			}
			mPages.add(page);

			mDots[i] = new ImageView(this);
			// Horizontal padding in pixels that separates the dots.
			mDots[i].setPadding(8, 0, 8, 0);
			dots.addView(mDots[i]);
		}

		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new GuideAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentDot(position);
			}
		});
		// onPageSelected fires only on a change, so the first dot is highlighted here by hand.
		setCurrentDot(0);
	}

	/**
	 * Redraws every dot, highlighting only the one at position. A position outside the array
	 * leaves all dots unfocused.
	 */
	private void setCurrentDot(int position) {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == position ? R.drawable.icon_edu_page_indicator_focused
					: R.drawable.icon_edu_page_indicator_unfocused);
		}
	}

	private void goLoginActivity() {
		startActivity(new Intent(this, LoginActivity.class));
		// finish removes the guide from the back stack, so Back on the login screen does not
		// return here.
		finish();
		// Called right after startActivity and finish, so the slide-left animation replaces the
		// default transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			// Each prebuilt view can have only one parent. destroyItem removes it, so it can be
			// added again when the page comes back into range.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
