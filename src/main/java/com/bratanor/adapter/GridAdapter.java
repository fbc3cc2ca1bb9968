/*
 * Shows local photos or videos in a grid of square cells with check boxes, and tracks which ones
 * the user picks, up to maxSelectedCount. Checked positions are kept in selectedState and checked
 * paths in selectedList. Every accepted check or uncheck sends a broadcast with action
 * SelectGalleryShowActivity.GALLERTSHOW_ACTION and extra tag 0. Thumbnails come from
 * NativeImageLoader: a bitmap returned at once is shown directly, while one delivered later
 * through the callback is matched to its cell by the path stored as the ImageView's tag. type
 * picks the loader mode, the placeholder image and the limit message, so setType should run before
 * the grid draws.
 */
package com.bratanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.bratanor.edusun.R;
import com.bratanor.edusun.publicmodule.SelectGalleryShowActivity;
import com.bratanor.util.NativeImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 上传选择媒体文件的gridview adapter
 */
public class GridAdapter extends BaseAdapter {

	/**
	 * Replaced by the caller's list in the constructor; each entry is a file path.
	 */
	private List<String> mDateList = new ArrayList<String>();
	private LayoutInflater mInflater;
	private Context mContext;
	private int ScreenWidth;
	private int maxSelectedCount = 3;// 最多上传文件个数
	/**
	 * Maps grid position to checked state. Unchecking removes the key, so only true values are
	 * stored.
	 */
	private Map<Integer, Boolean> selectedState = new HashMap();
	/**
	 * Holds only the latest loader result and is overwritten on every getView call.
	 */
	private Bitmap mBitmap;
	// 标志，1：照片 2：视频
	private int type;
	private GridView mGridView;

	/**
	 * Checked paths in the order they were checked. get() hands out this list itself, so callers
	 * that change it change the adapter's selection.
	 */
	private ArrayList<String> selectedList = new ArrayList<String>();

	public boolean remove(String path) {
		return selectedList.remove(path);
	}

	public boolean put(String path) {
		return selectedList.add(path);
	}

	public ArrayList<String> get() {
		return selectedList;
	}

	public int getMaxSelectedCount() {
		return maxSelectedCount;
	}

	public void setMaxSelectedCount(int maxSelectedCount) {
		this.maxSelectedCount = maxSelectedCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The context must be an Activity, because the cell width is read from its window's display.
	 */
	public GridAdapter(Context context, List<String> dataList, GridView mGridView) {
		mContext = context;
		mDateList = dataList;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(mContext);
		ScreenWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		return mDateList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new view and holder are built on every call, with no recycling. As a result,
		// setChecked below runs before this cell's listener is attached, so restoring the saved
		// state fires no callback.
		final String path = (String) getItem(position);
		final ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.notice_media_input_layout,
				null);

		holder.checkBox = (CheckBox) convertView
				.findViewById(R.id.gallery_selected_img);
		holder.img = (ImageView) convertView.findViewById(R.id.notice_media_img);
		convertView.setTag(holder);
		// Three cells per screen width, e.g. 1080 px gives 360 px square images.
		holder.img.setLayoutParams(new RelativeLayout.LayoutParams(ScreenWidth
				/ 3, ScreenWidth / 3));
		// The path tag lets the loader callback find this ImageView with findViewWithTag.
		holder.img.setTag(path);
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image toggles the check box, so both go through the same listener.
				holder.checkBox.performClick();
			}
		});
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(selectedState.containsKey(position) ? selectedState
				.get(position) : false);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// At the limit a new check is refused. The setChecked(false) below re-enters this
				// listener through its last branch.
				if (selectedList.size() == maxSelectedCount && isChecked) {
					String toast = "";
					if (type == 1) {
						toast = "张照片";
					} else if (type == 2) {
						toast = "个视频";
					}
					Toast.makeText(mContext,
							"你最多只能选择" + maxSelectedCount + toast,
							Toast.LENGTH_SHORT).show();
					buttonView.setChecked(false);
				} else if (isChecked) {
					// The position comes from the check box tag. selectedState and selectedList
					// are updated together.
					selectedState.put((Integer) buttonView.getTag(), isChecked);
					put(getItem((Integer) buttonView.getTag()).toString());
					mContext.sendBroadcast(new Intent(
							SelectGalleryShowActivity.GALLERTSHOW_ACTION)
							.putExtra("tag", 0));
				} else {
					selectedState.remove((Integer) buttonView.getTag());
					remove(getItem((Integer) buttonView.getTag()).toString());
					mContext.sendBroadcast(new Intent(
							SelectGalleryShowActivity.GALLERTSHOW_ACTION)
							.putExtra("tag", 0));
				}
			}
		});

		// A non-null return means the image was available at once. Otherwise the placeholder below
		// is shown, and the callback later sets the bitmap only if a view with that path tag is
		// still in the grid.
		mBitmap = NativeImageLoader.getInstance().loadNativeImage(path, type,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mGridView
								.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);

						}

					}
				});
		// For a type other than 1 or 2 the image is left unset.
		switch (type) {
		case 1:// 图片

			if (mBitmap != null) {
				holder.img.setImageBitmap(mBitmap);

			} else {
				holder.img.setImageResource(R.drawable.notice_picture);
			}

			break;
		case 2: // 视频

			if (mBitmap != null) {
				holder.img.setImageBitmap(mBitmap);

			} else {
				holder.img.setImageResource(R.drawable.video_conversation_btn);
			}

			break;
		default:
			break;
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView img;
		CheckBox checkBox;
	}

	/**
	 * Returns checked positions in HashMap iteration order, not grid order. Every stored value is
	 * true, so each key is included.
	 */
	public List<Integer> getSelectItems() {
		Iterator<Map.Entry<Integer, Boolean>> iterator = selectedState
				.entrySet().iterator();
		List<Integer> list = new ArrayList<Integer>();
		Map.Entry<Integer, Boolean> entity;
		while (iterator.hasNext()) {
			entity = iterator.next();
			if (entity.getValue()) {
				list.add(entity.getKey());
			}
		}
		return list;
	}

	/**
	 * Scales the view from half size up to 1.3 and back to normal size over 150 ms, on both axes
	 * at once.
	 */
	private void addAnimation(View view) {
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f,
				1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
		ObjectAnimator.ofFloat(view, "scaleX", vaules),
				ObjectAnimator.ofFloat(view, "scaleY", vaules));
		set.setDuration(150).start();
	}
}
