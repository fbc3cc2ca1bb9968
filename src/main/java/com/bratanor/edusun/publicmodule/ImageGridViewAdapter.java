/*
 * Grid adapter that shows one thumbnail per URL string and opens ImagePreview with the whole array
 * and the tapped index. A URL may end with a ?WIDTHXHEIGHT mark, optionally followed by _0, which
 * getView parses to size the cell and to decide whether the GIF badge shows. A single image is
 * fitted within the screen width minus 50 and half the screen height. With several images, every
 * cell is a square one third of that width, and its URL is rewritten with a _SIZEXSIZE suffix.
 * Images load through the universal ImageLoader singleton.
 */
package com.bratanor.edusun.publicmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bratanor.edusun.R;
import com.bratanor.edusun.imagepreview.ImagePreview;
import com.bratanor.util.LogUtil;

public class ImageGridViewAdapter extends BaseAdapter {
	private Context mContext = null;

	private DisplayImageOptions ImageLoaderOptions;//universal-ImageLoader
	private String[] imagePath;
	/**
	 * The context must be an Activity, because getView casts it to read the screen size. imagePath
	 * must not be null, since getCount reads its length.
	 */
	public ImageGridViewAdapter(Context context,String[] imagePath) {
		mContext = context;

		this.imagePath = imagePath;
		//universal-ImageLoader
		if(!ImageLoader.getInstance().isInited())
		{
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);
		}
		// Caches in memory and on disk, and decodes as RGB_565, which uses two bytes per pixel and
		// has no alpha.
		ImageLoaderOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return imagePath.length;
	}

	@Override
	public Object getItem(int position) {
		return imagePath[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static final String TAG=ImageGridViewAdapter.class.getSimpleName();
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Reuses recycled rows through the holder and inflates only when there is none to recycle.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.trend_main_gridview_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.trend_main_gridview_img);
			holder.gifTag = (ImageView) convertView.findViewById(R.id.trend_main_gridview_gif);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imageUrlongly=imagePath[position];
		String Width="";
		String Height="";
		String Name="";
		boolean isGif=false;

		// 从地址中"?"之后的部分读取宽高标记
		if(imageUrlongly==null || imageUrlongly.equals("")){}
		else
			Name=imageUrlongly.substring(imageUrlongly.lastIndexOf("?")+1,imageUrlongly.length());
		// 地址中没有"?"时无宽高标记
		if(Name.equals(imageUrlongly))Name="";
		// A trailing _0 marks a GIF: it is stripped, leaving "400X300", and the badge is shown.
		if(Name.endsWith("_0")){
			isGif=true;
			Name=Name.substring(0,Name.length()-2);
		}
		if(Name.contains("X"))
		{
			// "400X300" gives width 400 and height 300. Without a mark both stay 0.
			String[] WH=Name.split("X");
			Width=WH[0];
			Height=WH[1];
		}
		int width=0,height=0;
		if(!"".equals(Width)&&!"".equals(Height)){
			width=Integer.parseInt(Width);
			height=Integer.parseInt(Height);
		}
		if(isGif)
			holder.gifTag.setVisibility(View.VISIBLE);
		else
			holder.gifTag.setVisibility(View.GONE);		
		int ScreenWidth= ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		int ScreenHeight=((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
		if(imagePath.length==1)
			//只有一张图
		{
			//原始size
			if(!(width==0||height==0)){
				// Box for a lone image: a 1080x1920 screen gives 1030 by 960.
				int WIDTH =ScreenWidth-50;
				int HEIGHT=ScreenHeight/2;
				LogUtil.d(TAG, "屏幕宽："+ScreenWidth);
				LogUtil.d(TAG, "屏幕高："+ScreenHeight);
				// Both sides too large: the larger side is scaled to the box. For 2000x1500,
				// HEIGHT = 1030*1500/2000 = 772, so the cell is 1030x772.
				if(width>WIDTH&&height>HEIGHT){
					if(width>height){
						HEIGHT=WIDTH*height/width;
						LogUtil.d(TAG, "宽大高大,宽大于搞");
						LogUtil.d(TAG, "宽："+String.valueOf(WIDTH)+"   高："+String.valueOf(HEIGHT));
					}else{
						WIDTH=width*HEIGHT/height;
						LogUtil.d(TAG, "宽大高大,宽小于搞");
						LogUtil.d(TAG, "宽："+String.valueOf(WIDTH)+"   高："+String.valueOf(HEIGHT));
					}
				}else if(width>WIDTH&&height<HEIGHT){
					HEIGHT=WIDTH*height/width;
					LogUtil.d(TAG, "宽大高小");
					LogUtil.d(TAG, "宽："+String.valueOf(WIDTH)+"   高："+String.valueOf(HEIGHT));
				}else if(width<WIDTH&&height>HEIGHT){
					WIDTH=width*HEIGHT/height;
					LogUtil.d(TAG, "宽小高大");
					LogUtil.d(TAG, "宽："+String.valueOf(WIDTH)+"   高："+String.valueOf(HEIGHT));
				}else if(width<WIDTH&&height<HEIGHT){
					WIDTH=width;
					HEIGHT=height;
					LogUtil.d(TAG, "宽小高小");
					LogUtil.d(TAG, "宽："+String.valueOf(WIDTH)+"   高："+String.valueOf(HEIGHT));
				}
				holder.img.setLayoutParams(new RelativeLayout.LayoutParams(WIDTH, HEIGHT));
			}else{
				holder.img.setLayoutParams(new RelativeLayout.LayoutParams((ScreenWidth-50)/3, (ScreenWidth-50)/3));
			}
		}else{//不只有一张图
			// On a screen 1080 wide, size is (1080-50)/3 = 343.
			int size=(ScreenWidth-50)/3;
			if("".equals(Name)){//无宽高标记
				LogUtil.d(TAG, "no size add mark");
				imageUrlongly=imageUrlongly+"_"+size+"X"+size;
			}else{
				LogUtil.d(TAG, "size add mark");
				// Cuts from the last "?" and appends the cell size: "a.jpg?400X300" becomes
				// "a.jpg_343X343".
				imageUrlongly=imageUrlongly.substring(0,imageUrlongly.lastIndexOf("?"))+"_"+size+"X"+size;
			}
			holder.img.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		}


		if(imageUrlongly==null || imageUrlongly.equals(""))
			holder.img.setImageResource(R.drawable.trend);
		else
			//universal-ImageLoader
			ImageLoader.getInstance().displayImage(imageUrlongly, holder.img,ImageLoaderOptions);

		// The listener is set on every bind, so the captured position matches the current row. It
		// passes the unmodified imagePath array, not the rewritten URL.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(mContext,ImagePreview.class);
				intent.putExtra("index", position);
				intent.putExtra("bigImg", imagePath);
				intent.putExtra("Tag", "1");
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches the two child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView img = null;
		ImageView gifTag = null;
	}
}
