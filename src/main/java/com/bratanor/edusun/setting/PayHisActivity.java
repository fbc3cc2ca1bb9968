/*
 * Shows the recharge history as a pull-down list fetched page by page through PayHelper. mid is
 * the paging cursor: "0" asks for the first page, and load-more passes the ID of the last row
 * held. Replies come back on mHandler as message 103 with a page of rows, or 104 with an error
 * text.
 */
package com.bratanor.edusun.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.publicmodule.PullDownView;
import com.bratanor.edusun.publicmodule.ScrollOverListView;
import com.bratanor.edusun.setting.pay.PayHelper;

import java.util.ArrayList;
import java.util.List;

public class PayHisActivity extends BaseActivity implements Handler.Callback
{
	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private PayHisAdapter adapter;
	/**
	 * Shared with the adapter by reference, so rows added here appear after notifyDataSetChanged
	 * without handing the adapter a new list.
	 */
	private List<PayHelper.PayHis> list;
	private PayHelper payhelp;
	private String mid="0";
	private Handler mHandler=null;
		/**
		 * Tells handleMessage whether the next page replaces the rows (pull-to-refresh) or is
		 * appended to them.
		 */
		private boolean isRefresh = false;
		private boolean isLoadMore = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_his);
		
		list=new ArrayList<PayHelper.PayHis>();
		
		mHandler=new Handler(this);
		payhelp=new PayHelper(mHandler);
		initUI();
	}
	
	private void initUI()
	{
		findViewById(R.id.payhis_btn_return).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		pullDownView=(PullDownView)findViewById(R.id.payhis_list);
		pullDownView.enablePullDown(true);
		pullDownView.enableAutoFetchMore(true,0);
		listView=pullDownView.getListView();
		
		adapter=new PayHisAdapter(PayHisActivity.this, list);
		listView.setAdapter(adapter);
		
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener()
		{
			@Override
			public void onRefresh() {
				isRefresh = true;
				mid = "0";
				payhelp.getPayHis(mid);
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// Uses the last loaded row's ID as the cursor for the next page, which requires at
				// least one row to be loaded.
				mid=list.get(list.size()-1).getID();
				payhelp.getPayHis(mid);
			}
		});
		
		// The first page is requested with isRefresh false, so it is appended to the still-empty
		// list.
		mid="0";
		payhelp.getPayHis(mid);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 103:
					if (isRefresh)
					{
						// A refresh replaces all rows; a load-more or the first load appends.
						list.clear();
					}
					list.addAll((List<PayHelper.PayHis>) msg.obj);
					adapter.notifyDataSetChanged();
					
					isRefresh = false;
					isLoadMore = false;
					// All three notify calls are made whichever action was running, so the
					// indicators are reset after any 103 or 104 reply.
					pullDownView.notifyDidRefresh(false);
					pullDownView.notifyDidLoadMore(false);
					pullDownView.notifyDidDataLoad(false);
			break;
		case 104:
				isRefresh = false;
				isLoadMore = false;
				pullDownView.notifyDidRefresh(false);
				pullDownView.notifyDidLoadMore(false);
				pullDownView.notifyDidDataLoad(false);
			Toast.makeText(PayHisActivity.this, msg.obj.toString(), 0).show();
			break;
		default:
			break;
		}
		return false;
	}
	
	
	


	public class PayHisAdapter extends BaseAdapter 
	{
		private Context context;
		private List<PayHelper.PayHis> list;
		
		public PayHisAdapter(Context context,List<PayHelper.PayHis> list)
		{
			this.context=context;
			this.list=list;
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int paramInt)
		{
			return list.get(paramInt);
		}

		@Override
		public long getItemId(int paramInt)
		{
			return paramInt;
		}

		@Override
		public View getView(int paramInt, View convertView, ViewGroup paramViewGroup)
		{
			// Inflates a new row on every call and fills it with the price, name and payment date
			// of the entry at that position.
			convertView=LayoutInflater.from(context).inflate(R.layout.paylist_row, null);
			TextView tv_price=(TextView)convertView.findViewById(R.id.paylist_money);
			TextView tv_name=(TextView)convertView.findViewById(R.id.paylist_long);
			TextView tv_date=(TextView)convertView.findViewById(R.id.paylist_time);
			
			final PayHelper.PayHis pay=list.get(paramInt);
			
			tv_price.setText(pay.getPRICE());
			tv_name.setText(pay.getNAME());
			
			tv_date.setText(pay.getPAYDATE());
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View paramView)
				{
				}
			});
			return convertView;
		}
	}
}
