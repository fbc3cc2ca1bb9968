/*
 * Shows a bottom action sheet as a Fragment with no view of its own that draws its own overlay on
 * the activity window. The builder puts the titles and the outside-touch flag into arguments,
 * attaches the listener and adds the fragment. onCreateView builds the overlay and adds it
 * straight to the decor view, and onDestroyView removes it and reports onDismiss. mDismissed
 * guards show and dismiss against repeats and survives recreation through saved state.
 */
package com.bratanor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 底部多按钮选择框: the other buttons, one under the other, and a cancel button below them, over
 * a dimmed screen. A tap on an other button reports its index (in the order of the titles) and
 * closes the sheet; the cancel button and, when allowed, a touch outside the buttons close it
 * as well (the cancel button reports onCancel). Every close ends in onDismiss.
 */
public class MultipleActionSheet extends Fragment implements View.OnClickListener {

	/**
	 * On a button tap, onOtherButtonClick or onCancel comes first, and onDismiss follows when the
	 * view is torn down. onDismiss also comes after an outside touch and whenever the activity
	 * destroys the view.
	 */
	public interface ActionSheetListener {
		void onDismiss(MultipleActionSheet actionSheet);

		void onOtherButtonClick(MultipleActionSheet actionSheet, int index);

		void onCancel(MultipleActionSheet actionSheet);
	}

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final String TAG = "actionSheet";
	private static final String EXTRA_DISMISSED = "extra_dismissed";
	/**
	 * Other buttons take ids from 101 up, so subtracting 101 from an id gives the title index.
	 */
	private static final int CANCEL_BUTTON_ID = 100;

	private ActionSheetListener mListener;
	/**
	 * Starts as true so the first show() goes through; it stays false while the sheet is added.
	 */
	private boolean mDismissed = true;
	private ViewGroup mGroup;
	private View mView;

	public static ActionSheetBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new ActionSheetBuilder(context, fragmentManager);
	}

	private void show(FragmentManager manager, String tag) {
		// A second show on an instance that is already shown is ignored.
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// commitAllowingStateLoss keeps show() from throwing after the activity has saved its
		// state.
		ft.commitAllowingStateLoss();
	}

	private void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		// With no manager, because the fragment is no longer attached, only the flag changes.
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	private void setActionSheetListener(ActionSheetListener listener) {
		mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// A restored sheet keeps its shown or dismissed flag instead of the default.
			mDismissed = savedInstanceState.getBoolean(EXTRA_DISMISSED);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_DISMISSED, mDismissed);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = createView();
		// Added to the decor view, not the container, so the overlay covers the whole window;
		// super returns the default Fragment view, which is none.
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		mGroup.addView(mView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private View createView() {
		Context context = getActivity();
		Bundle args = getArguments();
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (10 * density);

		FrameLayout parent = new FrameLayout(context);
		parent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		View bg = new View(context);
		bg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Alpha 136 out of 255 dims the screen behind the buttons.
		bg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		// The click listener also makes the dim layer take every touch, so nothing underneath
		// reacts; the flag is read from the arguments at click time.
		bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
					dismiss();
				}
			}
		});
		parent.addView(bg);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(padding, padding, padding, padding);
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// BOTTOM gravity pins the wrap-content panel to the bottom edge.
		panelParams.gravity = Gravity.BOTTOM;
		panel.setLayoutParams(panelParams);

		String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				Button bt = createButton(context, titles[i], Color.parseColor("#007aff"));
				// Example: the third title (i = 2) gets id 103, and onClick turns it back into
				// index 2.
				bt.setId(CANCEL_BUTTON_ID + i + 1);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					// A 1dp gap separates stacked buttons, with none above the first.
					lp.topMargin = (int) density;
				}
				panel.addView(bt, lp);
			}
		}
		Button cancel = createButton(context, args.getString(ARG_CANCEL_BUTTON_TITLE), Color.parseColor("#ff3b30"));
		cancel.setId(CANCEL_BUTTON_ID);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Cancel sits 10dp below the others, the same as the panel padding.
		lp.topMargin = padding;
		panel.addView(cancel, lp);
		parent.addView(panel);
		return parent;
	}

	private Button createButton(Context context, String title, int textColor) {
		Button bt = new Button(context);
		bt.setText(title);
		bt.setTextColor(textColor);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		bt.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		bt.setOnClickListener(this);
		return bt;
	}

	@Override
	public void onClick(View v) {
		// The removal is only committed, not run yet, so the button callback runs before onDismiss
		// from onDestroyView; any id other than 100 counts as an other button.
		dismiss();
		if (v.getId() != CANCEL_BUTTON_ID && mListener != null) {
			mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
		} else if (mListener != null) {
			mListener.onCancel(this);
		}
	}

	@Override
	public void onDestroyView() {
		if (mGroup != null && mView != null) {
			// Takes the overlay off the window whenever the fragment's view goes, including when
			// the activity is destroyed.
			mGroup.removeView(mView);
		}
		if (mListener != null) {
			mListener.onDismiss(this);
		}
		super.onDestroyView();
	}

	public static class ActionSheetBuilder {

		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		/**
		 * Every sheet from this builder is added under TAG.
		 */
		private String mTag = TAG;
		private ActionSheetListener mListener;
		private boolean mCancelableOnTouchOutside;

		private ActionSheetBuilder(Context context, FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public ActionSheetBuilder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public ActionSheetBuilder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public ActionSheetBuilder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheetBuilder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public MultipleActionSheet show() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			// Null titles are stored as null, and createView then shows only the cancel button.
			bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			MultipleActionSheet actionSheet = new MultipleActionSheet();
			actionSheet.setArguments(bundle);
			// The listener lives on the instance, not in the bundle, so a sheet recreated from
			// saved state reports to no listener.
			actionSheet.setActionSheetListener(mListener);
			actionSheet.show(mFragmentManager, mTag);
			return actionSheet;
		}
	}
}
