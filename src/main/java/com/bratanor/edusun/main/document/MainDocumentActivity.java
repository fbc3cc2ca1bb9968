/*
 * Shows one user's profile screen: a header with avatar and shortcut buttons above a pull-down
 * list of TD elements fetched page by page through DocumentDataHelper.asyncGetJanyingData. Results
 * never touch the list directly; getTrendsData turns each response into a Handler message whose
 * code says how mDtAllList changes: 1 appends the first page, 2 appends a further page, 3 replaces
 * everything on refresh, 4 ends loading and shows a tip or toast. A broadcast receiver keeps the
 * same list in step with deletions and count changes made elsewhere. onCreate must look up the
 * user and run initView before any load or receiver registration, because the handler, receiver
 * and header all use info, adapter and tip.
 */
package com.bratanor.edusun.main.document;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.friendlist.TrendMainGridViewAdapter;
import com.bratanor.edusun.friendlist.TrendsZanAdapter;
import com.bratanor.edusun.friendlist.ZonePullDownView;
import com.bratanor.edusun.friendlist.ZonePullDownView.OnListViewIdleListener;
import com.bratanor.edusun.friendlist.ZonePullDownView.OnPullDownListener;
import com.bratanor.edusun.main.discuss.CommentListActivity;
import com.bratanor.edusun.main.reward.RewardAcitivity;
import com.bratanor.edusun.publicmodule.ScrollOverListView;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.IMLT;
import com.bratanor.xml.bean.TD;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MainDocumentActivity extends BaseActivity
{
	
	private RoundedImageView iv_head;
	private Button btn_jianying, btn_riji, btn_rongyu, btn_dis;
	private ZonePullDownView pullDownView;
	private ScrollOverListView listView;
	private DocumentDataHelper helper;
	/**
	 * userid is replaced in onCreate by the "id" extra; userType holds the role id as text and is
	 * matched against "1" to "4" in setListHead.
	 */
	private String userid = "", userType;
	/**
	 * The one list shared by the adapter (which keeps this same reference), the handler, the
	 * receiver and onActivityResult; all of them change it on the main thread.
	 */
	private List<TD> mDtAllList;
	private UserInfo info;
	private DocumentAdapter adapter;
	private RelativeLayout tip;
	/**
	 * Used for the avatar and handed to every TrendsZanAdapter; imageLoaderd feeds the image
	 * grids. Both caches are cleared in onDestroy.
	 */
	private ImageLoader headimageLoaderd = null;
	private ImageLoader imageLoaderd = null;
	private ProgressBar pb;
	/**
	 * Reassigned on every row bind, so these fields only ever point at the adapters of the most
	 * recently drawn row.
	 */
	private TrendsZanAdapter mTzAdapter;
	private TrendMainGridViewAdapter mTgvAdapter;
	//	广播接收器
	private MsgReciver msgReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maindocument);
		mDtAllList = new ArrayList<TD>();
		headimageLoaderd = new ImageLoader(this, 6);
		imageLoaderd = new ImageLoader(this, 2);
		pb = (ProgressBar) this.findViewById(R.id.main_document_pgbar);
		// Hidden until handler code 0, which only the first load (type 1) sends from onStart.
		pb.setVisibility(View.GONE);
		helper = new DocumentDataHelper();
		userid = getIntent().getStringExtra("id");
		info = DbUtil.getDatabase(this, "").getUserInfoById(userid);
		// Without a local user record only the return button is wired; the list, adapter and
		// receiver are never set up, so later handler and receiver paths are not reached.
		if(info == null)
		{
			findViewById(R.id.main_document_btn_return).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			Toast.makeText(this, "数据异常！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			userType = String.valueOf(info.getRoleId());
			initView();
			// An empty id skips both the first request and receiver registration, which also makes
			// onDestroy skip unregistering.
			if(!"".equals(userid))
			{
				getTrendsData(1, userid, "0");
				register();	//	注册广播接收器
			}
		}
	}

	/**
	 * The receiver object is created once and registered for two actions; onDestroy unregisters it
	 * only when it is not null.
	 */
	private void register()
	{
		if(msgReciver == null)
		{
			msgReciver = new MsgReciver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("delete");
		filter.addAction("refresh_zan_reply_num");
		registerReceiver(msgReciver, filter);
	}

	/**
	 * 广播接收器
	 */
	class MsgReciver extends BroadcastReceiver
	{

		/**
		 * "delete" removes only the first element whose DTID matches the "dtid" extra and stops,
		 * so duplicate ids leave later copies. "refresh_zan_reply_num" just redraws, letting each
		 * row rebuild its adapters from the current elements.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if("delete".equals(intent.getAction()))
			{
				String dtid = intent.getStringExtra("dtid");
				for(int i = 0; i < mDtAllList.size(); i++)
				{
					if(dtid.equals(mDtAllList.get(i).getDTID()))
					{
						mDtAllList.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			else
				if("refresh_zan_reply_num".equals(intent.getAction()))
				{
					adapter.notifyDataSetChanged();
				}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Must run after info and userType are set, because setListHead reads both while building the
	 * header.
	 */
	private void initView()
	{
		/*************************************刷新**************************************/
		pullDownView = (ZonePullDownView) findViewById(R.id.main_document_listView);
		pullDownView.enablePullDown(true);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setPadding(0, 0, 0, 0);
		//listview设置头部视图
		setListHead();
		// The header is attached before the adapter is set.
		adapter = new DocumentAdapter(this, mDtAllList);
		listView.setAdapter(adapter);
		pullDownView.notifyDidDataLoad(false);
		pullDownView.setOnPullDownListener(new OnPullDownListener()
		{
			// Refresh sends code 3 with mixId "0", so the handler clears the list and swaps in the
			// new first page.
			@Override
			public void onRefresh()
			{
				//刷新
				getTrendsData(3, userid, "0");
			}

			@Override
			public void onLoadMore()
			{
				// Load-more passes the last element's DTID as mixId where first load and refresh
				// pass "0"; e.g. with 10 elements loaded, element 9's DTID is sent. With an empty
				// list it ends the load-more state at once, without a request.
				if(mDtAllList != null && mDtAllList.size() > 0)
				{
					int mListSize = mDtAllList.size();
					String MixId = mDtAllList.get(mListSize - 1).getDTID();
					getTrendsData(2, userid, MixId);
				}
				else
				{
					pullDownView.notifyDidLoadMore(false);
				}
			}
		});
		pullDownView.setOnListViewIdleListener(new OnListViewIdleListener()
		{
			@Override
			public void onIdle(int startIndex, int count)
			{
				// Redraws visible rows when scrolling stops; any exception from the adapter is
				// swallowed so scrolling keeps working.
				try
				{
					adapter.notifyDataSetChanged();
				}
				catch(Exception e)
				{
					//	重写adapter可能会出现异常
				}
			}
		});
		findViewById(R.id.main_document_btn_return).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 
	 * setListHead(设置listview头部视图)
	 * 
	 */
	private void setListHead()
	{
		// Inflated without a parent, then handed to the pull-down view as the list header.
		LinearLayout headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main_document_list_row_header, null);
		iv_head = (RoundedImageView) headView.findViewById(R.id.main_document_row_header_head);
		iv_head.setOnClickListener(itemsOnClick);
		iv_head.setBorderWidth(8);
		tip = (RelativeLayout) headView.findViewById(R.id.bg_tip);
		tip.setVisibility(View.GONE);
		btn_jianying = (Button) headView.findViewById(R.id.main_document_row_btn_header_jianying);
		btn_jianying.setOnClickListener(itemsOnClick);
		btn_riji = (Button) headView.findViewById(R.id.main_document_row_btn_header_riji);
		btn_riji.setOnClickListener(itemsOnClick);
		btn_rongyu = (Button) headView.findViewById(R.id.main_document_row_btn_header_reward);
		btn_rongyu.setOnClickListener(itemsOnClick);
		btn_dis = (Button) headView.findViewById(R.id.main_document_row_btn_header_dis);
		btn_dis.setOnClickListener(itemsOnClick);
		//向listview添加头部视图
		pullDownView.setListViewHeader(headView);
		//头像
		if(info.getHeadUrl() != null && !"".equals(info.getHeadUrl()))
		{
			headimageLoaderd.DisplayImage(info.getHeadUrl(), null, iv_head);
		}
		else
			if("2".equals(userType) || "4".equals(userType))
			{
				iv_head.setImageResource(R.drawable.icon_head_big);
			}
			else
				if("1".equals(userType) || "3".equals(userType))
				{
					iv_head.setImageResource(R.drawable.icon_head_big);
				}

		// Roles 2 and 4 hide the reward and dis rows and get their own label and title; roles 1
		// and 3 show the reward row and get the other texts.
		if("2".equals(userType) || "4".equals(userType))
		{
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.main_document_row_rl_header_reward);
			rl.setVisibility(View.GONE);
			RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.main_document_row_rl_header_dis);
			rl1.setVisibility(View.GONE);
			TextView tv = (TextView) findViewById(R.id.main_document_row_tv_header_riji);
			tv.setText("教学日记");
			TextView tv1 = (TextView) findViewById(R.id.main_document_tv_title);
			tv1.setText("教学档案");
		}
		else
			if("1".equals(userType) || "3".equals(userType))
			{
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.main_document_row_rl_header_reward);
				rl.setVisibility(View.VISIBLE);
				TextView tv = (TextView) findViewById(R.id.main_document_row_tv_header_riji);
				tv.setText("成长日记");
				TextView tv1 = (TextView) findViewById(R.id.main_document_tv_title);
				tv1.setText("成长档案");
			}
		// The dis row stays visible only when the viewed user is the logged-in user from
		// StaticData; for someone else's profile it is hidden whatever the role.
		if(!userid.equals(StaticData.getInstance().getUserID()))
		{
			RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.main_document_row_rl_header_dis);
			rl1.setVisibility(View.GONE);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may change mDtAllList and views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				// Code 0 only shows the progress bar; it comes from onStart of the first load.
				case 0:
					pb.setVisibility(View.VISIBLE);
					break;
				case 1:
					pb.setVisibility(View.GONE);
					mDtAllList.addAll((List<TD>) msg.obj);
					adapter.notifyDataSetChanged();
					pullDownView.notifyDidDataLoad(false);
					break;
				// Code 2 appends a page and leaves the progress bar alone, because load-more never
				// showed it.
				case 2:
					mDtAllList.addAll((List<TD>) msg.obj);
					adapter.notifyDataSetChanged();
					pullDownView.notifyDidLoadMore(false);
					break;
				// Clearing before adding makes a refresh replace the list instead of stacking
				// pages.
				case 3:
					mDtAllList.clear();
					mDtAllList.addAll((List<TD>) msg.obj);
					adapter.notifyDataSetChanged();
					pullDownView.notifyDidRefresh(false);
					break;
				// Code 4 ends all three loading states, whichever request failed, and shows the
				// header tip only when nothing is loaded.
				case 4:
					pb.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					pullDownView.notifyDidDataLoad(false);
					pullDownView.notifyDidLoadMore(false);
					pullDownView.notifyDidRefresh(false);
					if(mDtAllList == null || mDtAllList.size() <= 0)
					{
						tip.setVisibility(View.VISIBLE);
					}
					// A non-empty server message is shown as is; an empty one means a null list,
					// and arg1 (the request type) picks the toast: 1 "暂无数据！", 2 "暂无更多数据！", 3 none.
					String returnMsg = (String) msg.obj;
					if(!"".equals(returnMsg))
					{
						Toast.makeText(MainDocumentActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
					}
					else
					{
						int type = msg.arg1;
						if(type == 1)
						{
							Toast.makeText(MainDocumentActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
						}
						else
							if(type == 2)
							{
								Toast.makeText(MainDocumentActivity.this, "暂无更多数据！", Toast.LENGTH_SHORT).show();
							}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Draws one row per element of the shared list; the header is not one of its positions.
	 */
	class DocumentAdapter extends BaseAdapter
	{
		private List<TD> dtListView = new ArrayList<TD>();
		private Context mContext;

		public DocumentAdapter(Context context, List<TD> list)
		{
			mContext = context;
			// Keeps the caller's list itself, so changes to mDtAllList appear after
			// notifyDataSetChanged.
			dtListView = list;
		}

		@Override
		public int getCount()
		{
			return dtListView.size();
		}

		@Override
		public Object getItem(int position)
		{
			return dtListView.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		class ViewHoler
		{
			TextView tv_time, tv_month, tv_content, tv_image_num;
			LinearLayout ll_image;
			GridView gridView;
			ListView zanListView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(info != null)
			{
				ViewHoler holder = null;
				// A new row inflates its views once and stores them in a ViewHoler tag; recycled
				// rows reuse that holder.
				if(convertView == null)
				{
					holder = new ViewHoler();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.main_document_list_row, null);

					holder.tv_time = (TextView) convertView.findViewById(R.id.main_document_row_tx_time);
					holder.tv_month = (TextView) convertView.findViewById(R.id.main_document_row_tx_month);
					holder.tv_content = (TextView) convertView.findViewById(R.id.main_document_row_tv_content);
					holder.ll_image = (LinearLayout) convertView.findViewById(R.id.main_document_row_ll_image);
					holder.tv_image_num = (TextView) convertView.findViewById(R.id.main_document_row_tv_num);
					holder.gridView = (GridView) convertView.findViewById(R.id.main_document_row_gv_image);
					// The image grid is made non-clickable and disabled so it does not respond to
					// touches.
					holder.gridView.setClickable(false);
					holder.gridView.setPressed(false);
					holder.gridView.setEnabled(false);

					holder.zanListView = (ListView) convertView.findViewById(R.id.main_document_row_zan_listview);
					holder.zanListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHoler) convertView.getTag();
				}
				TD child = dtListView.get(position);
				// An element is drawn when it is not null and has non-empty CNT text or a non-null
				// IMLT list; otherwise the shared header tip is shown and the row's views are left
				// as they are.
				if(child != null && !(child.getCNT().equals("") && child.getIMLT() == null))
				{
					// The tip is one view in the header, so drawing any row with content hides it
					// for the whole screen.
					tip.setVisibility(View.GONE);
					List<IMLT> imgsList = child.getIMLT();
					mTzAdapter = new TrendsZanAdapter(mContext, child, headimageLoaderd);
					holder.zanListView.setAdapter(mTzAdapter);
					if(!child.getPHTIME().equals(""))
					{
						String time = AllUtill.getFormatTime(child.getPHTIME());
						// For a formatted time such as "昨天 12:30", only the part before the first
						// space is shown and the month view is cleared. Other times are split by
						// getFormatTimeArray, and entries 2 and 1 go to the day and month views.
						if(time.contains("今天") || time.contains("昨天") || time.contains("前天"))
						{
							holder.tv_time.setText(time.split(" ")[0]);
							holder.tv_month.setText("");
						}
						else
						{
							String[] date = AllUtill.getFormatTimeArray(time);
							holder.tv_time.setText(date[2]);
							holder.tv_month.setText(date[1]);
						}
					}
					if(!child.getCNT().equals(""))
					{
						holder.tv_content.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext, child.getCNT()));
					}
					else
					{
						holder.tv_content.setText("暂无发表内容...");
					}
					if(imgsList != null && imgsList.size() > 0)
					{
						holder.ll_image.setVisibility(View.VISIBLE);
						// One image uses a single column; two or more use three columns.
						if(imgsList.size() == 1)
						{
							holder.gridView.setNumColumns(1);
						}
						else
						{
							holder.gridView.setNumColumns(3);
						}
						mTgvAdapter = new TrendMainGridViewAdapter(mContext, imgsList, imageLoaderd);
						holder.gridView.setAdapter(mTgvAdapter);
					}
					else
					{
						holder.ll_image.setVisibility(View.GONE);
					}
				}
				else
				{
					tip.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

	}

	/**
	 * type is 1 for the first load, 2 for load-more and 3 for refresh, and the handler code sent
	 * on success equals it.
	 */
	private void getTrendsData(final int type, String userid, String mixId)
	{
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>()
		{
			@Override
			public void onStart()
			{
				if(type == 1)
				{
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onComplete(ResponseBean bean)
			{
				// A non-empty errorMsg goes straight to code 4, where it is toasted. Its arg1
				// stays 0 because that message is only shown when errorMsg is empty.
				String errorMsg = bean.errorMsg;
				if(errorMsg.equals(""))
				{
					// The page goes to the handler in msg.obj, which appends it to mDtAllList (or
					// swaps it in, for code 3) on the main thread.
					List<TD> list = bean.resolveToList(TD.class);
					// A null list sends code 4 with an empty message and the type in arg1, so the
					// toast depends on the type. A non-null but empty list still takes codes 1–3,
					// which adds nothing and shows neither tip nor toast.
					if(list == null)
					{
						Message msg = handler.obtainMessage();
						msg.what = 4;
						msg.arg1 = type;
						msg.obj = errorMsg;
						handler.sendMessage(msg);
					}
					else
					{
						if(type == 1)
						{
							//主页刷新数据
							handler.sendMessage(handler.obtainMessage(1, list));
						}
						else
							if(type == 2)
							{
								//翻页刷新数据
								handler.sendMessage(handler.obtainMessage(2, list));
							}
							else
								if(type == 3)
								{
									//刷新首页
									handler.sendMessage(handler.obtainMessage(3, list));
								}
					}
				}
				else
				{
					handler.sendMessage(handler.obtainMessage(4, errorMsg));
				}
			}
		};
		// Whatever thread the helper calls the listener on, the list and views are only touched in
		// handleMessage.
		helper.asyncGetJanyingData(userid, mixId, "3", listener);
	}

	@Override
	protected void onDestroy()
	{
		if(headimageLoaderd != null)
		{
			headimageLoaderd.clearCache();
			headimageLoaderd = null;
		}
		if(imageLoaderd != null)
		{
			imageLoaderd.clearCache();
			imageLoaderd = null;
		}

		// The null check matches register(), the only place the receiver is created and
		// registered; unregistering a receiver that was never registered would throw.
		if(msgReciver != null)
		{
			unregisterReceiver(msgReciver);
		}
		msgReciver = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity, and the event is still passed to super.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public OnClickListener itemsOnClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				// Each header button opens another screen for the same userid. A tap on the avatar
				// matches no case and does nothing.
				case R.id.main_document_row_btn_header_jianying:
					startActivity(new Intent(MainDocumentActivity.this, JianyingActivity.class).putExtra("id", userid).putExtra("type", "3"));
					break;
				case R.id.main_document_row_btn_header_riji:
					startActivity(new Intent(MainDocumentActivity.this, LogActivity.class).putExtra("id", userid).putExtra("type", "1"));
					break;
				case R.id.main_document_row_btn_header_reward:
					// The class id is sent only when viewing one's own profile; for anyone else an
					// empty string is sent.
					String classid = "";
					if(userid.equals(StaticData.getInstance().getUserID()))
					{
						classid = StaticData.getInstance().getClassid();
					}
					Intent intent = new Intent(MainDocumentActivity.this, RewardAcitivity.class);
					intent.putExtra("rewardFlag", 2);
					intent.putExtra("id", userid);
					intent.putExtra("p_classId", classid);
					startActivity(intent);
					break;
				// Opens the comment list with no extras, whoever's profile this is.
				case R.id.main_document_row_btn_header_dis:
					Intent intent1 = new Intent(MainDocumentActivity.this, CommentListActivity.class);
					startActivity(intent1);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			// For request code 1, an OK result carrying extras clears the list and reloads it as a
			// first load (type 1, mixId "0"). The case then falls through to default, which only
			// breaks.
			case 1:
				if(resultCode == RESULT_OK)
				{
					Bundle bundler = null;
					if(data != null)
					{
						bundler = data.getExtras();
					}
					if(bundler != null)
					{
						mDtAllList.clear();
						adapter.notifyDataSetChanged();
						getTrendsData(1, userid, "0");
					}
				}
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
