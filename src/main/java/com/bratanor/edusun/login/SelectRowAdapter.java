/*
 * Adapter that draws role rows from maps with the keys "Image", "roleId" and "Text". Each row
 * shows a round head image, the text plus a role tag, and a background that depends on whether the
 * row is first. Item clicks are not used: each row's touch listener changes the background while
 * the row is pressed, and on release it posts a message with what 1 and the row position to the
 * owner's handler. Rows with an image URL load it through the project ImageLoader, and the other
 * rows show a default icon.
 */
package com.bratanor.edusun.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectRowAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> list;
	private Handler uiHandler;
	private ImageLoader imageLoader;

	public SelectRowAdapter(Context context, Handler handler,
			ArrayList<HashMap<String, String>> list, ImageLoader imageloader) {
		mContext = context;
		this.list = list;
		this.uiHandler = handler;
		this.imageLoader = imageloader;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.selectrole_row, null);
		RoundedImageView head = (RoundedImageView) view
				.findViewById(R.id.select_row_image);
		TextView name = (TextView) view.findViewById(R.id.select_row_role);
		HashMap<String, String> map = new HashMap<String, String>();
		map = list.get(position);
		// A missing "roleId" key gives a null rname, which matches no branch. With an image there
		// is then no tag; without an image the head also keeps its layout default.
		String headurl = map.get("Image");
		String rname = map.get("roleId");
		String tag = "";
		// When an image URL exists, roleId "8" tags the row as parent and "6" as teacher. The
		// child tag for "9" is only set in the branch without an image.
		if(headurl!=null&&!"".equals(headurl)){
			if(!"".equals(rname)){
				if("8".equals(rname)){
					tag = "(家长)";
				}else if("6".equals(rname)){
					tag = "(老师)";
				}
			}
			imageLoader.DisplayImage(headurl, null, head);
		}else {
			if("".equals(rname)){
				head.setImageResource(R.drawable.icon_head_small);
			}else if("9".equals(rname)){
				head.setImageResource(R.drawable.icon_head_small);
				tag = "(孩子)";
			}else if("8".equals(rname)){
				head.setImageResource(R.drawable.icon_head_small);
				tag = "(家长)";
			}else if("6".equals(rname)){
				head.setImageResource(R.drawable.icon_head_small);
				tag = "(老师)";
			}
		}
		// If the "Text" key is missing, string concatenation prints the literal null ahead of the
		// tag.
		name.setText(map.get("Text")+tag);
		// Only the first row gets the top background. Every other row, the last one included, gets
		// the down background, because the last two branches set the same drawable.
		if (position == 0) {
			view.setBackgroundResource(R.drawable.icon_box_top_nor);
		} else if (position == list.size() - 1) {
			view.setBackgroundResource(R.drawable.icon_box_down_nor);
		} else {
			view.setBackgroundResource(R.drawable.icon_box_down_nor);
		}
		// Returning true consumes every touch, so the parent list never sees it. A selection
		// reaches the owner only through uiHandler.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (position == 0) {
						v.setBackgroundResource(R.drawable.icon_box_pressed);
					} else if (position == list.size() - 1) {
						v.setBackgroundResource(R.drawable.icon_box_pressed);
					} else {
						v.setBackgroundResource(R.drawable.icon_box_pressed);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (position == 0) {
						v.setBackgroundResource(R.drawable.icon_box_top_nor);
					} else if (position == list.size() - 1) {
						v.setBackgroundResource(R.drawable.icon_box_down_nor);
					} else {
						v.setBackgroundResource(R.drawable.icon_box_down_nor);
					}
					// obtainMessage takes a message from the pool. The position is boxed as an
					// Integer, so the receiver has to cast msg.obj back to Integer.
					Message m = uiHandler.obtainMessage();
					m.what = 1;
					m.obj = (Integer) position;
					uiHandler.sendMessage(m);
				} else {
					if (position == 0) {
						v.setBackgroundResource(R.drawable.icon_box_top_nor);
					} else if (position == list.size() - 1) {
						v.setBackgroundResource(R.drawable.icon_box_down_nor);
					} else {
						v.setBackgroundResource(R.drawable.icon_box_down_nor);
					}
				}
				return true;
			}
		});
		return view;
	}

}
