/*
 * Supplies the image cells for one moment's picture grid, loading each file through ImageLoader
 * from urlHead plus its SRC and showing a gif marker when the suffix is "gif" in any case. Grid
 * cells are a quarter of the screen width, fixed at construction, and request a server-side
 * thumbnail of that size, while a lone picture gets a 300×400 px cell and the full-size URL.
 * Tapping a cell opens ImagePagerActivity with the whole list, converted to FriendZone_File
 * through a Gson round trip, plus the tapped index and the poster's name and avatar.
 */
package com.bratanor.edusun.friendlist.newfriendlist.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.ImagePagerActivity;
import com.bratanor.edusun.friendlist.model.FriendZone_File;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.util.LogUtil;
import com.bratanor.xml.bean.MomentFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 	图片群显示
 */
public class PicsAdapter extends BaseAdapter {
	private  String TAG = "PicsAdapter";
	private LayoutInflater inflater;//扩展加载器
	private ArrayList<MomentFile> pics;
	private ImageLoader imageLoader;//图片加载器
	/**
	 * Position of the owning moment row, only exposed through getParentItemIndex.
	 */
	private int parentItemIndex;
	private Context context;
	private String urlHead;
	private int size;
	private String source;
	private String userName;
	private String headUrl;
	private DisplayImageOptions options;
	
	public PicsAdapter(Context context,ArrayList<MomentFile> pics,ImageLoader imageLoader,int parentItemIndex,String source,String userName,String headUrl,String urlHead,LayoutInflater inflater,WindowManager wm,DisplayImageOptions options) {
		this.inflater = inflater;
		this.pics = pics;
		this.imageLoader = imageLoader;
		this.parentItemIndex = parentItemIndex;
		this.context =context;
		this.source = source;
		this.userName = userName;
		this.headUrl = headUrl;
		this.urlHead = urlHead;
		this.options = options;
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// On a 1080 px wide screen each cell is 270 px square.
		size = screenWidth/4;
	}
	
	public int getParentItemIndex() {
		return parentItemIndex;
	}

	@Override
	public int getCount() {
		return pics!=null&&pics.size()>0?pics.size():0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.trend_main_gridview_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.trend_main_gridview_img);
			holder.gifTag = (ImageView) convertView.findViewById(R.id.trend_main_gridview_gif);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MomentFile momentFile = pics.get(position);
		if("gif".equalsIgnoreCase(momentFile.getSUFFIX())){
			holder.gifTag.setVisibility(View.VISIBLE);
		}else{
			holder.gifTag.setVisibility(View.GONE);
		}
		
		if(pics.size()==1){
			holder.img.setLayoutParams(new RelativeLayout.LayoutParams(300, 400));
			imageLoader.displayImage(urlHead+momentFile.getSRC(), holder.img,options);
		}else{
			holder.img.setLayoutParams(new RelativeLayout.LayoutParams(size,size));
			// The thumbnail URL appends "_" + size + "X" + size, e.g. "_270X270" on a 1080 px
			// screen.
			imageLoader.displayImage(urlHead + momentFile.getSRC() + "_" + size + "X" + size, holder.img,options);
		}
			
		// A null or empty URL field swaps in the placeholder image after the load has already been
		// requested.
		if (momentFile.getURL() == null || momentFile.getURL().equals(""))
				holder.img.setImageResource(R.drawable.trend);
		holder.img.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Serialising pics to JSON and parsing it back maps fields by their JSON names
				// onto FriendZone_File, which is put in the intent as a list extra.
				ArrayList<FriendZone_File> list = 
						JsonUtil.parserGsonToArray(JsonUtil.parserObjectToGson(pics), new TypeToken<List<FriendZone_File>>(){});
				LogUtil.e(TAG, "userName::"+userName);
				Intent intent = new Intent(context, ImagePagerActivity.class);
				// "index" picks the starting page; "Tag" is passed as "1".
				intent.putExtra("index",position);
				intent.putExtra("list",list);
				intent.putExtra("Tag","1");
				intent.putExtra("source", source);
				intent.putExtra("userName", userName);
				intent.putExtra("headUrl", headUrl);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	static class ViewHolder {
		ImageView img;
		ImageView gifTag;
	}

}
