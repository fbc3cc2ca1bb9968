/*
 * Fills a post's image grid with one square cell per image, sized from the screen width and the
 * number of images. Each cell prefers the small image url and falls back to the big one. It shows
 * a GIF badge for .gif urls and turns server-relative paths into full file-server urls before
 * loading.
 */
package com.bratanor.edusun.friendlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.util.ImageLoader;
import com.bratanor.xml.bean.IMLT;

import java.util.List;

/**
 * 动态（班级动态、校园文档）中图片的九宫格：显示每张图的小图
 */
public class TrendMainGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<IMLT> list;
	private ImageLoader imageLoader;

	public TrendMainGridViewAdapter(Context context, List<IMLT> list, ImageLoader imageLoader) {
		this.context = context;
		this.list = list;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.trend_main_gridview_item, null);
			img = (ImageView) convertView.findViewById(R.id.trend_main_gridview_img);
			// The tag holds the ImageView itself rather than a holder object.
			convertView.setTag(img);
		} else {
			img = (ImageView) convertView.getTag();
		}
		View gifTag = convertView.findViewById(R.id.trend_main_gridview_gif);
		IMLT imlt = list.get(position);
		String url = imlt.getSMALL();
		if (url == null || url.equals("")) {
			url = imlt.getBIG();
		}
		if (gifTag != null) {
			// The check ignores case, so ".GIF" also shows the badge.
			gifTag.setVisibility(url != null && url.toLowerCase().endsWith(".gif") ? View.VISIBLE : View.GONE);
		}

		// One image gets a larger cell; several share three columns of a third of the screen.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// One image gets half the screen width; any other count gets a quarter. On a 1080 px wide
		// screen that is 540 px against 270 px. The count is the whole list's size, not this
		// cell's position.
		int side = list.size() == 1 ? width / 2 : width / 4;
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		lp.width = side;
		lp.height = side;
		img.setLayoutParams(lp);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (url == null || url.equals("")) {
			// With no url at all a placeholder is shown instead of loading anything.
			img.setImageResource(R.drawable.trend);
		} else {
			// Paths from the server are relative to the file server.
			if (!url.startsWith("http")) {
				// A path such as "/img/a.jpg" gets the scheme, the file server IP and the FSPT
				// port put in front of it.
				url = "http://" + StaticData.getInstance().GetFileServerIP() + ":"
						+ StaticData.getInstance().getFSPT() + url;
			}
			imageLoader.DisplayImage(url, img);
		}
		return convertView;
	}
}
