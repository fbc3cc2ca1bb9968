/*
 * Shows the user's bonus level and total, plus a paged history of bonus records in a
 * pull-to-refresh list. onCreate asks UserInfoHelper for the summary, which comes back to the
 * handler as QUERYSUCCESS. It also starts a pull-down refresh, which drives showBonusHistory. Each
 * history request posts its outcome to the handler as REFRESH_SUCC, LOAD_SUCC or ERROR, and the
 * handler notifies the adapter and closes the header or footer. The isRefresh and isLoadMore flags
 * are set by the refresh listener and cleared by the handler; they tell a response whether to
 * replace or extend mNqAllList, which backs BonusAdapter.
 */
package com.bratanor.edusun.setting;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.setting.model.BonusHistory;
import com.bratanor.edusun.setting.model.QueryBonus;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.DateUtil;
import com.bratanor.util.ListUtils;
import com.bratanor.util.StringUtil;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的积分
 *
 */
public class MyBonusActivity extends Activity implements View.OnClickListener {

	private Button mBackBtn;
	private TextView tv_level;
	private TextView tv_bonus;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private BonusAdapter adapter;
	private View mEmptyView;
	/**
	 * Backing list of the adapter; the id of its last item is the paging cursor for loading more.
	 */
	private List<BonusHistory> mNqAllList = new ArrayList<BonusHistory>();
	private List<QueryBonus> queryBonus;
	private UserInfoHelper userInfoHelper;
	private String returnMsg;
	/**
	 * 判断是否上拉加载
	 */
	private boolean isLoadMore = false;
	/**
	 * 判断是否下拉刷新
	 */
	private boolean isRefresh = false;
	
