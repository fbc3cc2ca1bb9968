/*
 * Binds search hits to list rows and reuses row views through a holder stored in each view's tag.
 * The list reference is shared with the activity, which clears it through getList or swaps it
 * through setList and then calls notifyDataSetChanged. Each row shows the head image and the name,
 * plus a role label for a teacher or parent and the signature when one is present.
 */
package com.bratanor.edusun.interaction.addfriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.interaction.addfriend.SearchFriendActivity.SearchUserInfo;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The same object the caller passed or last set; it is not copied.
	 */
	private List<SearchUserInfo> mList;
	private ImageLoader mImageLoader;

	public SearchFriendAdapter(Context context, List<SearchUserInfo> list, ImageLoader loader) {
		mContext = context;
		mList = list;
		mImageLoader = loader;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SearchUserInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.addfriend_list_item, parent,  false);
			holder.head = (RoundedImageView)convertView.findViewById(R.id.userHead);
			holder.name = (TextView)convertView.findViewById(R.id.userName);
			holder.role = (TextView)convertView.findViewById(R.id.userRole);
			holder.signature = (TextView)convertView.findViewById(R.id.userSignature);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		SearchUserInfo info = getItem(position);
		if (!StringUtil.isEmpty(info.getHEADURL())) {
			if (info.getHEADURL().startsWith("/"))
				info.setHEADURL("http://"
						+ StaticData.getInstance().GetFileServerIP() + ":"
						+ StaticData.getInstance().getFSPT()
						+ info.getHEADURL());
			mImageLoader.DisplayImage(info.getHEADURL(), holder.head);
		} else {
			// Set explicitly because a recycled row may still show another user's image.
			holder.head.setImageResource(R.drawable.icon_head_small);
		}
		holder.name.setText(info.getUSERNAME());
		// An empty or non-numeric USERROLE leaves 0, which hides the role label. Only ROLE_TEACHER
		// and ROLE_PARENT show one.
		int role = 0;
		if (!StringUtil.isEmpty(info.getUSERROLE())){
			try {
				role = Integer.parseInt(info.getUSERROLE());
			} catch (NumberFormatException ignore) {}
		}

		if (role == UserInfo.ROLE_TEACHER){
			holder.role.setText("（老师）");
			holder.role.setVisibility(View.VISIBLE);
		} else if (role == UserInfo.ROLE_PARENT){
			holder.role.setText("（家长）");
			holder.role.setVisibility(View.VISIBLE);
		} else {
			// Hiding is needed on every bind, since a recycled row may still carry a visible
			// label.
			holder.role.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(info.getSIGN())){
			holder.signature.setText(info.getSIGN());
			holder.signature.setVisibility(View.VISIBLE);
		} else {
			holder.signature.setVisibility(View.GONE);
		}
		return convertView;
	}

	public List<SearchUserInfo> getList() {
		return mList;
	}

	/**
	 * Does not notify the list; the caller must call notifyDataSetChanged.
	 */
	public void setList(List<SearchUserInfo> list) {
		mList = list;
	}

	private static class ViewHolder {
		RoundedImageView head;
		TextView name, role, signature;
	}
}
