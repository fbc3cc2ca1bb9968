/*
 * Lets the user pick students class by class from an expandable list whose groups are classes read
 * from the local database and whose children are each class's students, then returns the picks to
 * the caller. The selection is kept twice: static maps hold the last confirmed choice across
 * instances, and per-instance temp copies are edited while the screen is open. onCreate copies
 * static to temp, and only the finish button copies temp back, so the return button discards any
 * edits. Each check or uncheck updates the temp maps and posts a message to the handler, which
 * adds or removes a small avatar in the horizontal strip or refreshes the list. Group positions
 * are used as keys into the per-class id and name maps, so they must follow the order classStudent
 * builds.
 */
package com.bratanor.edusun.publicmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.CommonUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.ClassInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 按班级选择学生
 * 
 */
public class SelectStudentActivity extends BaseActivity implements
		OnClickListener {
	private ExpandableListView list;// 班级以及对应的学生列表
	private SelectStudentExListAdapter adapter;// 适配器
	private HorizontalScrollView scrollView;
	private ImageView img_add;
	private LinearLayout layout;
	private ImageLoader imageLoader;

	private List<String> ClassId = null;// 班级Id
	private List<String> ClassName = null;// 班级名
	private List<ArrayList<ChInfo>> allStudent = null;// 学生数据源
	/**
	 * Group whose class box was just unchecked; while it matches, getChildView forces that group's
	 * children off, and any single-student check resets it to -1.
	 */
	private int position = -1;// 记录取消全选的班级下标
	/**
	 * Comma-joined ids built by selectStudent; starts empty so the first id goes in without a
	 * leading comma.
	 */
	private String selectStudentId = "";// 已选择的学生ID
	private ArrayList<String> selectStudentName = new ArrayList<String>();// 已选择的学生名
	private ArrayList<String> selectClassId = new ArrayList<String>();// 已选择的班级id
	private ArrayList<String> selectClassName = new ArrayList<String>();// 已选择班级名
	// 点击确定按钮传递数据
	private Map<String, Boolean> tempMapChild = null;// 学生复选
	/**
	 * Class id to class-box flag, edited while the screen is open.
	 */
	private Map<String, Boolean> tempMapGroup = null;// 班级复选

	/**
	 * Group position to ids checked one by one; emptied when that class box is toggled.
	 */
	private Map<Integer, ArrayList<String>> tempselectID = null;// 学生Id
	private Map<Integer, ArrayList<String>> tempselectName = null;// 学生名
	/**
	 * Keys are every selected student id and values their avatar url; this drives both the avatar
	 * strip and the returned id string.
	 */
	private Map<String, String> tempselectallId = null;// 学生头像
	/**
	 * Avatar view currently in the strip for each student id, so the same student never gets a
	 * second avatar.
	 */
	private Map<String, View> map;

	/**
	 * Static, so the last confirmed selection outlives this activity and is restored when it opens
	 * again; only the finish button writes these.
	 */
	public static Map<String, Boolean> mapChild = null;// 学生复选
	public static Map<String, Boolean> mapGroup = null;// 班级复选
	public static Map<Integer, ArrayList<String>> selectID = null;// 学生Id
	public static Map<Integer, ArrayList<String>> selectName = null;// 学生名
	public static Map<String, String> selectallId = null;// 学生头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_student);
		map = new HashMap<String, View>();

		// The static maps are created once per process, while the temp maps are instance fields
		// and so are always created here.
		if (selectID == null) {
			selectID = new HashMap<Integer, ArrayList<String>>();
		}
		if (selectName == null) {
			selectName = new HashMap<Integer, ArrayList<String>>();
		}
		if (selectallId == null) {
			selectallId = new HashMap<String, String>();
		}
		if (tempselectID == null) {
			tempselectID = new HashMap<Integer, ArrayList<String>>();
		}
		if (tempselectName == null) {
			tempselectName = new HashMap<Integer, ArrayList<String>>();
		}
		if (tempselectallId == null) {
			tempselectallId = new HashMap<String, String>();
		}

		initImageLoader();
		// Copied before the UI is built so the list and the avatar strip start from the last
		// confirmed selection.
		selectToTemp();
		initUI();
		// Must run before setList, because the adapter constructor and keyString read ClassId,
		// ClassName and allStudent.
		classStudent();
		setList();
		// Runs last: it needs tempselectallId filled, and the messages it posts are handled after
		// onCreate returns, when the layout exists.
		setOverImage();
	}

	private void initImageLoader() {
		imageLoader = new ImageLoader(SelectStudentActivity.this,6);
	}

	private void initUI() {
		findViewById(R.id.select_student_btn_return).setOnClickListener(this);
		findViewById(R.id.select_student_btn_finish).setOnClickListener(this);
		list = (ExpandableListView) findViewById(R.id.select_student_listview);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		img_add = (ImageView) findViewById(R.id.add_img);
		layout = (LinearLayout) findViewById(R.id.linearLayout);
	}

	private void setList() {
		// 设置适配器
		adapter = new SelectStudentExListAdapter(SelectStudentActivity.this,
				ClassName, allStudent);
		list.setAdapter(adapter);
		// The group rows draw their own arrow image in getGroupView.
		list.setGroupIndicator(null); // 去除自带箭头

		// keyString also appends the names of the already checked classes to selectClassName, so
		// the id and name lists start in step.
		selectClassId = keyString(tempMapGroup, true);
	}

	private void scrollToEnd() {
		// Posted so the width is read after the new avatar has been added; the sleep delays the
		// read by a further 10 ms on the UI thread.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(10);
					// Overflow distance: a strip 500 px wide inside a 320 px scroll view gives
					// 180, the offset that shows the last avatar; a narrower strip gives a
					// negative value, which is clamped to 0.
					int per = layout.getMeasuredWidth() - scrollView.getWidth();
					if(per < 0)
					{
						per = 0;
					}
					scrollView.smoothScrollTo(per, 0);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});		
	}

	public void classStudent() {
		// Loads only when the lists are null, which is the case for each new instance.
		if(ClassName == null || allStudent == null)
		{
			// 班级数据源
			ClassName = new ArrayList<String>();
			ClassId = new ArrayList<String>();
			// 学生数据源,一个班级对应多个学生
			allStudent = new ArrayList<ArrayList<ChInfo>>();
			List<ClassInfo> list_classInfo = DbUtil.getDatabase(SelectStudentActivity.this,StaticData.getInstance().getUserID()).getClassInfoList();

			for (int i = 0; i < list_classInfo.size(); i++) {
				ClassId.add(list_classInfo.get(i).getId());
				ComparatorClass comparator = new ComparatorClass();
				// Sorting after each add leaves ClassId in ComparatorClass order by the end of the
				// loop.
				Collections.sort(ClassId,comparator);
			}

			// 班级数据源
			for (int i = 0; i < ClassId.size(); i++) {
				// 一个班级对应多个学生，给每个班级添加一个对应的班级名称
				ClassInfo cls = new ClassInfo();
				cls = DbUtil.getDatabase(SelectStudentActivity.this,StaticData.getInstance().getUserID()).getClassInfo(ClassId.get(i));
				if (cls != null) {
					ArrayList<ChInfo> classchinfolist = new ArrayList<ChInfo>();
					List<ChInfo> info = DbUtil.getDatabase(SelectStudentActivity.this,StaticData.getInstance().getUserID()).getChInfosByClassId(ClassId.get(i));
					if (info != null && info.size() >= 1) {
						ClassName.add(cls.getName());

						classchinfolist = (ArrayList<ChInfo>) info;
						allStudent.add(classchinfolist);

						// Keys are group positions. An existing non-empty list for i is kept so a
						// restored selection survives, while a missing or empty one is replaced
						// with a fresh list.
						if (selectID.get(i) == null || selectID.isEmpty()|| selectID.get(i).size() <= 0) {
							selectID.put(i, new ArrayList<String>());
						}
						if (selectName.get(i) == null || selectName.isEmpty()|| selectName.get(i).size() <= 0) {
							selectName.put(i, new ArrayList<String>());
						}
						if (tempselectID.get(i) == null|| tempselectID.isEmpty() || tempselectID.get(i).size() <= 0) {
							tempselectID.put(i, new ArrayList<String>());
						}
						if (tempselectName.get(i) == null|| tempselectName.isEmpty() || tempselectName.get(i).size() <= 0) {
							tempselectName.put(i, new ArrayList<String>());
						}
					}else{
						// A class with no students is dropped from ClassId and i is stepped back,
						// so the id that shifts into slot i is not skipped.
						ClassId.remove(i);
						i--;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_student_btn_return:
			finish();
			break;
		case R.id.select_student_btn_finish:
			// Commit order: the temp selections become the static ones before the result is built,
			// so reopening shows this choice.
			tempToSelect();
			tempToMap();
			selectStudent();
			Intent intent = new Intent();
			intent.putStringArrayListExtra("clname", selectClassName);
			intent.putStringArrayListExtra("clid", selectClassId);
			intent.putStringArrayListExtra("stname", selectStudentName);
			// Unlike the other extras, the ids go back as one comma-joined string rather than a
			// list.
			intent.putExtra("stid", selectStudentId);
			this.setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	/**
	 * Copies each list element by element, so editing the temp lists leaves the confirmed
	 * selection untouched until finish.
	 */
	private void selectToTemp()
	{
		tempselectID.clear();
		tempselectName.clear();
		tempselectallId.clear();
  	    for(Entry<Integer, ArrayList<String>> entry : selectID.entrySet())
  	    {
  	    	ArrayList<String> temp = new ArrayList<String>();
  	    	for(String tmp : entry.getValue())
  	    	{
  	    		temp.add(tmp);
  	    	}
  	    	tempselectID.put(entry.getKey(), temp);
  	    }
  	    for(Entry<Integer, ArrayList<String>> entry : selectName.entrySet())
  	    {
  	    	ArrayList<String> temp = new ArrayList<String>();
  	    	for(String tmp : entry.getValue())
  	    	{
  	    		temp.add(tmp);
  	    	}
  	    	tempselectName.put(entry.getKey(), temp);
  	    }
  	    for(Entry<String, String> entry : selectallId.entrySet())
  	    {
  	    	tempselectallId.put(entry.getKey(), entry.getValue());
  	    }
	}
	
	/**
	 * Reverse of selectToTemp; it builds new lists, so the static maps do not share list objects
	 * with this instance.
	 */
	private void tempToSelect()
	{
		selectID.clear();
		selectName.clear();
		selectallId.clear();
  	    for(Entry<Integer, ArrayList<String>> entry : tempselectID.entrySet())
  	    {
  	    	ArrayList<String> temp = new ArrayList<String>();
  	    	for(String tmp : entry.getValue())
  	    	{
  	    		temp.add(tmp);
  	    	}
  	    	selectID.put(entry.getKey(), temp);
  	    }
  	    for(Entry<Integer, ArrayList<String>> entry : tempselectName.entrySet())
  	    {
  	    	ArrayList<String> temp = new ArrayList<String>();
  	    	for(String tmp : entry.getValue())
  	    	{
  	    		temp.add(tmp);
  	    	}
  	    	selectName.put(entry.getKey(), temp);
  	    }
  	    for(Entry<String, String> entry : tempselectallId.entrySet())
  	    {
  	    	selectallId.put(entry.getKey(), entry.getValue());
  	    }
	}
	
	/**
	 * Called from the adapter constructor after the defaults are set. When a static map exists it
	 * replaces those defaults, and the constructor then adds keys for any new students or classes.
	 */
	private void mapToTemp()
	{
		if(mapChild != null)
		{
			if(tempMapChild == null)
			{
				tempMapChild = new HashMap<String, Boolean>();
			}
			tempMapChild.clear();
			for(Entry<String, Boolean> entry : mapChild.entrySet())
			{
				tempMapChild.put(entry.getKey(), entry.getValue());
			}
		}
		if(mapGroup != null)
		{
			if(tempMapGroup == null)
			{
				tempMapGroup = new HashMap<String, Boolean>();
			}
			tempMapGroup.clear();
			for(Entry<String, Boolean> entry : mapGroup.entrySet())
			{
				tempMapGroup.put(entry.getKey(), entry.getValue());
			}
		}
	}
	
	private void tempToMap()
	{
		// A null temp map leaves its static counterpart as it was.
		if(tempMapChild != null)
		{
			if(mapChild == null)
			{
				mapChild = new HashMap<String, Boolean>();
			}
			mapChild.clear();
			for(Entry<String, Boolean> entry : tempMapChild.entrySet())
			{
				mapChild.put(entry.getKey(), entry.getValue());
			}
		}
		if(tempMapGroup != null)
		{
			if(mapGroup == null)
			{
				mapGroup = new HashMap<String, Boolean>();
			}
			mapGroup.clear();
			for(Entry<String, Boolean> entry : tempMapGroup.entrySet())
			{
				mapGroup.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Id order follows HashMap iteration: keys a then b give "a,b". Both fields are only appended
	 * to, and this runs once, right before the activity finishes.
	 */
	private void selectStudent() {
		// 传递已选学生Id以逗号隔开
		for (Entry<String, String> entry : tempselectallId.entrySet()) {
			if ("".equals(selectStudentId)) {
				selectStudentId = entry.getKey();
			} else {
				selectStudentId += "," + entry.getKey();
			}
		}
		// 传递已选学生名
		Iterator<Entry<Integer, ArrayList<String>>> itName = tempselectName.entrySet().iterator();
		while (itName.hasNext()) {
			Entry<Integer, ArrayList<String>> entry = itName.next();
			// An empty ArrayList prints as "[]", so groups with no individually chosen names are
			// skipped; students chosen through a class box are not in these lists.
			if (!"[]".equals(entry.getValue().toString())) {
				selectStudentName.addAll(entry.getValue());
			}
		}
	}

	/**
	 * Returns the keys whose value equals o and that also appear in ClassId, and as a side effect
	 * appends each matching class name to selectClassName.
	 */
	private ArrayList<String> keyString(Map<String, Boolean> map, Boolean o) {
		ArrayList<String> Id = new ArrayList<String>();
		String keyString = null;
		for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
			keyString = it.next();
			if (map.get(keyString).equals(o)) {
				for (int i = 0; i < ClassId.size(); i++) {
					if (keyString.equals(ClassId.get(i))) {
						selectClassName.add(ClassName.get(i));
						Id.add(keyString);
					}
				}
			}

		}
		return Id;
	}
	
	/**
	 * Removes a student id from every group's id list along with the name at the same index, then
	 * drops its avatar entry. It expects a list for each group index, as classStudent creates.
	 */
	private void cleardata(String id)
	{
		for(int i=0; i<ClassId.size(); i++){
			ArrayList<String> list_id = tempselectID.get(i);
			ArrayList<String> list_nm = tempselectName.get(i);			
			for(int j=0; j<list_id.size(); j++)
			{	
				if(id.equals(list_id.get(j))){
					list_id.remove(id);
					// Names are removed by the index of the matching id because ids and names are
					// appended in pairs.
					list_nm.remove(list_nm.get(j));
				}
			}
			tempselectID.put(i, list_id);
			tempselectName.put(i, list_nm);
		}
		tempselectallId.remove(id);
	}

	private void setImage(final Message msg) {
		// msg.obj carries the student id and the message data carries the url; nothing happens if
		// that id already has an avatar in the strip.
		if (map.get((String) msg.obj) == null) {
			RoundedImageView imageView = new RoundedImageView(SelectStudentActivity.this);
			imageView.setCornerRadius(CommonUtil.dip2px(SelectStudentActivity.this, 48));
			// Size and margins are raw pixels, while the corner radius goes through dip2px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60,60);
			params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(params);

			imageView.setImageResource(R.drawable.icon_head_small);
			String small_url = msg.getData().getString("url");
			Log.i("SelectStudentActivity", "small_url:" + small_url);
			if (small_url == null || "".equals(small_url)) {
				imageView.setImageResource(R.drawable.icon_head_small);
			} else {
				Log.i("Se lectStudentActivity", "下载头像");
				imageLoader.DisplayImage(small_url, imageView);
			}
			final String id = (String) msg.obj;
			// Tapping an avatar unselects that student: message 1 removes the avatar, the
			// student's flag is cleared and the list refreshed, and cleardata drops the id from
			// the temp lists.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < ClassId.size(); i++) {
						List<String> ids = tempselectID.get(i);
						for (int j = 0; j < ids.size(); j++) {
							// 学生
							if (id.equals(ids.get(j))) {
								Message msg_image = handler.obtainMessage();
								msg_image.obj = id;
								msg_image.what = 1;
								msg_image.sendToTarget();
								tempMapChild.put(id, false);
								adapter.notifyDataSetChanged();
								cleardata(id);
							}
						}
					}
				}
			});
			
			layout.addView(imageView);
			// Moving img_add to the end of the children keeps the add icon after every avatar.
			layout.bringChildToFront(img_add);
			map.put((String) msg.obj, imageView);
			scrollToEnd();
		}
	}

	/**
	 * Rebuilds the strip for a restored selection by posting one message 2 for each selected id.
	 */
	private void setOverImage() {
		for (Iterator<String> it = tempselectallId.keySet().iterator(); it.hasNext();) {
			String keyString = it.next();
			String value = tempselectallId.get(keyString);
			Message msg = handler.obtainMessage();
			msg.obj = keyString;
			msg.what = 2;
			Bundle data = new Bundle();
			data.putString("url", tempselectallId.get(keyString));
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	/**
	 * Runs on the main thread. Message 0 refreshes the list, 1 removes the avatar for the id in
	 * msg.obj, and 2 adds one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				layout.removeView(map.get(msg.obj));
				map.remove(msg.obj);
				break;
			case 2:
				setImage(msg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Groups are class names and children are each class's students, indexed in step with the
	 * groups. Views are inflated fresh on every call, and check states come from tempMapChild and
	 * tempMapGroup.
	 */
	public class SelectStudentExListAdapter extends BaseExpandableListAdapter {

		private List<String> mGroup_name;
		private List<ArrayList<ChInfo>> mChild_name;
		private LayoutInflater inflater;
		private Context mContext;

		public SelectStudentExListAdapter(Context context,
				List<String> group_name, List<ArrayList<ChInfo>> child_name) {
			// The constructor first defaults every student and class to unchecked, then overlays
			// the last confirmed state.
			mContext = context;
			mGroup_name = group_name;
			mChild_name = child_name;

			// 初始化学生和班次选择
			if (tempMapChild == null) {
				tempMapChild = new HashMap<String, Boolean>();
				setCheckBox(false);
			}
			if (tempMapGroup == null) {
				tempMapGroup = new HashMap<String, Boolean>();
				for (int i = 0; i < ClassId.size(); i++) {
					tempMapGroup.put(ClassId.get(i), false);
				}
			}
			mapToTemp();
			// Students or classes missing from the restored maps get false, so every get() in the
			// view methods has a value to unbox.
			for (int i = 0; i < mChild_name.size(); i++) {
				for (ChInfo info : mChild_name.get(i)) {
					if (tempMapChild.get(info.getId()) == null) {
						tempMapChild.put(info.getId(), false);
					}
				}
			}
			for (int i = 0; i < ClassId.size(); i++) {
				if (tempMapGroup.get(ClassId.get(i)) == null) {
					tempMapGroup.put(ClassId.get(i), false);
				}
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mChild_name.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.select_student_child, null);
			TextView nick_name = (TextView) convertView.findViewById(R.id.select_student_child_nick);
			final RoundedImageView child_image = (RoundedImageView) convertView.findViewById(R.id.select_student_child_image);
			final CheckBox selectStudent = (CheckBox) convertView.findViewById(R.id.select_student_child_select);

			ChInfo info = new ChInfo();
			info = (ChInfo) getChild(groupPosition, childPosition);
			nick_name.setText(info.getRealName());

			child_image.setImageResource(R.drawable.icon_head_small);
			if (info.getHeadUrl() == null || info.getHeadUrl().equals("")) {
				child_image.setImageResource(R.drawable.icon_head_small);
			} else {
				imageLoader.DisplayImage(info.getHeadUrl(), child_image);
			}
			
			// 根据班级选择状态设置学生复选框
			if (tempMapGroup.get(ClassId.get(groupPosition))) {
				// A checked class forces every child on and records it, so its students count as
				// selected once the list rebinds.
				selectStudent.setChecked(true);
				tempMapChild.put(info.getId(), selectStudent.isChecked());
			} else if (position == groupPosition) {
				// Right after this group's class box was unchecked, its children are forced off.
				selectStudent.setChecked(false);
				tempMapChild.put(info.getId(), selectStudent.isChecked());
			} else {
				// Otherwise the per-student flag decides.
				if (tempMapChild.get(info.getId())) {
					selectStudent.setChecked(true);
				} else {
					selectStudent.setChecked(false);
				}
			}

			// A CheckBox has already toggled itself when onClick runs, so isChecked is the new
			// state.
			selectStudent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChInfo info = new ChInfo();
					info = (ChInfo) getChild(groupPosition, childPosition);
					Message msg = handler.obtainMessage();
					msg.obj = info.getId();
					if (selectStudent.isChecked()) {
						if (tempselectID.containsKey(groupPosition)) {
							tempselectID.get(groupPosition).add(info.getId());
							tempselectName.get(groupPosition).add(info.getRealName());
							tempselectallId.put(info.getId(), info.getHeadUrl());
						} else {
							tempselectID.get(groupPosition).add(info.getId());
							tempselectName.get(groupPosition).add(info.getRealName());
							tempselectallId.put(info.getId(), info.getHeadUrl());
						}
						tempMapChild.put(info.getId(), selectStudent.isChecked());
						// Leaves the forced-off mode, so later rebinds of this group follow the
						// per-student flags.
						position = -1;

						msg.what = 2;
						Bundle data = new Bundle();
						data.putString("url", info.getHeadUrl());
						msg.setData(data);
					} else {
						// While the class box is checked, a single student can't be unchecked: the
						// box is set back on.
						if (tempMapGroup.get(ClassId.get(groupPosition))) {
							selectStudent.setChecked(true);
							tempMapChild.put(info.getId(),selectStudent.isChecked());
						} else {
							selectStudent.setChecked(false);
							tempMapChild.put(info.getId(),selectStudent.isChecked());
							if (tempselectID.containsKey(groupPosition)) {
								tempselectID.get(groupPosition).remove(info.getId());
								tempselectName.get(groupPosition).remove(info.getRealName());
								tempselectallId.remove(info.getId());
							} else {
								tempselectID.get(groupPosition).remove(info.getId());
								tempselectName.get(groupPosition).remove(info.getRealName());
								tempselectallId.remove(info.getId());
							}
						}
						// Message 1 asks the handler to remove the avatar for this id.
						msg.what = 1;
					}
					msg.sendToTarget();
				}
			});
			// Tapping the row does not toggle the box by itself, so it is flipped here and then
			// handled just like a box click.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectStudent.isChecked()) {
						selectStudent.setChecked(false);
					} else {
						selectStudent.setChecked(true);
					}
					ChInfo info = new ChInfo();
					info = (ChInfo) getChild(groupPosition, childPosition);
					Message msg = handler.obtainMessage();
					msg.obj = info.getId();
					if (selectStudent.isChecked()) {
						if (tempselectID.containsKey(groupPosition)) {
							tempselectID.get(groupPosition).add(info.getId());
							tempselectName.get(groupPosition).add(info.getRealName());
							tempselectallId.put(info.getId(), info.getHeadUrl());
						} else {
							tempselectID.get(groupPosition).add(info.getId());
							tempselectName.get(groupPosition).add(info.getRealName());
							tempselectallId.put(info.getId(), info.getHeadUrl());
						}
						tempMapChild.put(info.getId(), selectStudent.isChecked());
						position = -1;
						msg.what = 2;
						Bundle data = new Bundle();
						data.putString("url", info.getHeadUrl());
						msg.setData(data);
					} else {
						if (tempMapGroup.get(ClassId.get(groupPosition))) {
							selectStudent.setChecked(true);
							tempMapChild.put(info.getId(),
									selectStudent.isChecked());
						} else {
							selectStudent.setChecked(false);
							tempMapChild.put(info.getId(),selectStudent.isChecked());
							if (tempselectID.containsKey(groupPosition)) {
								tempselectID.get(groupPosition).remove(info.getId());
								tempselectName.get(groupPosition).remove(info.getRealName());
								tempselectallId.remove(info.getId());
							} else {
								tempselectID.get(groupPosition).remove(info.getId());
								tempselectName.get(groupPosition).remove(info.getRealName());
								tempselectallId.remove(info.getId());
							}
						}
						msg.what = 1;
					}
					msg.sendToTarget();
				}
			});
			// Final state comes from tempMapChild, which the branches above have already brought
			// into line.
			selectStudent.setChecked((tempMapChild.get(info.getId())));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mChild_name.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroup_name.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroup_name.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(mContext);
			convertView = inflater
					.inflate(R.layout.select_student_group, null);
			TextView tv = (TextView) convertView.findViewById(R.id.select_student_group_name);
			tv.setText(getGroup(groupPosition).toString());
			final ImageView image = (ImageView) convertView.findViewById(R.id.select_student_group_image);
			image.setImageResource(R.drawable.parentlist_row_arrow);
			final CheckBox selectClass = (CheckBox) convertView
					.findViewById(R.id.select_student_group_select);
			// Not focusable, so the box does not take focus from the group row and row taps still
			// expand or collapse the group.
			selectClass.setFocusable(false);
			selectClass.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expanded so the children are shown and, after the refresh posted below,
					// rebound with the new class state.
					list.expandGroup(groupPosition);
					List<ChInfo> list_ch = mChild_name.get(groupPosition);
					if (selectClass.isChecked()) {
						// Class-level pick: each student's avatar is added, but their ids stay out
						// of the per-group lists, which are cleared below.
						selectClassId.add(ClassId.get(groupPosition));
						selectClassName.add(mGroup_name.get(groupPosition));
						for (int i = 0; i < list_ch.size(); i++) {
							ChInfo info = new ChInfo();
							info = list_ch.get(i);
							if (info != null) {
								tempselectallId.put(info.getId(), info.getHeadUrl());
								Message msg = handler.obtainMessage();
								msg.obj = info.getId();
								msg.what = 2;
								Bundle data = new Bundle();
								data.putString("url", info.getHeadUrl());
								msg.setData(data);
								msg.sendToTarget();
							}
						}
					} else {
						selectClassId.remove(ClassId.get(groupPosition));
						selectClassName.remove(mGroup_name.get(groupPosition));
						position = -1;
						// Marks this group so getChildView turns its children off on the next
						// bind.
						position = groupPosition;
						for (int i = 0; i < list_ch.size(); i++) {
							ChInfo info = new ChInfo();
							info = list_ch.get(i);
							if (info != null) {
								tempselectallId.remove(info.getId());
								tempMapChild.put(info.getId(), false);
								Message msg = handler.obtainMessage();
								msg.obj = info.getId();
								msg.what = 1;
								msg.sendToTarget();
							}
						}
					}
					// In both cases the group's individual picks are dropped, since the class box
					// now decides for the whole class.
					if (tempselectID.containsKey(groupPosition)) {
						tempselectID.get(groupPosition).clear();
						tempselectName.get(groupPosition).clear();
					}
					tempMapGroup.put(ClassId.get(groupPosition),selectClass.isChecked());
					// Message 0 refreshes the list so the child boxes follow the new class state.
					handler.sendEmptyMessage(0);
				}
			});
			// image为箭头
			if (isExpanded) {
				image.setImageResource(R.drawable.row_arrow_exp);
			} else {
				image.setImageResource(R.drawable.row_arrow_nor);
			}

			// Set after the listener, from the stored class flag, because the view is freshly
			// inflated each time.
			selectClass.setChecked(tempMapGroup.get(ClassId.get(groupPosition)));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Sets every student's flag to bool; the constructor uses it to default all students to
		 * false.
		 */
		private void setCheckBox(boolean bool) {
			for (int i = 0; i < mChild_name.size(); i++) {
				ArrayList<ChInfo> infolist = new ArrayList<ChInfo>();
				infolist = mChild_name.get(i);
				for (int j = 0; j < infolist.size(); j++) {
					ChInfo info = new ChInfo();
					info = infolist.get(j);
					tempMapChild.put(info.getId(), bool);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		if( imageLoader  != null)
			imageLoader  = null ;
		super.onDestroy();
	}
	
	class ComparatorClass implements Comparator<String>{
		@Override
		 public int compare(String c1, String c2) {
			// Plain lexicographic order, compared character by character, so "10" sorts before
			// "9".
			return c1.compareTo(c2); // 比较两个String类型对象。
		}
		
	}

}
