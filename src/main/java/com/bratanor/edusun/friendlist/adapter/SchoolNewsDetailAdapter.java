/*
 * Backs a list of school news entries: each row shows a title and a small thumbnail fetched by the
 * injected Universal Image Loader. Tapping a row opens SchoolNewsDetailActivity with that entry's
 * detail URL and the source string given at construction. Rows are recycled through a ViewHolder
 * kept in the view's tag, so getView rebinds the text, image and click listener on every call.
 */
package com.bratanor.edusun.friendlist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.activity.SchoolNewsDetailActivity;
import com.bratanor.edusun.friendlist.model.SchoolNewsDetail;

import java.util.List;

public class SchoolNewsDetailAdapter extends BaseAdapter {

	/** 数据 */
	private List<SchoolNewsDetail> list;
	/** 上下文 */
	private Context context;
	/** 图片加载工具 */
	private ImageLoader imageLoader;
	/**
	 * Passed unchanged as the "source" extra of every detail screen this adapter launches.
	 */
	private String source;
	private DisplayImageOptions options;

	public SchoolNewsDetailAdapter(List<SchoolNewsDetail> list, Context context, ImageLoader imageLoader, String source, DisplayImageOptions options) {
		super();
		this.list = list;
		this.context = context;
		this.imageLoader = imageLoader;
		this.source = source;
		this.options = options;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested and the unchecked list.get in
		// getView is not reached.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, or 0 when there is no list.
		return list == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Copied into a final local so the click listener can capture it; the item is looked up by
		// this position when the row is tapped, not when it is bound.
		final int clickPosition = position;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_news_list, null);
			holder.item_schoolnews_list_largetitle = (TextView) convertView.findViewById(R.id.item_schoolnews_list_largetitle);
			holder.item_schoolnews_list_image = (ImageView) convertView.findViewById(R.id.item_schoolnews_list_image);
			holder.news_small_layout = (RelativeLayout) convertView.findViewById(R.id.news_small_layout);
			// The holder rides on the view's tag so a recycled view skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SchoolNewsDetail snd = list.get(position);
		holder.item_schoolnews_list_largetitle.setText(snd.getTITLE());
		// A null or empty image path falls back to the bundled placeholder.
		if (snd.getIMGURL() != null && !snd.getIMGURL().equals("")) {
			imageLoader.displayImage("http://" + StaticData.getInstance().GetFileServerIP() + ":" + StaticData.getInstance().getFSPT() + snd.getIMGURL() + "_60X60", holder.item_schoolnews_list_image);
		}else{
			// The placeholder must be set explicitly, or a recycled row would keep showing the
			// previous item's picture.
			holder.item_schoolnews_list_image.setImageResource(R.drawable.edunews_small_default);
		}

		// A fresh listener replaces the one left by whichever position this view showed before.
		holder.news_small_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, SchoolNewsDetailActivity.class);
				intent.putExtra("source", source);
				intent.putExtra("DetailURL", list.get(clickPosition).getDETAILURL());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		/** 大标题 主标题 */
		TextView item_schoolnews_list_largetitle;
		/** 新闻图片 */
		ImageView item_schoolnews_list_image;
		/** 新闻 */
		RelativeLayout news_small_layout;
	}
}
