/*
 * Builds the rows of a post's comment list. Each row shows the commenter's head image, name, time
 * and text, with an inline list of replies to that comment underneath. Rows are recycled through
 * ViewHolder, so every part of a row is set again on each getView. Tapping a head opens that
 * user's MainDocumentActivity page unless flag is "1".
 */
package com.bratanor.edusun.friendlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.main.document.MainDocumentActivity;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.CHILD;
import com.bratanor.xml.bean.CREPLY;

import java.util.List;

/**
 * 动态详情的评论列表，每条评论下列出对它的回复
 */
public class CommTrendsAdapter extends BaseAdapter {
	/**
	 * Must be an Activity, because getView casts it for the image loader.
	 */
	private Context mContext;
	/**
	 * Held by reference, so the caller's changes to the list show after notifyDataSetChanged.
	 */
	private List<CREPLY.Reply> mReplyList;
	private ImageLoader headImageLoader;
	private LayoutInflater inflater;
	/**
	 * "1"为只读浏览（从学校主页进入），点头像不进入个人档案
	 */
	private String flag = "0";

	/**
	 * @param dtId 所属动态id
	 */
	public CommTrendsAdapter(Context context, List<CREPLY.Reply> list, String dtId, ImageLoader headImageLoader) {
		this.mContext = context;
		this.mReplyList = list;
		this.headImageLoader = headImageLoader;
		this.inflater = LayoutInflater.from(context);
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return mReplyList == null ? 0 : mReplyList.size();
	}

	@Override
	public Object getItem(int position) {
		return mReplyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.trends_comm_reply_row, null);
			holder.head = (RoundedImageView) convertView.findViewById(R.id.comm_reply_row_head);
			holder.name = (TextView) convertView.findViewById(R.id.comm_reply_row_name);
			holder.time = (TextView) convertView.findViewById(R.id.comm_reply_row_time);
			holder.content = (TextView) convertView.findViewById(R.id.comm_reply_row_content);
			holder.childLayout = (LinearLayout) convertView.findViewById(R.id.comm_reply_row_child_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CREPLY.Reply reply = mReplyList.get(position);
		// 先设默认头像，避免复用的行显示上一条的头像
		holder.head.setImageResource(R.drawable.icon_head_small);
		if (reply.getHDURL() != null && !"".equals(reply.getHDURL())) {
			// Whitespace anywhere in the url is stripped before loading. For example "a b.jpg"
			// becomes "ab.jpg".
			headImageLoader.DisplayImage(reply.getHDURL().replaceAll("\\s", ""), (Activity) mContext, holder.head);
		}
		holder.name.setText(reply.getREPNM() == null ? "" : reply.getREPNM());
		if (reply.getCRETM() != null && !"".equals(reply.getCRETM())) {
			// An empty or missing time shows blank instead of a formatted value.
			holder.time.setText(AllUtill.getFormatTime(reply.getCRETM()));
		} else {
			holder.time.setText("");
		}
		String cnt = reply.getCNT() == null ? "" : reply.getCNT();
		// 回复某人的评论显示为"回复 某人: 内容"
		if (reply.getREPNAME() != null && !"".equals(reply.getREPNAME())) {
			// For example, content "ok" with REPNAME "X" shows as "回复 X: ok".
			cnt = "回复 " + reply.getREPNAME() + ": " + cnt;
		}
		holder.content.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext, cnt));

		// 对这条评论的回复
		holder.childLayout.removeAllViews();
		List<CHILD> childList = reply.getChildList();
		if (childList != null && childList.size() > 0) {
			holder.childLayout.setVisibility(View.VISIBLE);
			for (CHILD child : childList) {
				TextView tv = (TextView) inflater.inflate(R.layout.trends_comm_reply_child, holder.childLayout, false);
				// Each reply reads "A回复B: text"; a null content shows as empty text.
				String text = child.getREPNM() + "回复" + child.getREPNAME() + ": " + (child.getCNT() == null ? "" : child.getCNT());
				tv.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext, text));
				holder.childLayout.addView(tv);
			}
		} else {
			holder.childLayout.setVisibility(View.GONE);
		}

		if ("1".equals(flag)) {
			// setOnClickListener makes a view clickable, so clickable is turned off after the
			// listener is cleared. The else branch sets a listener again, which makes recycled
			// rows clickable once more.
			holder.head.setOnClickListener(null);
			holder.head.setClickable(false);
		} else {
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The commenter's user id is passed as "id".
					mContext.startActivity(new Intent(mContext, MainDocumentActivity.class)
							.putExtra("id", reply.getREPUID()));
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		RoundedImageView head;
		TextView name;
		TextView time;
		TextView content;
		LinearLayout childLayout;
	}
}
