/*
 * Lets a teacher view and edit the score bands of each subject for the current class. onCreate
 * binds the views, then requests the subject list through ScoreHelper on a worker thread. The
 * reply is handed to SetHandler on the main thread, which builds the subject tabs and shows the
 * first subject's bands. Bands are read from the per-user database, or from the ConstData.AlsSet
 * defaults when none are stored. Edit enables the rows, the add icon appends blank rows up to six,
 * and Save checks every row, replaces the subject's stored bands and makes the rows read-only
 * again.
 */
package com.bratanor.edusun.main.grade;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.ConstData;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.model.GradeSet;
import com.bratanor.edusun.model.ScoreSubject;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 教师成绩统计分析中成绩段设置界面
 */
public class ScoreAnalysisTSetActivity extends BaseActivity implements View.OnClickListener{

	private Button backBtn = null;// 返回按钮
	private Button editBtn = null;// 编辑按钮
	private Button saveBtn = null;// 保存按钮

	/**
	 * Created in getTitleInfo and used here only for the subject request.
	 */
	private ScoreHelper scoreHelper = null;

	/**
	 * Filled on the worker thread in getTitleInfo's callback and read on the main thread in
	 * SetHandler; stays null if the request failed or its reply could not be parsed.
	 */
	private List<ScoreSubject> subjectList = null;
	/**
	 * Bands loaded for the shown subject; only read while showListData builds the rows.
	 */
	private List<GradeSet> gradeList = null;

	/**
	 * Created in initData on the main thread, so its messages are handled there.
	 */
	private SetHandler handler = null;

	private Context mainContext = null;
	private LayoutInflater inflater = null;

	/**
	 * Each tab's root view, keyed by subject name; a repeated name replaces the earlier map entry
	 * while both tabs stay in subjectLay.
	 */
	private Map<String, View> subjectMap = null;// 指定键 指定科目title
	/**
	 * Keyed by the grade text of each row. New rows all use the key "-1", so only the last of them
	 * stays in the map. setEditInput walks the rows in gradeLay rather than this map.
	 */
	private Map<String, View> gradeMap = null;// 指定键 指定成绩段

	private LinearLayout subjectLay = null;
	private LinearLayout gradeLay = null;// 成绩段布局
	private LinearLayout addLay = null;// 添加成绩段布局

	private ImageView addImg = null;// 添加按钮

	/**
	 * Subject whose bands are on screen and whose stored bands Save replaces; set to the first
	 * subject when the list arrives and again on each tab click.
	 */
	private String crtSubject = "";

