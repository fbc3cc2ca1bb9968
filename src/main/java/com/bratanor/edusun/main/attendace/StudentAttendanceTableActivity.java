/*
 * Takes attendance for one class. The class id arrives in the launching intent, the class's
 * parent-role users are read from the local database, and each user appears as a tile in a grid.
 * Tapping a tile toggles its id in mStuIdList, which is the same list object the adapter reads to
 * draw checks. Students the server reports as on leave with status "0" are added to that list and
 * cannot be toggled. Submitting sends the ids that are not selected, treated as absent, to the
 * server, and on success opens the list screen; this screen then finishes and passes that screen's
 * result on. Request callbacks report only through integer codes posted to the Handler, which
 * switches the progress bar and shows toasts.
 */
package com.bratanor.edusun.main.attendace;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.MeasureGridView;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.SAGRNPesp;
import com.bratanor.xml.bean.SAGRPesp;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class StudentAttendanceTableActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
//定义上下文对象
private Context mContext;
private HttpFactory mHttpFactory;
//定义控件
//学生列表
private MeasureGridView gridView;
//定义适配器
private StudentAttendanceTableAdapter mTableAdapter;
//点名按钮
private Button signAttendanceBtn;
/**
 * Ids counted as present. The list is filled by tapping tiles and by on-leave ids from message 4,
 * and the adapter holds this same list, so changes show on its next redraw.
 */
private List<String> mStuIdList;//存放选中的id，用于判断是否已经选中
/**
 * Ids of every loaded user, in database order; removing the ids in mStuIdList from it gives
 * mStuTempIdList.
 */
private List<String> mAllStuIdList;//存放所有的id
private List<UserInfo> getAllUserInfoList;//存放所有人信息
public String mClassId;
//控制数据传回
private ArrayList<String> mStuTempIdList;
//进度
private ProgressBar pb; 
//头像显示控件及数据展示方式定义
private ImageLoader imageLoader; 

//返回按钮
private Button attend_table_head_back_btn;

//存储是否请假信息
private List<LevelStudent>LevelS;
/**
 * One leave record, filled by resolveToList from the leave reply; the fields default to empty
 * strings. A STATUS of "0" is what both this class and the adapter treat as on leave.
 */
public class LevelStudent{
	private String SID="";
	private String CONTENT="";
	private String STATUS="";
	/**
	 * @return sID
	 */
	public String getSID() {
		return SID;
	}
	/**
	 * @param sID 要设置的 sID
	 */
	public void setSID(String sID) {
		SID = sID;
	}
	/**
	 * @return cONTENT
	 */
	public String getCONTENT() {
		return CONTENT;
	}
	/**
	 * @param cONTENT 要设置的 cONTENT
	 */
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	/**
	 * @return sTATUS
	 */
	public String getSTATUS() {
		return STATUS;
	}
	/**
	 * @param sTATUS 要设置的 sTATUS
	 */
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	
}
/**
 * Comma-joined ids and names of the absent students, rebuilt on each submit before the request is
 * sent.
 */
private String mSelect_StuId;
private String mSelect_StuName;
/**
 * Bound to the looper of the thread that builds the activity, so request callbacks post codes here
 * instead of touching views. Every message first hides the progress bar: 0 shows it again, 1 to 3
 * and 5 show toasts, 4 applies leave data, and any other code, such as 6, only hides the bar.
 */