	private final int REFRESH_SUCC = 0X01;
	private final int LOAD_SUCC = 0X02;
	private final int ERROR = 0X03;
	/**
	 * Bound to the main looper, so messages sent from the request callback are handled on the UI
	 * thread, where the adapter and list widget are updated.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_SUCC://下拉刷新
				adapter.notifyDataSetChanged();
				mRefreshListView.onPullDownRefreshComplete();
				isRefresh = false;
				// arg1 of 0 means the refreshed page came back empty, which shows the empty view.
				if(msg.arg1 == 0){
					mEmptyView.setVisibility(View.VISIBLE);
				} else{
					mEmptyView.setVisibility(View.GONE);
				}
				setLastUpdateTime();
				break;
			case LOAD_SUCC://上拉加载
				adapter.notifyDataSetChanged();
				mRefreshListView.onPullUpRefreshComplete();
				isLoadMore = false;
				// An empty next page (arg1 of 0) marks the list as having no more data; a later
				// pull-down sets it back to true.
				if(msg.arg1 == 0){
					mRefreshListView.setHasMoreData(false);
				}
				break;
			case ERROR:	
				adapter.notifyDataSetChanged();
				// The flags tell which gesture failed, so only that header or footer is closed;
				// the toast shows the server's message.
				if(isLoadMore){
					mRefreshListView.onPullUpRefreshComplete();
					isLoadMore = false;
				} else if(isRefresh){
					mRefreshListView.onPullDownRefreshComplete();
					isRefresh = false;
				}
				Toast.makeText(getApplicationContext(),returnMsg , Toast.LENGTH_SHORT).show();
				break;
			case UserInfoHelper.QUERYSUCCESS:
				queryBonus = (List<QueryBonus>) msg.obj;
				if(queryBonus != null && queryBonus.size() > 0){
					// Only the first summary entry is used; an empty or null level or total keeps
					// the text already shown.
					if(!"".equals(queryBonus.get(0).getLEVEL())&&queryBonus.get(0).getLEVEL() != null){
						tv_level.setText(queryBonus.get(0).getLEVEL());
					}
					if(!"".equals(queryBonus.get(0).getINTE())&&queryBonus.get(0).getINTE() != null){
						tv_bonus.setText(queryBonus.get(0).getINTE());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bonus);
		initUI();
		
		// Holds an empty list until the summary query answers and replaces it.
		queryBonus = new ArrayList<QueryBonus>();
		userInfoHelper = new UserInfoHelper(handler);
		// The summary is fetched once, with an empty argument; pulling to refresh reloads only the
		// history.
		userInfoHelper.queryBonus("");
		// Triggers the pull-down listener, so the first history page loads through the same path
		// as a manual refresh.
		mRefreshListView.doPullRefreshing(true, 100);	
	}

	/**
	 * 初始化ui
	 */
	private void initUI() {
		mBackBtn = (Button) findViewById(R.id.backBtn);
		tv_level = (TextView) findViewById(R.id.levelTv);
		tv_bonus = (TextView) findViewById(R.id.my_bonusTv);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
		mRefreshListView.setScrollLoadEnabled(true);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setSelector(new ColorDrawable(0));
        //去除listView的分隔线
		mListView.setDivider( null );
        // The default divider drawable is removed, while a half-dp gap between rows is kept
        // through the divider height.
        mListView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));
		mListView.setCacheColorHint(0);
		mListView.setFadingEdgeLength(0);
		mEmptyView = findViewById(R.id.emptyView);
		mEmptyView.setVisibility(View.GONE);
		
		adapter = new BonusAdapter();
		mListView.setAdapter(adapter);

		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				// A refresh starts again from the first page with an empty DATAID and allows more
				// data again.
				mRefreshListView.setHasMoreData(true);
				String mMID = "";
				showBonusHistory(mMID);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no rows yet there is no cursor, so no request is sent.
				if(ListUtils.isEmpty(mNqAllList)){
				} else{
					isLoadMore = true;
					// The last row's id, for example "57", is passed as DATAID for the next page.
					String mMID = mNqAllList.get(mNqAllList.size() - 1).getId();
					showBonusHistory(mMID);
				}
			}
		});
        
		mBackBtn.setOnClickListener(this);
		findViewById(R.id.bonusRuleTv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.bonusRuleTv:
			startActivity(new Intent(this, BonusRuleActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 积分历史记录列表
	 * @param dataId
	 */
	private void showBonusHistory(String dataId){
		Map<String, String> param = new HashMap<String, String>();
		param.put("DATAID", dataId);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {}
			@Override
			public void onComplete(ResponseBean bean) {
				// over stays true unless the page is empty; it reaches the handler as arg1 of 1 or
				// 0.
				boolean over = true;
				returnMsg = bean.errorMsg;
				// Success is recognised only by this exact message text. Any other message goes to
				// ERROR and is shown as the toast.
				if(returnMsg.equals("请求成功")){
					List<BonusHistory> nqList = bean.resolveToListByGson(bean.success, BonusHistory.class);
					if(ListUtils.isEmpty(nqList)){
						over = false;
					} else{
						// Load-more appends the page; refresh replaces the list, but only when the
						// page has rows.
						if(isLoadMore){
							mNqAllList.addAll(nqList);
						} else if(isRefresh){
							mNqAllList.clear();
							mNqAllList.addAll(nqList);
						}
					}
					
					if(isLoadMore){
						Message msg = handler.obtainMessage(LOAD_SUCC);
						msg.arg1 = over? 1 : 0;
						msg.sendToTarget();
					} else if(isRefresh){
						Message msg = handler.obtainMessage(REFRESH_SUCC);
						msg.arg1 = over? 1 : 0;
						msg.sendToTarget();
					}
				} else{
					handler.sendEmptyMessage(ERROR);
				}
			}
		};
		// Sends the request under the service code "EDU1302"; the listener above receives the
		// response.
		EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1302");
	}
	
    private void setLastUpdateTime() {
		// Stamps the refresh header with the month, day, hour and minute of the successful
		// refresh.
		String text = DateUtil.getSystemDate("MM-dd HH:mm");
		mRefreshListView.setLastUpdatedLabel(text);
	}
    
	class BonusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNqAllList.size();
		}

		@Override
		public BonusHistory getItem(int position) {
			return mNqAllList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler holder;
			// Row views are inflated once and their child views are cached in a ViewHoler tag, so
			// recycled rows skip the lookups.
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_bonus_history, parent , false);
				holder = new ViewHoler();
				holder.img_module = (ImageView) convertView.findViewById(R.id.iv_user_head);
				holder.integral = (TextView) convertView.findViewById(R.id.tv_bouns);
				holder.moduleName = (TextView) convertView.findViewById(R.id.modeId);
				holder.tv_time = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else{
				holder = (ViewHoler) convertView.getTag();
			}
			
			BonusHistory bonusHistory = getItem(position);
			String name = bonusHistory.getModuleName();
			// Every field is set on each bind, to empty text when missing, so a recycled row never
			// shows values from an earlier record.
			if(!StringUtil.isEmpty(name)){
				holder.moduleName.setText(name);
			} else{
				holder.moduleName.setText("");
			}
			String time = bonusHistory.getCreateTime();
			if(!StringUtil.isEmpty(time)){
				holder.tv_time.setText(time);
			} else{
				holder.tv_time.setText("");
			}
			String bonus = bonusHistory.getIntegral();
			if(!StringUtil.isEmpty(bonus)){
				// Amounts are shown with a plus sign; for example, "5" becomes "+5".
				holder.integral.setText("+" + bonus);
			} else{
				holder.integral.setText("");
			}
			// Module codes pick the icon. "1001" gets the login icon; "1201", "1205", "1206" and
			// "0201" get the dynamic icon; "0202", "0203" and "0203B" get the comments icon. Any
			// other code clears the image, so a recycled row drops its old icon.
			if("1001".equals(bonusHistory.getModule())){
				holder.img_module.setImageResource(R.drawable.mybonus_login);
			} else if("1201".equals(bonusHistory.getModule())){
				holder.img_module.setImageResource(R.drawable.mybonus_dynamic);
			} else if("1205".equals(bonusHistory.getModule())){
				holder.img_module.setImageResource(R.drawable.mybonus_dynamic);
			} else if("1206".equals(bonusHistory.getModule())){
				holder.img_module.setImageResource(R.drawable.mybonus_dynamic);
			} else if("0201".equals(bonusHistory.getModule())){
				holder.img_module.setImageResource(R.drawable.mybonus_dynamic);
			} else if("0202".equals(bonusHistory.getModule())){
                holder.img_module.setImageResource(R.drawable.mybonus_comments);
            } else if("0203".equals(bonusHistory.getModule())){
				holder.img_module.setImageResource(R.drawable.mybonus_comments);
			}else if("0203B".equals(bonusHistory.getModule())){
				holder.img_module.setImageResource(R.drawable.mybonus_comments);
			} else{
				holder.img_module.setImageDrawable(null);
			}
			return convertView;
		}
		
	}
	
	static class ViewHoler{
		ImageView img_module;
		TextView moduleName;
		TextView tv_time;
		TextView integral;
		
	}
}
