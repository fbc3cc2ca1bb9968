/*
 * Renders each ScoreInfo of the activity's shared list as one row, reusing row views through a
 * ViewHolder kept in the view's tag. Records whose SEND is "0" show a send control. Other records
 * show counts of confirmed and unconfirmed entries. The row, send and analysis listeners are
 * created again on every bind, so a recycled row acts on its current record and position.
 */
package com.bratanor.edusun.main.grade;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.model.ScoreInfo;

import java.util.List;

public class ScoreTeacherAdapter extends BaseAdapter{

	private Activity context = null;
	private List<ScoreInfo> list = null;
	private LayoutInflater inflater = null;
	
	public ScoreTeacherAdapter(Activity context, List<ScoreInfo> list){
		this.context = context;
		// The list is kept by reference, not copied, so the caller's changes appear after
		// notifyDataSetChanged.
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.score_list_item_t, null);
			holder = new ViewHolder();
			holder.itemLay = (LinearLayout) convertView.findViewById(R.id.score_lst_item_lay);
			holder.sendLay = (LinearLayout) convertView.findViewById(R.id.score_lst_send_lay);
			holder.alsLay = (LinearLayout) convertView.findViewById(R.id.score_lst_als_lay);
			holder.confLay = (LinearLayout) convertView.findViewById(R.id.score_lst_conf_lay);
			holder.noConfLay = (LinearLayout) convertView.findViewById(R.id.score_lst_no_conf_lay);
			holder.titleTv = (TextView) convertView.findViewById(R.id.score_lst_title);
			holder.nameTv = (TextView) convertView.findViewById(R.id.score_lst_name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.score_lst_time);
			holder.confTv = (TextView) convertView.findViewById(R.id.score_lst_confirm);
			holder.noConfTv = (TextView) convertView.findViewById(R.id.score_lst_no_confirm);
			holder.markImg = (ImageView) convertView.findViewById(R.id.score_lst_mark);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ScoreInfo score = list.get(position);
		if(score != null){
			holder.titleTv.setText(score.getSRNM());
			holder.nameTv.setText(score.getSRTP());
			holder.timeTv.setText(getSplitTime(score.getSRTM()));
			// Both branches set the visibility of all four views, because a recycled row keeps
			// whatever state its previous record left. SEND must not be null here.
			if(score.getSEND().equals("0")){
				holder.sendLay.setVisibility(View.VISIBLE);
				holder.markImg.setVisibility(View.GONE);
				holder.confLay.setVisibility(View.GONE);
                holder.noConfLay.setVisibility(View.GONE);
				holder.sendLay.setOnClickListener(new ScoreListSendListener(context, score, position));
			}else{
				holder.sendLay.setVisibility(View.GONE);
				holder.markImg.setVisibility(View.GONE);
				holder.confLay.setVisibility(View.VISIBLE);
                holder.noConfLay.setVisibility(View.VISIBLE);
				try {
					// The count is the number of comma-separated entries: "" gives 0 and "a,b,c"
					// gives 3. String.split drops trailing empty strings, so "a,b," also gives 2.
					if(score.getSYNM().equals("")){
						holder.confTv.setText("0");
					}else{
						String[] list = score.getSYNM().split(",");
						holder.confTv.setText(String.valueOf(list.length));
					}
					
					if(score.getSNNM().equals("")){
						holder.noConfTv.setText("0");
					}else{
						String[] list = score.getSNNM().split(",");
						holder.noConfTv.setText(String.valueOf(list.length));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The position is passed so the listener can refer back to this row in the shared
			// list.
			holder.itemLay.setOnClickListener(new ScoreListClickListener(context, score, position));
			holder.alsLay.setOnClickListener(new ScoreAlsClickListener(context, score));
		}
		
		return convertView;
	}

	private class ViewHolder{
		public LinearLayout itemLay = null;
		public LinearLayout sendLay = null;
		public LinearLayout alsLay = null;
		public LinearLayout confLay = null;
		public LinearLayout noConfLay = null;
		public TextView titleTv = null;
		public TextView nameTv = null;
		public TextView timeTv = null;
		public TextView confTv = null;
		public TextView noConfTv = null;
		public ImageView markImg = null;
	}
	
	/**
	 * Returns the text before the first space of the trimmed time: "A B" gives "A". With no space,
	 * indexOf returns -1, substring throws, and "" is returned. time must not be null, because
	 * trim runs outside the try.
	 */
	private String getSplitTime(String time){
		String tm = "";
		String s = time.trim();
		if(!s.equals("")){
			try {
				tm = s.substring(0, s.indexOf(" "));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tm;
	}
	
}
