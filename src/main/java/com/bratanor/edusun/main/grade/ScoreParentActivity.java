/*
 * Shows a parent's list of scores, lets the parent sign scores that need it, and opens the detail
 * and analysis screens. onCreate binds the buttons, builds the adapter over listData and asks
 * ScoreHelper for the scores. Each network callback posts a numbered message to ScorePHandler,
 * which refills or updates listData and the list on the handler's thread. A broadcast with action
 * "20006" starts a fresh remote load and sends "dataChange". A sign is marked in listData either
 * after a successful sign request or when the detail screen returns sign "1". listData is the one
 * list shared by the adapter, the handler, the result callback and the analysis screen.
 */
package com.bratanor.edusun.main.grade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.model.ScoreInfoP;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.CurrentDate;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成绩界面(家长)
 */
public class ScoreParentActivity extends BaseActivity implements View.OnClickListener {
    private Button backBtn = null; // 返回按钮
	private Button analyBtn = null; // 成绩分析

    private String Id = ""; // 用户id
    private String classId = ""; // 班级id
    /**
     * Network helper created in initData and used by getRemoteData and sendConfirmInf; it must
     * exist before either is called.
     */
    private ScoreHelper scoreHelper = null;
    /**
     * ScorePHandler created in initData on the activity's thread, so its handleMessage runs on
     * that thread's looper. Callbacks use it with what codes 1 (scores loaded), 4 (no data or
     * failure), 2 (sign accepted, with "position") and 3 (sign failed).
     */
    private Handler handler = null; // 消息处理
    /**
     * Latest reversed server result, written in the getRemoteData callback before message 1 is
     * sent and read by handler case 1 when it copies rows into listData.
     */
    private List<ScoreInfoP> scoreLst = null; // 成绩
    private ScoreParentAdapter listAdapter = null; // 成绩列表适配器
    /**
     * Same list object the adapter holds, so every refresh mutates it with clear and add rather
     * than replacing it; a new list here would leave the adapter showing the old rows.
     */
    private List<ScoreInfoP> listData = null; // 适配器数据源
    private ListView listView = null; // 成绩列表
    private ProgressBar pb; // 成绩进度条
    private ImageLoader imageLoader = null;
    private BroadcastReceiver broadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_parent);
        // The buttons are looked up after setContentView, because findViewById returns null
        // without a layout.
        initView();
        // Creates the handler and adapter and starts the first remote load, so it must follow
        // initView and come before registBroadcast.
        initData();
        // Registered last because onReceive calls getRemoteData, which needs scoreHelper and
        // handler from initData.
        registBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁注册的广播
        if (broadcastReceiver != null) {
            // Unregistering stops refresh broadcasts from reaching a destroyed activity; nulling
            // the field makes a second pass skip it.
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        if (imageLoader != null) {
            // Clears the loader's cache, stops it and drops the reference so the list no longer
            // loads head images after the activity is gone.
            imageLoader.clearCache();
            imageLoader.setRun(false);
            imageLoader = null;
        }
    }

    // 初始化视图控件
    public void initView() {
        backBtn = (Button) findViewById(R.id.sco_p_back_btn);
        analyBtn = (Button) findViewById(R.id.sco_p_analysis);
        backBtn.setOnClickListener(this);
        analyBtn.setOnClickListener(this);
    }

    // 初始化数据源
    public void initData() {
        Id = StaticData.getInstance().getUserID();
        classId = StaticData.getInstance().getClassid();
        scoreHelper = new ScoreHelper();
        handler = new ScorePHandler(this);
        imageLoader = new ImageLoader(this, 6);
        listView = (ListView) findViewById(R.id.sco_p_lsv);
        listData = new ArrayList<>();
        listAdapter = new ScoreParentAdapter(this, listData);
        listView.setAdapter(listAdapter);
        // pb is assigned before getScoreInfo on the next line, because getScoreInfo calls
        // setVisibility on it.
        pb = (ProgressBar) findViewById(R.id.score_p_pgbar);
        getScoreInfo();
    }

    // 注册广播
    public void registBroadcast() {
        broadcastReceiver = new ScoreBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action is the text "20006", the same value ScoreBroadcastReceiver puts in the
        // msgType extra of its "dataChange" broadcast.
        intentFilter.addAction(String.valueOf(20006));
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sco_p_back_btn: // 返回
                this.finish();
                break;
            case R.id.sco_p_analysis:
                Intent intent = new Intent(ScoreParentActivity.this, ScoreAnalysisPActivity.class);
                try {
                    // listData was created as an ArrayList, so the cast to Serializable holds; the
                    // analysis screen gets the rows as they stand, which is an empty list if the
                    // first load has not finished yet.
                    intent.putExtra("scoLst",(Serializable)listData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                break;
        }
    }

    // 获取成绩信息
    public void getScoreInfo() {
        // The bar is hidden again only by handler cases 1 and 4, so each remote load must end in
        // one of those messages.
        pb.setVisibility(View.VISIBLE);
        getRemoteData();
    }

    public void getNewScore(List<String> idLst, int type) {
    }

    // 更新列表数据
    public void showListData(List<ScoreInfoP> list) {
    	// Appends every entry of list to listData after copying the sender's head URL, found by
    	// SEID in this user's local database, into seHead; the adapter is notified once after the
    	// loop. A null or empty list only shows the no-data toast and leaves listData as it was.
    	ScoreInfoP score = null;
    	UserInfo userInfo = null;
    	if(list != null && list.size() > 0) {
    		for(int i = 0; i < list.size(); i++) {
    			try {
    				score = list.get(i);
    				// If the database call throws, the error is printed and the score is still
    				// added, just without a head URL.
    				userInfo=DbUtil.getDatabase(this, StaticData.getInstance().getUserID()).getUserInfoById(score.getSEID());
    			} catch (Exception e) {
    				e.printStackTrace();
				}
    			if(userInfo != null && score!=null) {
    				score.setSeHead(userInfo.getHeadUrl());
    			}
    			listData.add(score);
    			score = null;
    			// Both locals are reset each round so a failed lookup cannot reuse the previous
    			// row's user. For example, row 0 finds a user and the lookup for row 1 throws:
    			// userInfo is null and row 1 keeps its own seHead.
    			userInfo=null;
    		}
            listAdapter.notifyDataSetChanged();
    	} else {
    		Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
    	}
    }

    // 成绩签字
    public void sendConfirmInf(final int pos) {
        // pos is an index into listData; the SCFD of that row is sent and pos is carried back to
        // the handler so it can mark the same row.
        scoreHelper.sendScoreSignInfo(listData.get(pos).getSCFD(), new RequestListener<ResponseBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(ResponseBean bean) {
                        // result stays empty when the bean is null, errorMsg is not empty or the
                        // JSON has no SCRT, so all of these end in message 3.
                        String result = "";
                        if (bean != null && bean.errorMsg.equals("")) {
                            try {
                                JSONObject dataObject = new JSONObject(bean.json);
                                result = dataObject.getString("SCRT");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Message msg = new Message();
                        Bundle bun = new Bundle();
                        // Only an SCRT of "0" counts as success. For example, SCRT "1" sends
                        // message 3 and the failure toast, and the row stays unsigned.
                        if (result.equals("0")) {
                            msg.what = 2;
                            bun.putInt("position", pos);
                            msg.setData(bun);
                            handler.sendMessage(msg);
                        } else {
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    }
                }
        );
    }

    // 远程获取家长成绩数据
    public void getRemoteData() {
        // Id and classId are read from StaticData in initData; this is also the refresh path used
        // by the broadcast receiver.
        scoreHelper.getScoreParent(Id, classId, new RequestListener<ResponseBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(ResponseBean bean) {
                        boolean isSuccess = false;
                        Message msg = handler.obtainMessage();
                        // errorMsg is compared only after the null check, so a null bean skips
                        // parsing and ends in message 4.
                        if (bean != null && bean.errorMsg.equals("")) {
                            try {
                                scoreLst = bean.resolveToList(ScoreInfoP.class);
                                if(scoreLst != null && scoreLst.size() > 0) {
                                    // The list is reversed in place before display. For example, a
                                    // server order A, B, C is shown as C, B, A.
                                    Collections.reverse(scoreLst);
                                    isSuccess = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A parse error, a null result and an empty list all send message 4. That
                        // message hides the bar and shows a toast, and listData keeps its previous
                        // rows.
                        if(!isSuccess) {
                            msg.what = 4;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }
        );
    }

    // 家长从本地获取成绩数据
    public List<ScoreInfoP> getLocalData(int page) {
        // Returns the given page from this user's database, or null if the database call throws.
        List<ScoreInfoP> list = null;
        try {
            list = DbUtil.getDatabase(this, StaticData.getInstance().getUserID()).getScoreP(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // 回调方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in the adapter's row click.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                // If data or its extras are null, or "sign" is missing, the exception is caught
                // and printed and nothing changes.
                String sign = data.getExtras().getString("sign");
                int pos = data.getExtras().getInt("position");
                if (sign.equals("1")) {
                    // Only a row still at SIGN "0" is flipped to "1", so a repeated result does
                    // not redraw the list again.
                    if (listData.get(pos).getSIGN().equals("0")) {
                        listData.get(pos).setSIGN("1");
                        listAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    public class ScorePHandler extends Handler {
        /**
         * Context used only for the toasts shown by this handler.
         */
        private Context context = null;

        public ScorePHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Clearing first keeps a refresh from adding the new rows after the old ones.
                    // The adapter is notified so the list never draws from a cleared list it has
                    // not been told about.
                    if (listData != null && listData.size() > 0) {
                        listData.clear();
                        listAdapter.notifyDataSetChanged();
                    }
                    showListData(scoreLst);
                    pb.setVisibility(View.GONE);
                    break;
                case 4:
                    pb.setVisibility(View.GONE);
                    Toast.makeText(context, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    try {
                        // The position comes from sendConfirmInf; a get beyond listData's size
                        // throws and is caught, so no toast is shown.
                        int pos = msg.getData().getInt("position");
                        if (pos > -1) {
                            listData.get(pos).setSIGN("1");
                            listAdapter.notifyDataSetChanged();
                            Toast.makeText(context, getString(R.string.send_confirm_success), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent for every sign attempt that did not return SCRT "0", including network and
                // parse failures.
                case 3:
                    Toast.makeText(context, getString(R.string.send_confirm_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    public class ScoreBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //重新调用一下接口，刷新
            getRemoteData();
            // 通知数据变更
            Intent recvIntent = new Intent();
            // Sent right after the reload starts, so receivers of "dataChange" are told before the
            // new scores have arrived.
            recvIntent.setAction("dataChange");
            recvIntent.putExtra("msgType", String.valueOf(20006));
            sendBroadcast(recvIntent);
        }
    }

    public class ScoreParentAdapter extends BaseAdapter {
        private Activity context = null;
        /**
         * This is listData from the activity, so getCount and getItem always match what the
         * handler last put there.
         */
        private List<ScoreInfoP> list = null;
        private LayoutInflater inflater = null;

        public ScoreParentAdapter(Activity context, List<ScoreInfoP> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id; rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is built and its children are cached in a ViewHolder tag only when no
            // recycled view is given; recycled views reuse the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.score_list_item_p, null);
                holder = new ViewHolder();
                holder.itemLay = (LinearLayout) convertView.findViewById(R.id.sco_lst_item_lay_p);
                holder.headImg = (RoundedImageView) convertView.findViewById(R.id.sco_lst_head_p);
                holder.nameTv = (TextView) convertView.findViewById(R.id.sco_lst_name_p);
                holder.timeTv = (TextView) convertView.findViewById(R.id.sco_lst_time_p);
                holder.typeTv = (TextView) convertView.findViewById(R.id.sco_lst_type_p);
                holder.iv_sign = (ImageView) convertView.findViewById(R.id.sco_lst_sign_p);
                holder.tv_sign = (TextView) convertView.findViewById(R.id.sco_lst_sign_n);
                holder.itemLay = (LinearLayout) convertView.findViewById(R.id.sco_lst_item_lay_p);
                holder.layoutOne = (LinearLayout) convertView.findViewById(R.id.layout_one);
				holder.layoutTwo = (LinearLayout) convertView.findViewById(R.id.layout_two);
				holder.layoutThree = (LinearLayout) convertView.findViewById(R.id.layout_three);
				holder.tvSubjectOne = (TextView) convertView.findViewById(R.id.tv_subject_one);
				holder.tvSubjectTwo = (TextView) convertView.findViewById(R.id.tv_subject_two);
				holder.tvSubjectThree = (TextView) convertView.findViewById(R.id.tv_subject_three);
				holder.tvScoreOne = (TextView) convertView.findViewById(R.id.tv_score_one);
				holder.tvScoreTwo = (TextView) convertView.findViewById(R.id.tv_score_two);
				holder.tvScoreThree = (TextView) convertView.findViewById(R.id.tv_score_three);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ScoreInfoP scoreInfoP = list.get(position);
            if (scoreInfoP != null) {
                // 设置头像
                holder.headImg.setImageResource(R.drawable.icon_head_small);
                if (!"".equals(scoreInfoP.getSeHead()) && null != scoreInfoP.getSeHead()) {
                    imageLoader.DisplayImage(scoreInfoP.getSeHead(), context, holder.headImg);
                } else {
                    holder.headImg.setImageResource(R.drawable.icon_head_small);
                }
                holder.nameTv.setText(scoreInfoP.getSENM());
                holder.timeTv.setText(CurrentDate.getSplitTime(scoreInfoP.getSRTM()));
                
                // All three subject slots are hidden first because a recycled row may still show
                // slots from its previous score.
                holder.layoutOne.setVisibility(View.GONE);
                holder.layoutTwo.setVisibility(View.GONE);
                holder.layoutThree.setVisibility(View.GONE);
                if(!StringUtil.isEmpty(scoreInfoP.getSRNT())){
	                // SRNT holds comma-separated subject:score pairs, and only the first three
	                // pairs fill the slots. For example, "Math:90,Art:85" fills and shows slots
	                // one and two while slot three stays hidden.
	                String[] tempString = scoreInfoP.getSRNT().split(",");
	                for (int i = 0; i < tempString.length; i++) {
	                    switch (i) {
	                        case 0:
	                        	holder.tvSubjectOne.setText(tempString[0].split(":")[0]);
	                        	holder.tvScoreOne.setText(tempString[0].split(":")[1]);
	                        	holder.layoutOne.setVisibility(View.VISIBLE);
	                            break;
	                        case 1:
	                        	holder.tvSubjectTwo.setText(tempString[1].split(":")[0]);
	                        	holder.tvScoreTwo.setText(tempString[1].split(":")[1]);
	                        	holder.layoutTwo.setVisibility(View.VISIBLE);
	                            break;
	                        case 2:
	                        	holder.tvSubjectThree.setText(tempString[2].split(":")[0]);
	                        	holder.tvScoreThree.setText(tempString[2].split(":")[1]);
	                        	holder.layoutThree.setVisibility(View.VISIBLE);
	                            break;
	                    }
	                }
                }
                
                holder.typeTv.setText(scoreInfoP.getSRNM());
                // 判断是否需要家长签字
                if (scoreInfoP.getISSIGN().equals("0")) {
                    holder.iv_sign.setVisibility(View.VISIBLE);
                    holder.tv_sign.setVisibility(View.VISIBLE);
                    // 判断是否已签字
                    if (scoreInfoP.getSIGN().equals("0")) {
                        // 未签字
                        holder.iv_sign.setBackgroundResource(R.drawable.ic_sign);
                        holder.tv_sign.setTextColor(Color.parseColor("#559eff"));
                        holder.tv_sign.setText("签字");
                        // 点击事件
                        holder.iv_sign.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checks the current SIGN at click time, not the value at bind
                                // time, so a tap after the item was signed sends no second
                                // request.
                                if (!list.get(position).getSIGN().equals("1")) {
                                    sendConfirmInf(position);
                                }
                            }
                        });
                    } else {
                        // 已签字
                        holder.iv_sign.setBackgroundResource(R.drawable.ic_sure_normal);
                        holder.tv_sign.setTextColor(Color.parseColor("#e6e6e6"));
                        holder.tv_sign.setText("已签");
                        // Clearing the listener matters because a recycled row may still carry the
                        // listener set for an unsigned score.
                        holder.iv_sign.setOnClickListener(null);

                    }

                } else {
                    holder.iv_sign.setVisibility(View.GONE);
                    holder.tv_sign.setVisibility(View.GONE);
                }
                // 跳转到详情界面
                holder.itemLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ScoreInfoParentActivity.class);
                        intent.putExtra("score", scoreInfoP);
                        intent.putExtra("position", position);
                        context.startActivityForResult(intent, 1);
                    }
                });
            }
            return convertView;
        }

        // ViewHolder内部类
        private class ViewHolder {
            /**
             * Clickable row layout that opens the detail screen.
             */
            public LinearLayout itemLay = null; // 触控布局
            public RoundedImageView headImg = null; // 用户头像
            public TextView nameTv = null; // 用户姓名
            public TextView timeTv = null; // 更新时间
            public TextView typeTv = null; // 成绩类型
            public ImageView iv_sign = null; // 家长签字按钮
            public TextView tv_sign = null; // 家长签字文字
            
            /**
             * The three subject and score slots are filled from the first three SRNT pairs and
             * hidden when unused.
             */
            public LinearLayout layoutOne;
            public LinearLayout layoutTwo;
            public LinearLayout layoutThree;
            public TextView tvSubjectOne;
            public TextView tvSubjectTwo;
            public TextView tvSubjectThree;
            public TextView tvScoreOne;
            public TextView tvScoreTwo;
            public TextView tvScoreThree;
        }
    }
}
