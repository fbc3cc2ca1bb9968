/*
 * Supplies grid cells that show a class name and logo for each SchoolClassInfo in the list. The
 * constructor sizes the cells once from the screen width, and the context it gets must be an
 * Activity because it is cast to one. getView inflates a cell only when no recycled view is
 * offered, applies those shared sizes and caches the child views in a ViewHolder tag. It then
 * binds the name and image for the position.
 */
package com.bratanor.edusun.main.myschool;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.model.SchoolClassInfo;
import com.bratanor.util.ImageLoader;

import java.util.List;

public class MySchoolAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SchoolClassInfo> infos;
	private ImageLoader load;

	private FrameLayout.LayoutParams iv_params;
	private FrameLayout.LayoutParams ll_params;
	private int width;

	public MySchoolAdapter(Context context, ImageLoader load, List<SchoolClassInfo> info) {
		inflater = LayoutInflater.from(context);
		this.infos = info;
		this.load = load;
		// Each cell is half the screen width less 20 px: a 1080 px screen gives 520, so the logo
		// is 520 by 416 (0.8 ratio).
		width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2 - 20;
		iv_params = new FrameLayout.LayoutParams(width, (int) (width * 0.8));
		ll_params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Pins the name bar to the bottom of the frame so it overlays the lower edge of the logo.
		ll_params.gravity = Gravity.BOTTOM;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable if the list changes.
		return position;
	}

	static class ViewHolder {
		public TextView name;
		public ImageView logo;
		public RelativeLayout rl;
	}

	/**
	 * The sizes and alpha are set only when a cell is inflated, because recycled cells already
	 * carry them.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myschool_class_gridview_row, null);

			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.myschool_class_gridview_row_name);
			viewHolder.logo = (ImageView) convertView.findViewById(R.id.myschool_class_gridview_row_logo);
			viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.myschool_class_gridview_row_rl);

			viewHolder.logo.setLayoutParams(iv_params);
			viewHolder.rl.setLayoutParams(ll_params);
			// An alpha of 102 out of 255 makes the name bar background about 40% opaque.
			viewHolder.rl.getBackground().setAlpha(102);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SchoolClassInfo info = infos.get(position);
		if (info != null) {
			viewHolder.name.setText(info.getCLSNAME());
			// An empty logo string skips the loader and shows the bundled default head icon
			// instead.
			if (!info.getCLASSLOG().equals("")) {
				load.DisplayImage(info.getCLASSLOG(), viewHolder.logo);
			} else {
				load.setDefaultImage(viewHolder.logo, 0);
				viewHolder.logo.setImageResource(R.drawable.icon_head_big);
			}
		}
		return convertView;
	}
}
