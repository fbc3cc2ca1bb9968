/*
 * Feeds the photo grid on the publish and notice screens from a list of maps holding a drawable
 * thumbnail and, once ready, a path. The grid has one extra trailing cell used as the add button,
 * hidden once nine photos are present. Taps are not handled here: they post messages to the owning
 * screen's Handler, what 7 with the tapped index or 11, and 4 from the add cell. setUrl with mark
 * 1 switches every cell to a single remote image instead.
 */
package com.bratanor.edusun.friendlist.pubish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;

import java.util.List;
import java.util.Map;

/**
 * 发布分享，通知公告页面GridView适配器对象
 *
 */
public class TrendPublishAdapter extends BaseAdapter {

	private List<Map<String, Object>> list = null;// 数据塞在这里面
	private Context context;
	private Handler handler;
	private DisplayImageOptions ImageLoaderOptions;
	private int rewardMark;
	private String rewardUrl;

	public TrendPublishAdapter(Handler handler, Context context,
			List<Map<String, Object>> list) {
		this.handler = handler;
		this.context = context;
		this.list = list;
		
		// Initializes the shared ImageLoader with defaults only when nothing has done so, so an
		// existing configuration is kept.
		if(!ImageLoader.getInstance().isInited())
		{
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);
		}
		// RGB_565 uses two bytes per pixel instead of four and drops alpha, halving the memory of
		// cached bitmaps.
		ImageLoaderOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	public void setUrl(int rewardMark,String rewardUrl) {
		this.rewardMark = rewardMark;
		this.rewardUrl = rewardUrl;
	}

	/**
	 * The extra cell is the add button: with 3 photos the grid shows 4 cells, and with a null or
	 * empty list only the add cell.
	 */
	public int getCount() {
		if (list == null || list.size() == 0) {
			return 1;
		}
		return list.size() + 1;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置当前所在GridView项，先加载图片的缩略图占位
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.trend_publis_adapter_input_layout, null);
			holder.fl = (FrameLayout) convertView.findViewById(R.id.notice_media_fl);
			holder.img = (ImageView) convertView.findViewById(R.id.notice_media_img);
			holder.notice_media_rl = (RelativeLayout) convertView.findViewById(R.id.notice_media_rl);
			holder.notice_media_imageview = (ImageView) convertView.findViewById(R.id.notice_media_imageview);
			holder.loading = (ProgressBar) convertView.findViewById(R.id.trend_img_loading);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// In reward mode every cell shows the same image, built from the file server address, port
		// and rewardUrl, and a tap sends arg1 11 instead of a position.
		if(rewardMark == 1)//积分兑换商品添加图片
		{
			String filepath = "http://"
					+ StaticData.getInstance().GetFileServerIP()
					+ ":"
					+ StaticData.getInstance().getFSPT()
					+ rewardUrl;
			
			ImageLoader.getInstance().displayImage(filepath,holder.img,ImageLoaderOptions);
			holder.loading.setVisibility(View.GONE);
			holder.notice_media_rl.setVisibility(View.GONE);
			holder.img.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 7;
					msg.arg1 = 11;
					handler.sendMessage(msg);
				}
			});
		}else{

			// Positions below the list size are photo cells; their spinner stays visible until the
			// entry has a path key.
			if (list.size() > 0 && list.size() > position) {
				holder.loading.setVisibility(View.VISIBLE);
				holder.fl.setVisibility(View.VISIBLE);
				
				holder.notice_media_rl.setVisibility(View.GONE);
				Drawable d = (Drawable) list.get(position).get("drawable");
				holder.img.setBackgroundDrawable(d);
				if (list.get(position).containsKey("path")) {
					holder.loading.setVisibility(View.GONE);
				}
				holder.img.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 7;
						// position is final, so the listener sends the index this cell had when it
						// was bound.
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				});
			} else {
				holder.fl.setVisibility(View.GONE);
				holder.notice_media_rl.setVisibility(View.VISIBLE);
				// At nine or more photos the add cell's content is hidden, though the cell still
				// takes a grid slot.
				if (list.size() >= 9) {
					holder.notice_media_rl.setVisibility(View.GONE);
				}
			}
			// Bound on every non-reward cell, but only visible on the trailing add cell.
			holder.notice_media_imageview.setOnClickListener(new OnClickListener() {//增加通知公告图片
				
				public void onClick(View v) {
					boolean isLoading = false;
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> datamap = list.get(i);
						// Any entry without a non-empty path counts as still loading and blocks
						// adding; the loop stops at the first one. An empty list posts message 4
						// at once.
						if (datamap == null
								|| !datamap.containsKey("path")
								|| datamap.get("path").toString()
										.equals("")) {
							isLoading = true;
							break;
						}else{
							isLoading = false;
						}
					}
					if (!isLoading) {
						handler.sendEmptyMessage(4);
					} else {
						Toast.makeText(context, "正在加载图片,请稍后添加...",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Griditem对应的VIEW的组件
	 * 
	 */
	public static class ViewHolder {
		FrameLayout fl;
		ImageView img;
		ProgressBar loading;
		RelativeLayout notice_media_rl;
		ImageView notice_media_imageview;
	}
}
