/*
 * Binds a list of ScoreResult to rows of the score_result_item layout, showing exam name, type and
 * date. The list reference is held rather than copied, so the owning screen can change its list in
 * place and call notifyNewDataChange to redraw. A null list is reported as zero rows.
 */
package com.bratanor.edusun.main.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratanor.edusun.R;

import java.util.List;

public class ScoreResultAdapter extends BaseAdapter {
	
	private Context context;
	private List<ScoreResult> list;
	
	public ScoreResultAdapter(Context context, List<ScoreResult> list) {
		this.list = list;
		this.context = context;
	}
	
	/**
	 * Swaps in the given list and asks the ListView to redraw; passing the same instance still
	 * triggers a refresh.
	 */
	public void notifyNewDataChange(List<ScoreResult> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (list == null || list.isEmpty()) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (list == null) {
			return null;
		} else {
			return list.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		if (list == null) {
			return 0;
		} else {
			// The position doubles as the row id, so ids stay stable only while the list order is
			// unchanged.
			return position;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row only when the ListView offers no recycled one; the ViewHolder kept in the
		// tag spares the three findViewById calls on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.score_result_item, null);
			holder.exam_name = (TextView) convertView.findViewById(R.id.exam_name);
			holder.exam_type = (TextView) convertView.findViewById(R.id.exam_type);
			holder.exam_date = (TextView)convertView.findViewById(R.id.exam_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScoreResult score = list.get(position);
		holder.exam_name.setText(score.getEXAMNAME());
		holder.exam_type.setText(score.getEXAMTYPE());
		holder.exam_date.setText(score.getEXAMDATE());
		return convertView;
	}

	class ViewHolder {
		TextView exam_name;
		TextView exam_type;
		TextView exam_date;
	}

}
