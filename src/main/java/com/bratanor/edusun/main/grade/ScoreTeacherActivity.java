/*
 * Shows a teacher's score records for one class at a time, with a sliding drawer for switching
 * between the teacher's classes. onCreate builds the views, copies the class names and ids from
 * StaticData into two parallel lists, and requests the first class's scores from the server
 * through ScoreHelper. Each server result, success or failure, is posted to ScoreTHandler. On
 * success it shows and caches the rows per class name; on failure it falls back to scores stored
 * in the local database. Choosing a class in the drawer shows that class's cached rows, or fetches
 * them again when none are cached.
 */
package com.bratanor.edusun.main.grade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.bratanor.adapter.SlidingDrawerSelectClass;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.model.ScoreInfo;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreTeacherActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "---ScoreTeacherActivity---";
	private Handler handler = null;
	private ScoreHelper scoreHelper = null;
	private ProgressBar pb = null;
	private Button backBtn = null, setBtn = null;
	private ListView listView = null;
	private ScoreTeacherAdapter listAdapter = null;
	/**
	 * The adapter holds this same list object, so adding or clearing here and then calling
	 * notifyDataSetChanged is what changes the screen.
	 */
	private List<ScoreInfo> listData = null;
	/**
	 * Parallel lists: index i of the names matches index i of the ids, and the handler finds a
	 * class id by looking up the position of its name.
	 */
	private List<String> classNameList = null, classIdList = null;
	/**
	 * Keyed by class name; an entry is only created after a non-empty load, so a class with no
	 * rows has no entry and is fetched again on each selection.
	 */
	private Map<String, List<ScoreInfo>> classScoreMap = null;
	/**
	 * Results that arrive for any other class are cached but not displayed.
	 */
	private String currentClassName = null;
	
	//下拉框
	private ImageButton imgBtn = null;
	private SlidingDrawer sldDrawer = null;
	private ListView sldlListView = null;//滑动栏里面的List
	private SlidingDrawerSelectClass classAdapter = null;//适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_teacher);
		initView();
		// initData must run after initView, because setClassName uses the drawer views that
		// initSlidingDrawer looks up.
		initData();
	}
	
	public void initView(){
		backBtn = (Button) findViewById(R.id.score_back);
		setBtn = (Button) findViewById(R.id.score_setting);
		setBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		setBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.score_lsv);
		listData = new ArrayList<ScoreInfo>();
		listAdapter = new ScoreTeacherAdapter(this, listData);
		listView.setAdapter(listAdapter);
		initSlidingDrawer();//下拉空间
	}
	
	public void initData(){
		classNameList = new ArrayList<String>();
		classIdList = new ArrayList<String>();
		classScoreMap = new HashMap<String, List<ScoreInfo>>();
		scoreHelper = new ScoreHelper();
		// Created before setClassName so that the drawer adapter receives a live handler to post
		// class selections to.
		handler = new ScoreTHandler(this);
		setClassName();//设置班级名称
		try {
			// With no classes, get(0) throws and the catch swallows it, so no request is sent and
			// pb is never assigned.
			String cName = classNameList.get(0);
			String cId = classIdList.get(0);
			pb = (ProgressBar) findViewById(R.id.score_pgbar);
			pb.setVisibility(View.VISIBLE);
			currentClassName = cName;
			getDataFromRemote(cId, cName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.score_back:
			finish();
			break;
		case R.id.score_setting:
			Intent intent = new Intent(this, ScoreAnalysisTSetActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void setClassName(){
		try {
			String[] nameList = StaticData.getInstance().getTeacher_CLName();
			String[] idList = StaticData.getInstance().getTeacher_CLID();
			if(nameList != null && nameList.length > 0){
				for(int i=0; i<nameList.length; i++){
					classNameList.add(nameList[i]);
				}
			}
			if(idList != null && idList.length > 0){
				for(int i=0; i<idList.length; i++){
					classIdList.add(idList[i]);
				}
			}
			// The drawer is only useful with two or more classes; otherwise it is hidden entirely.
			if (classIdList.size() > 1) {
				classAdapter = new SlidingDrawerSelectClass(this, handler,
						nameList);
				sldlListView.setAdapter(classAdapter);
			} else {
				sldDrawer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<ScoreInfo> getDataFromLocal(String clId){
		List<ScoreInfo> list = null;
		try {
			// Returns null if opening the database or the query throws; callers check for null and
			// empty.
			DbUtil dbUtil = DbUtil.getDatabase(this, StaticData.getInstance().getUserID());
			list = dbUtil.getScoreInfos(clId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public void getDataFromRemote(final String clId, final String clNa){
		scoreHelper.getScoreTeacher(clId, new RequestListener<ResponseBean>() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(ResponseBean bean) {
				boolean isSuccess = false;
				List<ScoreInfo> rows = new ArrayList<ScoreInfo>();
				if(bean != null){
					// Success needs an empty errorMsg and a non-empty list; an empty result counts
					// as failure and sends the handler to the local database.
					if(bean.errorMsg.equals("")){
						try {
							List<ScoreInfo> list = bean.resolveToList(ScoreInfo.class);
							if(list != null && list.size() > 0){
								LogUtil.d(TAG, "---get--score--success---");
								for(int i=0; i<list.size(); i++){
									try {
										ScoreInfo score = list.get(i);
										// Each row is stamped with the class it was requested for.
										score.setCLID(clId);
										score.setCLNA(clNa);
										rows.add(score);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								isSuccess = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					LogUtil.d(TAG, "error: bean is null");
				}
				// Both outcomes carry the class name under "name", so the handler can tell which
				// class a late reply belongs to after the user has switched.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if(isSuccess){
					msg.what = 1;
					msg.obj = rows;
					bundle.putString("name", clNa);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else{
					msg.what = 2;
					bundle.putString("name", clNa);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	public void showData(List<ScoreInfo> list, String className){
		if(list != null && list.size() > 0){
			for(int i=0; i<list.size(); i++){
				// Inserting at index 0 reverses the order: rows [a, b, c] end up as [c, b, a]
				// above any existing rows.
				listData.add(0, list.get(i));
				listAdapter.notifyDataSetChanged();
			}
		}else{
			Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
		}
	}
	
	public class ScoreTHandler extends Handler{

		private Context context = null;
		public ScoreTHandler(Context context){
			this.context = context;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<ScoreInfo> rows = (List<ScoreInfo>) msg.obj;
				if(rows != null && rows.size() > 0){
					try {
						String name = msg.getData().getString("name");
						// The rows are shown only if this class is still selected, but they are
						// cached either way.
						if(name != null && name.equals(currentClassName)){
							showData(rows, name);
						}
						List<ScoreInfo> lst = classScoreMap.get(name);
						if(lst == null){
							lst = new ArrayList<ScoreInfo>();
						}
						for(int i=0; i<rows.size(); i++){
							// The cache is built with the same reversal, so reselecting the class
							// later shows the rows in the same order.
							lst.add(0, rows.get(i));
						}
						classScoreMap.put(name, lst);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(context, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
				}
				pb.setVisibility(View.GONE);
				break;
			case 2:
				try {
					String name = msg.getData().getString("name");
					int pos = classNameList.indexOf(name);
					String cId = classIdList.get(pos);
					List<ScoreInfo> scoLst = getDataFromLocal(cId);
					if(scoLst != null && scoLst.size() > 0){
						List<ScoreInfo> lst = classScoreMap.get(name);
						if(lst == null){
							lst = new ArrayList<ScoreInfo>();
						}
						// Walking backwards while appending gives the same reversed order as the
						// server path: local [a, b, c] becomes [c, b, a].
						for(int i=scoLst.size()-1; i>-1; i--){
							ScoreInfo score = scoLst.get(i);
							score.setCLID(cId);
							score.setCLNA(name);
							if(name.equals(currentClassName)){
								listData.add(score);
							}
							lst.add(score);
						}
						listAdapter.notifyDataSetChanged();
						classScoreMap.put(name, lst);
					}else{
						Toast.makeText(context, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				pb.setVisibility(View.GONE);
				break;
			// arg1 is the row position in the drawer, which was built from the same name array, so
			// it indexes both parallel lists.
			case SlidingDrawerSelectClass.MSG_SELECT_CLASS:
				sldDrawer.close();
				classAdapter.notifyDataSetChanged();
				String named = classNameList.get(msg.arg1);
				currentClassName = named;
				// The previous class's rows are removed before refilling, so the two classes never
				// mix.
				listData.clear();
				listAdapter.notifyDataSetChanged();
				List<ScoreInfo> lst = classScoreMap.get(named);
				if(lst != null && lst.size() > 0){
					for(int i=0; i<lst.size(); i++){
						try {
							ScoreInfo score = lst.get(i);
							int pos = classNameList.indexOf(named);
							String cId = classIdList.get(pos);
							score.setCLID(cId);
							score.setCLNA(named);
							listData.add(score);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					listAdapter.notifyDataSetChanged();
				}else{
					// Nothing is cached for this class, so its scores are requested again; the
					// reply comes back through case 1 or 2.
					try {
						String cId = classIdList.get(msg.arg1);
						getDataFromRemote(cId, named);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
			    break;
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects extras "send" and "position". It only moves a row from unsent "0" to sent "1",
		// never back.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			try {
				if(data.getExtras() != null){
					String send =  data.getExtras().getString("send");
					int positon = data.getExtras().getInt("position");
					if(listData.get(positon).getSEND().equals("0")
							&& send != null && send.equals("1")){
						listData.get(positon).setSEND("1");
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
		finish();
	}
	
	/**
	 * 初始化控件
	 */
	public void initSlidingDrawer() {
		imgBtn = (ImageButton) findViewById(R.id.handle);
		sldDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		// 滑动栏里面的List
		sldlListView = (ListView) findViewById(R.id.class_and_grade_list);
		// The handle's arrow image is swapped to match the drawer state; the scroll callbacks do
		// nothing.
		sldDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				imgBtn.setBackgroundResource(R.drawable.ic_slide_right_arrow_selector);
			}
		});
		sldDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				imgBtn.setBackgroundResource(R.drawable.ic_slide_left_arrow_selector);
			}
		});
		sldDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
			
			@Override
			public void onScrollStarted() {
			}
			
			@Override
			public void onScrollEnded() {
			}
		});
	}

}
