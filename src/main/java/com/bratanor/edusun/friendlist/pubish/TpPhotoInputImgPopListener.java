/*
 * Click handler for the view and delete buttons of the photo popup, bound to one grid position.
 * Viewing collects every path in the shared grid list and opens ImagePagerActivity2 at that
 * position. Deleting removes the entry from the same list the adapter shows, refreshes the grid
 * and lowers the stored photo count.
 */
package com.bratanor.edusun.friendlist.pubish;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.ImagePagerActivity2;
import com.bratanor.edusun.publicmodule.PublicModuleUtil;

import java.util.List;
import java.util.Map;

/**
 * 发布分享功能界面中照片输入按钮的弹出框的监听（功能如查看，删除）
 *
 */
public class TpPhotoInputImgPopListener implements OnClickListener
{
	private SelectPicPopupWindow tpPopup = null;
	private Activity activity = null;                        
	private List<Map<String, Object>> gridList = null;
	private TrendPublishAdapter gridAdapter = null;
	private int position = -1;

	public TpPhotoInputImgPopListener(Activity thisAty,List<Map<String, Object>> tpGridList,TrendPublishAdapter tpAdapter,int pos,SelectPicPopupWindow selectPicPopupWindow)
	{
		activity = thisAty;
		gridList = tpGridList;
		gridAdapter = tpAdapter;
		position = pos;
		tpPopup = selectPicPopupWindow;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_pop_look_photo:
			if(tpPopup != null)tpPopup.dismiss();
			String[] loadImagepath = null ;
			
			// Entries without a path leave null slots; any cast or index failure is swallowed,
			// leaving pa empty so nothing opens.
			loadImagepath = new String[gridList.size()];
			
			String pa = "";
			try
			{
				for(int i = 0; i < gridList.size(); i++)
				{
					loadImagepath[i] = (String)gridList.get(i).get("path");
				}
				
				pa = (String)gridList.get(position).get("path");
			}
			catch(Exception e){}
			if (pa == null || "".equals(pa)) {
				break;
			}
			Intent intent_look = new Intent(activity,ImagePagerActivity2.class);
			intent_look.putExtra("Tag", "0");
			intent_look.putExtra("index", position);
			intent_look.putExtra("bigImg", loadImagepath);
			activity.startActivity(intent_look);
			break;
		case R.id.btn_pop_delete_photo:
			if(tpPopup != null)tpPopup.dismiss();
			
			// A stored count below 1 means no photos are recorded, so nothing is removed.
			int count = PublicModuleUtil.getPhotoCount(activity);// 一共上传多少张
			if(count < 1)
			{
				break;
			}
			String path = "";
			try
			{
				path = (String)gridList.get(position).get("path");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if(gridList != null && gridAdapter != null)
			{
				// The entry is removed even when its path is empty, so a still-loading placeholder
				// can be dropped from the grid.
				gridList.remove(position);
				gridAdapter.notifyDataSetChanged();
			}
			// The count drops only for entries that had a path, e.g. 3 becomes 2; removing a
			// pathless entry leaves it unchanged.
			if("".equals(path) || path == null)
			{
				break;
			}
			PublicModuleUtil.setPhotoCount(activity, count - 1);
			break;
		}
	}
}
