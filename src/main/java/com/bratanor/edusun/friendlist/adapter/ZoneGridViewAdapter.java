/*
 * Fills a grid with the image files of one friend-zone post, using the project's own ImageLoader
 * for thumbnails. Each cell shows a gif marker when the file suffix is gif and opens
 * ImagePagerActivity on tap. Cell size depends on how many files there are: a lone image gets a
 * fixed 300x400 cell, otherwise each cell is a square a quarter of the screen wide. The server is
 * asked for a thumbnail of that exact size through a suffix on the file path. The pager receives
 * the whole list, the tapped index, and the poster's name, avatar URL and source string as extras.
 */
package com.bratanor.edusun.friendlist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.ImagePagerActivity;
import com.bratanor.edusun.friendlist.model.FriendZone_File;
import com.bratanor.util.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class ZoneGridViewAdapter extends BaseAdapter {
	private static final String TAG = ZoneGridViewAdapter.class.getSimpleName();
	
	private Context context;
	private ImageLoader imageLoader;
	private String source;
	
	/**
	 * userName and headUrl are only forwarded to the pager screen as extras.
	 */
	private String userName;
	private String headUrl;
	/** 数据 */
	private List<FriendZone_File> list;
	
	public ZoneGridViewAdapter(Context context, ImageLoader imageLoader, List<FriendZone_File> list,String source, String userName, String headUrl) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.list = list;
		this.source = source;
		this.userName = userName;
		this.headUrl = headUrl;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a cell and its unchecked
		// list.get is not reached.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list==null?0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Final copy captured by the click listener and sent as the pager's starting index.
		final int clickPosition = position;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.trend_main_gridview_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.trend_main_gridview_img);
			holder.gifTag = (ImageView) convertView.findViewById(R.id.trend_main_gridview_gif);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FriendZone_File fri = list.get(position);
		
		// The comparison ignores case, and a null suffix simply hides the marker.
		if ("gif".equalsIgnoreCase(fri.getSUFFIX())) {
			holder.gifTag.setVisibility(View.VISIBLE);
		}else {
			// The marker is hidden explicitly because a recycled cell may still show it from a
			// gif.
			holder.gifTag.setVisibility(View.GONE);
		}

		// 动态修改控件高度宽度
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Only the width feeds the cell size; the quarter-width square gives four cells per screen
		// row.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// For example, a 1080-pixel-wide screen gives 270, so cells are 270x270.
		int widthsite = width / 4;
		int heightsite = widthsite;

		// With a single file the cell takes the fixed size instead of the grid square.
		if (list.size() == 1) {
			// These are raw pixels, not density-scaled values, and must match the "_300X400"
			// thumbnail suffix.
			holder.img.setLayoutParams(new RelativeLayout.LayoutParams(300, 400));
			imageLoader.DisplayImage("http://" + StaticData.getInstance().GetFileServerIP() + ":"
					+ StaticData.getInstance().getFSPT() + fri.getSRC() + "_300X400", holder.img);
		} else {
			holder.img.setLayoutParams(new RelativeLayout.LayoutParams(widthsite, heightsite));
			// With the 1080-pixel example the path ends in "_270X270", so the thumbnail's
			// requested size equals the cell's.
			imageLoader.DisplayImage("http://" + StaticData.getInstance().GetFileServerIP() + ":"
					+ StaticData.getInstance().getFSPT() + fri.getSRC() + "_" + widthsite + "X" + heightsite, holder.img);
		}
		
		// A file with no URL has the trend drawable set on the cell after the load request has
		// been issued.
		if (fri.getURL() == null || fri.getURL().equals("")) {
			holder.img.setImageResource(R.drawable.trend);
		}

		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("index", clickPosition);
				// The cast requires the list's runtime class to be Serializable, or it throws when
				// the cell is tapped.
				intent.putExtra("list", (Serializable) list);
				intent.putExtra("Tag", "1");
				intent.putExtra("source", source);
				intent.putExtra("userName", userName);
				intent.putExtra("headUrl", headUrl);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	

	class ViewHolder {
		ImageView img;
		ImageView gifTag;
	}
}
