/*
 * Supplies the face image grid for one of two pages of a picker. The constructor copies every
 * resource id from the app-wide face map and keeps either the first 27 (page 0) or the rest (page
 * 1). getView shows that page's faces plus one extra trailing cell holding the chat_emotion_select
 * drawable. The currentPage given at construction decides which list getCount and getView read.
 */
package com.bratanor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.EduSunApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 表情适配器
 */
public class FaceAdapter extends BaseAdapter {

	/**
	 * Fixed at construction; only 0 and 1 produce cells.
	 */
	private int currentPage = 0;
	private List<Integer> mFaceList = new ArrayList();
	private List<Integer> pageOne = new ArrayList();
	private List<Integer> pageTwo = new ArrayList();

	private Map<String, Integer> mFaceMap;
	private LayoutInflater mInflater;

	// 实例化FaceAdapter对象
	public FaceAdapter(Context context, int currentPage) {
		mInflater = LayoutInflater.from(context);
		this.currentPage = currentPage;
		mFaceMap = EduSunApp.getInstance().getFaceMap();// 读取全部表情图片
		initData(currentPage);// 初始化
	}

	/**
	 * Page order follows the face map's entry iteration order. Page 0 needs at least 27 entries or
	 * get(i) throws. Page 1 starts at index 27, so with 40 faces it holds 13. Any other page value
	 * leaves both lists empty.
	 */
	private void initData(int currentPage) {
		// 读取表情图片的映射
		for (Map.Entry<String, Integer> entry : mFaceMap.entrySet()) {
			mFaceList.add(entry.getValue());
		}

		/* 第一页 */
		if (currentPage == 0) {
			Log.i("FaceAdapter", mFaceList.size() + "");
			for (int i = 0; i < 27; i++) {
				pageOne.add(mFaceList.get(i));
			}
		} else if (currentPage == 1) { // 第二页
			for (int i = 27; i < mFaceList.size(); i++) {
				pageTwo.add(mFaceList.get(i));
			}
		}
	}

	@Override
	public int getCount() { // 动态获取个数
		// One more than the page size for the trailing key cell, so 27 faces give 28. A page other
		// than 0 or 1 returns -1.
		int count = -1;

		if (currentPage == 0)
			count = pageOne.size() + 1;
		if (currentPage == 1)
			count = pageTwo.size() + 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Inflates only when no recycled view is given; otherwise reuses the holder stored in the
		// view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 获得自定义布局视图
			convertView = mInflater.inflate(R.layout.chat_grid_face, null,
					false);
			// 获得自定义布局中的控件
			viewHolder.iv_face = (ImageView) convertView
					.findViewById(R.id.face_iv);
			// 设置控件集到convertView
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 最后一个位置显示功能键
		if (currentPage == 0) {
			// The position equal to the list size is the extra cell counted in getCount.
			if (position == pageOne.size()) {
				viewHolder.iv_face
						.setImageResource(R.drawable.chat_emotion_select);
			} else {
				viewHolder.iv_face
						.setImageResource(pageOne.get(position).intValue());
			}
		}

		if (currentPage == 1) {
			if (position == pageTwo.size()) {
				viewHolder.iv_face
						.setImageResource(R.drawable.chat_emotion_select);
			} else {
				viewHolder.iv_face
						.setImageResource(pageTwo.get(position).intValue());
			}
		}
		return convertView;

	}

	/**
	 * 存放控件
	 */
	public static class ViewHolder {
		ImageView iv_face;
	}

}