Handler handler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        pb.setVisibility(View.GONE);
        switch (msg.what) {
            case 0:
                pb.setVisibility(View.VISIBLE);
                break;
            case 1:                               
                Toast.makeText(mContext, "出勤100%", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(mContext, "记录生成失败", Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(mContext, "一个学生都没到", Toast.LENGTH_LONG).show();
                break;
            //获取请假学生成功数据展示
            case 4:
            	// On-leave students are marked as present by adding their ids to the selection,
            	// which keeps them out of the absent list built on submit.
            	if (LevelS != null && !LevelS.isEmpty()) {
					for (int i = 0; i < LevelS.size(); i++) {
						if (LevelS.get(i).getSTATUS().equals("0")) {
							mStuIdList.add(LevelS.get(i).getSID());
						}						
					}
					mTableAdapter.notifyDataSetChanged();
				}
            	break;
            case 5:
                Toast.makeText(mContext, "获取请假的学生失败！", Toast.LENGTH_LONG)
                        .show();
                break;
        }
    }
};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_attendance_table);
		mContext=this;
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		// A null or empty class id makes getUserInfoList load nothing, so the grid stays empty.
		mClassId = getIntent().getStringExtra("classid");
		//初始化imageloader
		imageLoader = new ImageLoader(mContext,6);
		//初始化相关集合
		mStuIdList = new ArrayList<String>();
		mAllStuIdList = new ArrayList<String>();
		mStuTempIdList = new ArrayList<String>();
		LevelS=new ArrayList<LevelStudent>();
		getAllUserInfoList = new ArrayList<UserInfo>();
		// Users are loaded before initView so the adapter is built over the filled list. The leave
		// request goes last because its handler code 4 needs mStuIdList and mTableAdapter to
		// exist.
		getUserInfoList(mClassId);
		initView();
		//获取请假学生
        getLevelStudent();
	}
	
	//初始化控件
	private void initView(){
		//设置按钮
		signAttendanceBtn=(Button)findViewById(R.id.new_roll_send_btn);
		signAttendanceBtn.setOnClickListener(this);
		attend_table_head_back_btn = (Button) findViewById(R.id.attend_table_head_back_btn);
	    attend_table_head_back_btn.setOnClickListener(this);
		//学生列表
	    gridView=(MeasureGridView)findViewById(R.id.student_att_table_below_gridview);
		// A transparent selector means a tapped tile draws no highlight; selection is shown only
		// by the check icon.
		gridView.setSelector(new ColorDrawable(0));
		// The adapter stores these same list objects, not copies, so it sees every later add,
		// remove or clear made here.
		mTableAdapter=new StudentAttendanceTableAdapter(mContext,getAllUserInfoList ,mStuIdList,LevelS, imageLoader);
		gridView.setAdapter(mTableAdapter);
		gridView.setOnItemClickListener(this);
		pb = (ProgressBar)findViewById(R.id.attend_table_pgbar);
		pb.setVisibility(View.GONE);
	}
	//获取请假学生
	private void getLevelStudent(){
		// An empty errorMsg means success. A missing or empty list posts 6, a list posts 4, and an
		// error posts 5.
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			
			@Override
			public void onStart() {
				handler.sendEmptyMessage(0);
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(ResponseBean response) {
				if (response.errorMsg.equals("")) {
					//解析数据
					List<LevelStudent> LeveTemplS=response.resolveToList(LevelStudent.class);
					//判断集合 有无数据
					if (LeveTemplS == null || LeveTemplS.isEmpty()) {
						handler.sendEmptyMessage(6);//没有请假的学生！
					}else{
						// The records are replaced rather than appended, so a repeated reply does
						// not duplicate entries in the list the adapter shares.
						LevelS.clear();
						LevelS.addAll(LeveTemplS);
						handler.sendEmptyMessage(4);
					}
					
				}else {
					handler.sendEmptyMessage(5);//获取请假学生失败
				}
			}
		};
		mHttpFactory.getmLeaveAttendanceHelper().getLeaveStudentRequestParam(mHttpFactory.getPool(),mClassId,listener);
	}
	
    /**
     * The header back button asks for confirmation only when something is selected; otherwise it
     * closes at once.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attend_table_head_back_btn:
                if (mStuIdList.size()==0) {
                    finish();
                }else {
                    dialog();
                }
                break;
            case R.id.new_roll_send_btn:
                 makesureSign();
                break;
        }
    }
	
	//点名
	public void makesureSign(){
		// With nothing selected every student would be absent, so only a toast is shown and
		// nothing is sent.
		if (mStuIdList.size() == 0) {
			handler.sendEmptyMessage(3);				
		} else {
			//获取id
			initUserInfoTemp();
			// No unselected ids means full attendance: only a toast is shown, and no request is
			// made.
			if (mStuTempIdList.size() == 0) {
				mSelect_StuId = null;
				handler.sendEmptyMessage(1);								
			}else{
				//获取id
				for (int i = 0; i < mStuTempIdList.size(); i++) {
					if (i == 0) {
						mSelect_StuId = mStuTempIdList.get(0);
					} else {
						mSelect_StuId = mSelect_StuId + "," + mStuTempIdList.get(i);
					}
				}
				//找出未到学生信息,传递给下一个Activity
				mSelect_StuName = null;
				// Names follow the order of getAllUserInfoList, not mStuTempIdList, and the inner
				// break stops at the first matching id. A user with child records adds the first
				// child's real name; otherwise it adds its own.
				for (int i = 0; i < getAllUserInfoList.size(); i++) {
					for (int j = 0; j < mStuTempIdList.size(); j++) {
						if (mStuTempIdList.get(j).equals(getAllUserInfoList.get(i).getId())) {
							List<ChInfo> students = getAllUserInfoList.get(i).getStudents();
							if (mSelect_StuName == null || "".equals(mSelect_StuName)){
								if (students != null){
									mSelect_StuName = students.get(0).getRealName();
								}else{
									mSelect_StuName = getAllUserInfoList.get(i).getRealName();	
								}
							}else {
								if (students != null)	{							
									mSelect_StuName = mSelect_StuName + "," + students.get(0).getRealName();
								} else {
									mSelect_StuName = mSelect_StuName + "," + getAllUserInfoList.get(i).getRealName();									
								}
							}
						break;
						}
					}
				}
				// Sends CLID and UIDS, the comma-joined absent ids.
				StudentGetListRequestParam param=new StudentGetListRequestParam(mClassId,mSelect_StuId);
				RequestListener<ResponseBean> listener=new RequestListener<ResponseBean>() {
					
					@Override
					public void onStart() {
						handler.sendEmptyMessage(0);		
					}
					
					@Override
					public void onComplete(ResponseBean response) {
						if (response.errorMsg.equals("")) {
							SAGRPesp mSagr=(SAGRPesp) response.resolveToObject(SAGRPesp.class);
							if (mSagr != null) {
								// Only STATUS "0" counts as a generated record. Any other status,
								// a null parse or a non-empty errorMsg posts 2.
								if (mSagr.getSTATUS().equals("0")) {
									Intent intent = new Intent(mContext,StudentAttendanceGetListActivity.class);
									SAGRNPesp mSagrn=new SAGRNPesp();
									mSagrn.setCLID(mClassId);
									mSagrn.setHS(mSagr.getSTATUS());
									mSagrn.setID(mSagr.getID());
									mSagrn.setTIM(mSagr.getTIM());
									mSagrn.setUIDS(mSelect_StuName);
									Bundle bundle = new Bundle();
									bundle.putSerializable("mSagrn", mSagrn);
									// The absent ids go along as a list, next to the joined names
									// in UIDS.
									bundle.putStringArrayList("unatschoolid", mStuTempIdList);
									intent.putExtras(bundle);
									// Request code 1 is the one matched in onActivityResult.
									startActivityForResult(intent, 1);
								} else {
									handler.sendEmptyMessage(2);									
								}
							} else {
								handler.sendEmptyMessage(2);								
							}
						}else{
							handler.sendEmptyMessage(2);
						}					
					}
				};
				mHttpFactory.getStudentAttendanceHelper().asyncGenerateStudentAttendanceRequestParam(mHttpFactory.getPool(),param, listener);						
			}
			
		}
	}
	
	/**
	 * This screen finishes whatever comes back. For request 1 with data, it first forwards that
	 * data as RESULT_OK to its own caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: 
			if (data != null) {
				setResult(RESULT_OK, data);				
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
	//获取不到学校学生id
	public void initUserInfoTemp() {
		mStuTempIdList.clear();
		if (getAllUserInfoList == null) {
			Toast.makeText(mContext, "暂无班级学生信息", Toast.LENGTH_LONG).show();
		}
		for (int i = 0; i < mAllStuIdList.size(); i++) {
			if (!mStuIdList.contains(mAllStuIdList.get(i))) {
				mStuTempIdList.add(mAllStuIdList.get(i));
			}
		}

	}
    /*
     * 返回键：有选中学生时弹出确认框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // Same rule as the header back button: when something is selected, the key is consumed
            // and the dialog asks first.
            if (mStuIdList.size()==0) {
                finish();
            }else {
                dialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Confirm finishes the activity; cancel is given no listener.
     */
    private void dialog() {
        new ConfirmDialog(this).setTitle("提示").setContent("确认退出点名吗？")
                .setConfirm_cancel("取消").setConfirm_ok("确认")
                .setCancelables(false).setCancelListener(
                        null).setOkListener(
                                new ConfirmDialog.ConfirmOkListener() {

                                    @Override
                                    public void onConfirmOkClick() {
                                        finish();
                                    }
                                }).show();
        
    }

	/**
	 * Toggles one tile by adding or removing its id, and sets the icon on the tapped view directly
	 * instead of redrawing the grid.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//获取选中学生条目id
		if (position < getAllUserInfoList.size()) {
			String getItemStuId=getAllUserInfoList.get(position).getId();
			ImageView stuSelectBtn=(ImageView)view.findViewById(R.id.student_attendance_table_adapter_select_btn);
			// Students on leave with status "0" cannot be toggled, so their preset selection stays
			// fixed.
			if (LevelS != null && !LevelS.isEmpty()) {
				for (int i = 0; i < LevelS.size(); i++) {
					if (LevelS.get(i).getSID().equals(getItemStuId)) {
						if (LevelS.get(i).getSTATUS().equals("0")) {
							return;
						}
					}
				}
			}
			// Users with a null or empty id are ignored.
			if (mStuIdList != null && getItemStuId != null && !"".equals(getItemStuId)) {
				if (mStuIdList.contains(getItemStuId)) {
					mStuIdList.remove(getItemStuId);
					stuSelectBtn.setBackgroundResource(R.drawable.icon_public_unselect_normal);
				}else {
					mStuIdList.add(getItemStuId);	
					stuSelectBtn.setBackgroundResource(R.drawable.icon_public_select_normal);
				}
			}
		}
	}
	
	//本地获取当前班级所有人的信息，主要存放id
	public void getUserInfoList(String mClassId) {
		if (mClassId != null && !"".equals(mClassId)) {
			List<UserInfo> list = DbUtil.getDatabase(mContext, "")
					.getUserInfos(UserInfo.ROLE_PARENT, mClassId);
			if (list == null || list.size() == 0) {
				Toast.makeText(mContext, "暂无班级学生信息", Toast.LENGTH_LONG).show();
			} else {
				try {
						for (int i = 0; i < list.size(); i++) {
							mAllStuIdList.add(list.get(i).getId());
						}
				} catch (Exception e) {
				}
				getAllUserInfoList.addAll(list);
			}
		}
	}

	//销毁图片加载
	@Override
	protected void onDestroy() {
		// Clears the loader's cache and drops the reference before the activity is destroyed.
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader = null;
		}
		super.onDestroy();
	}
}
