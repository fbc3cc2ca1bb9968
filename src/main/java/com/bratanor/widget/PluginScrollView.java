/*
 * Builds a horizontally scrolling tab strip: init inflates a layout holding a
 * MyHorizontalScrollView and an inner LinearLayout, and setViewList fills that LinearLayout with
 * one Button per page, labelled from the title array. Tapping a button asks the ViewPager to
 * switch to that page, while buttonSelected recolors the chosen button and autoScrollView scrolls
 * it into view. setTitle must be called before setViewList, because initButtons quits while the
 * titles are null or empty. The context must be an Activity, since init casts it to read the
 * screen width.
 */
package com.bratanor.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratanor.edusun.R;

import java.util.List;

/**
 * 仿导航布局滚动条
 */
public class PluginScrollView extends RelativeLayout {

	private MyHorizontalScrollView scrollview;
	private LinearLayout layout;
	private int screenWidth;
	/**
	 * Default width in pixels; onLayout replaces it with the measured width of the first child
	 * once layout has run.
	 */
	private int singleButtonWidth=90;
	/**
	 * -1 means no button is selected; initButtons resets it so that the following
	 * buttonSelected(0) is never skipped as a repeat.
	 */
	private int currentSelectedButton=-1;
	private Context context;
	private ViewPager viewpager;
	private List<View> viewList;
	private String[] title;
	
	
	/**
	 * ARGB colors with full alpha: the selected button's text is green and the others are
	 * near-black.
	 */
	private final int selectTextColor = 0xFF00C400;
	private final int unSelectTextColor = 0xFF1F1F1F;

	public PluginScrollView(Context context) {
		super(context);
		this.context=context;
		init();
	}

	public PluginScrollView(Context context, ViewPager viewpager,
			List<View> viewList, String[] title) {
		super(context);
		this.context=context;
		this.viewpager = viewpager;
		this.viewList=viewList;
		this.title=title;
		
		init();
	}

	public PluginScrollView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context=context;
		init();
	}

	public PluginScrollView(Context context,ViewPager viewpager) {
		// Passes null for both the page list and the titles, so no buttons appear until setTitle
		// and then setViewList are called.
		this(context,viewpager,null,null);
	}

	private void init() 
	{

		View view = View.inflate(context,R.layout.pluginscrollview, this);
   
		scrollview = (MyHorizontalScrollView) view.findViewById(R.id.my_horizontal_scrollview);
		scrollview.setHorizontalScrollBarEnabled(false);
		scrollview.setBackgroundColor(Color.WHITE);
		scrollview.setOnComputeScrollListener(new MyHorizontalScrollView.OnComputeScrollListener() {
			public void computeScroll(View absoluteY) {
				
			}
		});

		layout = (LinearLayout) view.findViewById(R.id.layout);
		// The cast throws ClassCastException unless the context is an Activity.
		WindowManager wm = ((Activity) context).getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (layout != null) {
			View button = layout.getChildAt(0);
			if (button != null) {
				singleButtonWidth = button.getWidth();
			}
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewpager = viewPager;
	}

	public void setViewList(List<View> viewList) {
		this.viewList = viewList;
		initButtons();
	}

	public List<View> getViewList() {
		return viewList;
	}
	
	private void initButtons() {
		// Without both pages and titles no buttons are built and the current strip is left as it
		// is; title must hold at least as many entries as viewList, or title[i] goes out of
		// bounds.
		if (viewList == null || title==null ||title.length<=0) {
			return;
		}
		// Clearing the selection before removing the old buttons keeps buttonSelected from
		// touching a stale index.
		currentSelectedButton=-1;
		layout.removeAllViews();
		for (int i = 0; i < viewList.size(); i++) {
			final int j=i;
			Button mbutton = new Button(context);
			mbutton.setText(title[i]);
			mbutton.setBackgroundColor(Color.WHITE);
			mbutton.setTextColor(unSelectTextColor);
			// Text size scales against a 480 px-wide baseline, e.g. a 1080 px screen gives rate
			// 2.25 and a size of (int)(21 * 2.25) = 47 px.
			float rate = (float) context.getResources().getDisplayMetrics().widthPixels / 480;
			mbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (21 * rate));
			// Each button takes a quarter of the screen width, so about four tabs are visible at
			// once, e.g. 1080 / 4 = 270 px.
			LayoutParams params = new LayoutParams(screenWidth / 4,
					LayoutParams.WRAP_CONTENT);
			mbutton.setLayoutParams(params);
			mbutton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// j is a final copy of i so that each listener keeps its own page
							// index.
							viewpager.setCurrentItem(j, true);
						}
			});
			layout.addView(mbutton);
		}
		if (viewList.size() > 0) {
			buttonSelected(0);
		}
	}

	public int size() {
		return viewList == null ? 0 : viewList.size();
	}

	public String[] getTitle() 	{
		return this.title;
	}
	
	public void setTitle(String[] title) {
		this.title=title;
	}

	public void buttonSelected(int position) {
		// Every button's text color is reset first, even when the same position is selected again.
		for (int i = 0; i < size(); i++) {
			getButtonInLayout(i).setTextColor(unSelectTextColor);
		}
		// Re-selecting the current position stops here, so there is no background change and no
		// scroll.
		if (position == currentSelectedButton) {
			return;
		}
		if (currentSelectedButton != -1) {
			getButtonInLayout(currentSelectedButton).setSelected(false);
			getButtonInLayout(position).setTextColor(unSelectTextColor);
			getButtonInLayout(currentSelectedButton).setBackgroundColor(Color.WHITE);
		}
		getButtonInLayout(position).setTextColor(unSelectTextColor);
		getButtonInLayout(position).setSelected(true);
		getButtonInLayout(position).setTextColor(selectTextColor);
		getButtonInLayout(position).setBackgroundResource(R.drawable.icon_pluginscrollview_line);
		currentSelectedButton = position;
		autoScrollView(position);
	}

	/**
	 * Sums the widths of the buttons before location to find the left edge of the target button;
	 * e.g. with scrollX 100, width 480 and 120 px buttons, location 0 scrolls by 0 - 100 - 10 =
	 * -110, and location 5 (600 to 720) scrolls by 720 - 580 = 140.
	 */
	private void autoScrollView(int location) {
		int displayX = scrollview.getScrollX();
		int displayMaxX = displayX + this.getWidth();
		int icoScrollX = 0;
		for (int i = 0; i < location; i++) {
			icoScrollX += layout.getChildAt(i).getWidth();
		}
		int icoScrollMaxX = icoScrollX + layout.getChildAt(location).getWidth();
		if (icoScrollX < displayX) {
			// Scrolling 10 px further left leaves a margin before the button's left edge.
			scrollview.smoothScrollBy(icoScrollX - displayX - 10, 0);
		} else if (icoScrollMaxX > displayMaxX) {
			scrollview.smoothScrollBy(icoScrollMaxX - displayMaxX, 0);
		}
	}

	/**
	 * Returns null when the child is not a Button or when the index is out of range;
	 * buttonSelected calls methods on the result directly, so the layout must hold only Buttons.
	 */
	private Button getButtonInLayout(int i) {
		View view = layout.getChildAt(i);
		if (view instanceof Button) {
			view = (Button) view;
		} else {
			view = null;
		}
		return (Button) view;
	}

}