	private ScrollView scrollView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_als_t_set);
		// initView must run first, because the later tab and row building uses the layouts it
		// finds.
		initView();
		initData();
	}

	public void initView(){
		backBtn = (Button)findViewById(R.id.sco_als_t_set_back);
		editBtn = (Button)findViewById(R.id.sco_als_t_set_edit);
		saveBtn = (Button)findViewById(R.id.sco_als_t_set_save);
		subjectLay = (LinearLayout)findViewById(R.id.sco_als_t_set_subject_lay);
		gradeLay = (LinearLayout)findViewById(R.id.sco_als_t_set_grade_lay);
		addLay = (LinearLayout)findViewById(R.id.sco_als_t_set_add_lay);
		addImg = (ImageView)findViewById(R.id.sco_als_t_set_add);
		scrollView = (ScrollView)findViewById(R.id.sco_als_t_set_scroll);

		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		addImg.setOnClickListener(this);
	}

	public void initData(){
		// The handler has to exist before getTitleInfo starts the request, since the callback
		// posts to it.
		handler = new SetHandler();
		mainContext = this;

		inflater = LayoutInflater.from(this);
		subjectMap = new HashMap<String, View>();
		gradeMap = new HashMap<String, View>();
		getTitleInfo();// 获取科目数据
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.notice_list_class_item:// 点击科目时
				// Recolours every tab: the one whose key matches the clicked item's tag turns
				// green, and the rest go back to the default colour with a clear underline.
				Set<String> set = subjectMap.keySet();
				String name = (String)v.getTag();
				for(String s : set){
					LinearLayout layout = (LinearLayout)subjectMap.get(s);
					TextView tv = (TextView)layout.findViewById(R.id.notice_list_class_item_name);
					View view = layout.findViewById(R.id.notice_list_class_item_line);
					if(s.equals(name)){
						tv.setTextColor(getResources().getColor(R.color.green));
						view.setBackgroundResource(R.color.green);
					}else{
						tv.setTextColor(getResources().getColor(R.color.low_black_3d));
						view.setBackgroundResource(R.color.transparent);
					}
				}

				// Set before showListData so that any default rows it creates carry this subject.
				crtSubject = name;
				showListData(name);// 显示成绩段数据
				break;
			case R.id.sco_als_t_set_back:// 返回按钮
				finish();
				break;
			case R.id.sco_als_t_set_save:// 保存按钮
				setSave();
				break;
			case R.id.sco_als_t_set_edit:// 编辑按钮
				setEditInput();
				break;
			case R.id.sco_als_t_set_add:// 添加按钮
				if(gradeLay != null){
					// At most six rows: with six present the tap only shows a toast, with five a
					// sixth row is added.
					if(gradeLay.getChildCount() >= 6){
						Toast.makeText(this,getString(R.string.grade_set_reach_the_max),
								Toast.LENGTH_SHORT).show();
						return;
					}
					GradeSet gradeSet = new GradeSet();
					// The grade "-1" marks a blank, editable row for addItem; the row's grade
					// field is left for the user to fill.
					gradeSet.setGrade("-1");
					addItem(gradeLay,gradeSet);

					// Posted so the scroll runs after this click is handled, once the new row is
					// part of the layout.
					scrollView.post(new Runnable(){
						@Override
						public void run(){
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Asks for the subjects of the class held in StaticData. The callback runs on a ScoreHelper
	 * pool thread, so it only stores the list and messages the handler. Message 1 is sent even
	 * when the reply has an error, and the handler then finds no list.
	 */
	public void getTitleInfo(){
		scoreHelper = new ScoreHelper();

		String classId = StaticData.getInstance().getClassid();
		scoreHelper.getScoreSubject(classId,new RequestListener<ResponseBean>(){
			@Override
			public void onStart(){}

			@Override
			public void onComplete(ResponseBean bean){
				if(bean != null && bean.errorMsg.equals("")){
					try{
						subjectList = bean.resolveToList(ScoreSubject.class);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Adds one tab per subject in list order. The first is drawn selected, matching the subject
	 * SetHandler shows first. Clicks on each tab's item layout go to onClick.
	 */
	public void showTitle(List<ScoreSubject> list){
		for(int i = 0 ; i < list.size() ; i++){
			View view = inflater.inflate(R.layout.notice_list_class_item,null);
			TextView tv = (TextView)view.findViewById(R.id.notice_list_class_item_name);
			View v = view.findViewById(R.id.notice_list_class_item_line);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.notice_list_class_item);
			String name = list.get(i).getSNAME();
			view.setTag(name);
			subjectMap.put(name,view);
			tv.setText(name);
			if(i == 0){
				tv.setTextColor(getResources().getColor(R.color.green));
				v.setBackgroundResource(R.color.green);
			}
			layout.setOnClickListener(this);
			subjectLay.addView(view);
		}
	}

	public void showListData(String name){
		// Resets to read-only: hides Add and Save, shows Edit, and drops all current rows, unsaved
		// edits included, before rebuilding them.
		addLay.setVisibility(View.GONE);// 设置添加成绩段隐藏
		saveBtn.setVisibility(View.GONE);
		editBtn.setVisibility(View.VISIBLE);
		gradeList = null;

		gradeMap.clear();
		gradeLay.removeAllViews();

		gradeList = DbUtil.getDatabase(this,StaticData.getInstance().getUserID()).getScoreGradeSet(name);

		if(gradeList != null && gradeList.size() > 0){
			for(int i = 0 ; i < gradeList.size() ; i++){
				addItem(gradeLay,gradeList.get(i));
			}
		}else{
			// With no stored bands, rows are built from the default arrays, indexed in step, so
			// maxs and mins need at least as many entries as grades. These defaults are only
			// stored once Save is pressed.
			for(int i = 0 ; i < ConstData.AlsSet.grades.length ; i++){
				GradeSet gset = new GradeSet();
				gset.setGrade(ConstData.AlsSet.grades[i]);
				gset.setMax(ConstData.AlsSet.maxs[i]);
				gset.setMin(ConstData.AlsSet.mins[i]);
				gset.setSid(crtSubject);

				addItem(gradeLay,gset);
			}
		}
	}

	/**
	 * Inflates one band row into layout and records it in gradeMap; a null gradeSet adds nothing.
	 */
	public void addItem(final LinearLayout layout,GradeSet gradeSet){
		if(gradeSet != null){
			final View view = inflater.inflate(R.layout.sco_als_t_set_lst_item,null);
			EditText gradeEt = (EditText)view.findViewById(R.id.sco_als_t_set_grade);
			EditText minEt = (EditText)view.findViewById(R.id.sco_als_t_set_min);
			EditText maxEt = (EditText)view.findViewById(R.id.sco_als_t_set_max);
			gradeEt.setMaxLines(2);
			minEt.setSingleLine();
			maxEt.setSingleLine();
			// Min and max accept digits only, with no sign or decimal point, and at most three
			// characters.
			minEt.setKeyListener(new DigitsKeyListener(false,false));
			minEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
			maxEt.setKeyListener(new DigitsKeyListener(false,false));
			maxEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

			ImageView delImg = (ImageView)view.findViewById(R.id.sco_als_t_set_del);

			// New rows start editable, with a delete icon that removes the row from gradeLay only;
			// its gradeMap entry remains.
			if(gradeSet.getGrade().equals("-1")){
				gradeEt.setEnabled(true);
				minEt.setEnabled(true);
				maxEt.setEnabled(true);
				delImg.setVisibility(View.VISIBLE);
				delImg.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						gradeLay.removeView(view);
					}
				});
			}else{
				// Stored or default rows are filled in and stay disabled until Edit is pressed.
				gradeEt.setText(gradeSet.getGrade());
				gradeEt.setEnabled(false);
				minEt.setEnabled(false);
				minEt.setText(String.valueOf(gradeSet.getMin()));
				maxEt.setEnabled(false);
				maxEt.setText(String.valueOf(gradeSet.getMax()));
			}
			layout.addView(view);
			gradeMap.put(gradeSet.getGrade(),view);
		}
	}

	/**
	 * Switches to edit mode for every row in gradeLay and wires its delete icon.
	 */
	public void setEditInput(){// 编辑
		editBtn.setVisibility(View.GONE);
		saveBtn.setVisibility(View.VISIBLE);

		addLay.setVisibility(View.VISIBLE);// 添加成绩段显示
		for(int i = 0 ; i < gradeLay.getChildCount() ; i++){
			final View view = gradeLay.getChildAt(i);
			EditText gradeEt = (EditText)view.findViewById(R.id.sco_als_t_set_grade);
			EditText minEt = (EditText)view.findViewById(R.id.sco_als_t_set_min);
			EditText maxEt = (EditText)view.findViewById(R.id.sco_als_t_set_max);
			ImageView delImg = (ImageView)view.findViewById(R.id.sco_als_t_set_del);
			gradeEt.setEnabled(true);
			minEt.setEnabled(true);
			maxEt.setEnabled(true);

			// Focus is turned back on here because setSave turned it off; enabling the fields
			// alone would not let them take focus.
			gradeEt.setFocusable(true);
			gradeEt.setFocusableInTouchMode(true);
			minEt.setFocusable(true);
			minEt.setFocusableInTouchMode(true);
			maxEt.setFocusable(true);
			maxEt.setFocusableInTouchMode(true);
			delImg.setVisibility(View.VISIBLE);
			// Deleting a row only changes the screen; stored bands change when Save runs.
			delImg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					gradeLay.removeView(view);
				}
			});
		}
	}

	public void setSave(){// 保存成绩段内容
		// The count is taken once, and both loops rely on no row being added or removed in
		// between.
		int count = gradeLay.getChildCount();

		// Every row is checked for an empty field first. An empty field returns before anything
		// is deleted, and the screen stays in edit mode. Existing rows are then deleted before
		// any are re-added.
		for(int i = 0 ; i < count ; i++){
			View view = gradeLay.getChildAt(i);
			String gradeStr = ((EditText)view.findViewById(R.id.sco_als_t_set_grade)).getText().toString().trim();
			String minStr = ((EditText)view.findViewById(R.id.sco_als_t_set_min)).getText().toString().trim();
			String maxStr = ((EditText)view.findViewById(R.id.sco_als_t_set_max)).getText().toString().trim();
			if(gradeStr.equals("")){
				Toast.makeText(this,getString(R.string.grade_should_not_empty),Toast.LENGTH_SHORT).show();
				return;
			}
			if(minStr.equals("")){
				Toast.makeText(this,getString(R.string.min_value_should_not_empty),Toast.LENGTH_SHORT).show();
				return;
			}
			if(maxStr.equals("")){
				Toast.makeText(this,getString(R.string.max_value_should_not_empty),Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Removes all stored bands of crtSubject; the loop below then writes the rows on screen,
		// in order, as the subject's full set.
		DbUtil.getDatabase(this,StaticData.getInstance().getUserID()).deleteScoreSet(crtSubject);

		for(int i = 0 ; i < count ; i++){
			GradeSet gradeSet = new GradeSet();
			gradeSet.setSid(crtSubject);
			View view = gradeLay.getChildAt(i);
			EditText gradeEt = (EditText)view.findViewById(R.id.sco_als_t_set_grade);
			EditText minEt = (EditText)view.findViewById(R.id.sco_als_t_set_min);
			EditText maxEt = (EditText)view.findViewById(R.id.sco_als_t_set_max);
			ImageView delImg = (ImageView)view.findViewById(R.id.sco_als_t_set_del);
			// The digits-only, three-character inputs keep values in 0 to 999, so "100" parses to
			// 100. If parsing throws, the trace is printed and the row is still stored with the
			// fields set before the failure.
			try{
				gradeSet.setGrade(gradeEt.getText().toString().trim());
				gradeSet.setMin(Integer.parseInt(minEt.getText().toString().trim()));
				gradeSet.setMax(Integer.parseInt(maxEt.getText().toString().trim()));
			}catch(Exception e){
				e.printStackTrace();
			}
			// Each row goes back to read-only as it is written.
			gradeEt.setEnabled(false);
			minEt.setEnabled(false);
			maxEt.setEnabled(false);

			gradeEt.setFocusableInTouchMode(false);
			minEt.setFocusableInTouchMode(false);
			maxEt.setFocusableInTouchMode(false);
			gradeEt.setFocusable(false);
			minEt.setFocusable(false);
			maxEt.setFocusable(false);
			delImg.setVisibility(View.GONE);

			DbUtil.getDatabase(this,StaticData.getInstance().getUserID()).addScoreGrade(gradeSet);
		}

		saveBtn.setVisibility(View.GONE);
		addLay.setVisibility(View.GONE);
		editBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the main thread. Message 1 arrives once the subject request ends: with subjects it
	 * builds the tabs and shows the first subject's bands, otherwise it shows a no-data toast.
	 */
	public class SetHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					if(subjectList != null && subjectList.size() > 0){
						showTitle(subjectList);
						crtSubject = subjectList.get(0).getSNAME();
						showListData(crtSubject);
					}else{
						Toast.makeText(mainContext,getString(R.string.no_data),Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	}
}
