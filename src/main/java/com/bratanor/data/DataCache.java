/*
 * Wraps per-user SharedPreferences files, whose names all end in the current StaticData user ID,
 * for four jobs: a plain string cache, per-class unread counters, reflection-based storage of
 * CacheBean lists, and timing of network loss. Each CacheBean class gets its own file, where every
 * property is stored under its name plus a 1-based index and a "size" key holds the highest index.
 * So addObject appends, getList pages backwards from size, updateObject rewrites one field and
 * removeObject wipes the file. The static timing fields are filled by setNoNetWorkTime and
 * setHasNetWorkTime before getTimeMsg reads them.
 */
package com.bratanor.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 持久化数据
 */
public class DataCache {
    /**
     * Static handle assigned by appendCache and removeValue; the other methods use local handles,
     * so this field only holds whichever file those two opened last.
     */
    private static SharedPreferences preferences;
    /**
     * Set by setNoNetWorkTime and read by getTimeMsg; clear resets this and both time fields.
     */
    private static int mCount = 0;
    private static Date noNetWorkTime;
    private static Date hasNetWorkTime;
    
	/**
	 * 保存字符串缓存
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putCache(Context context , String key, String value){
		// commit writes synchronously, so the value is on disk when the method returns.
		SharedPreferences preferences = context.getSharedPreferences("sp" + StaticData.getInstance().getUserID(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * When isPZuanfa is true, the class counter goes up by one (e.g. 4 to 5). Otherwise it is
	 * reset to 0 and a "space" broadcast is sent.
	 */
	public static void addCount(Context context , String classID, boolean isPZuanfa){
		SharedPreferences preferences = context.getSharedPreferences("sp_space" + StaticData.getInstance().getUserID(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		int count = getCount(context, classID);
		getSpaceCount(context); // 未读班级圈的条数
		if(isPZuanfa){
			count=count+1;
			editor.putInt(classID, count);
		}else{
			editor.putInt(classID, 0);
			context.sendBroadcast(new Intent("space"));
		}
		editor.commit();
		
	}
	public static int getCount(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences("sp_space" + StaticData.getInstance().getUserID(), Context.MODE_PRIVATE);
		int count = preferences.getInt(key, 0);
		return count;
	}
	public static int getSpaceCount(Context context){
		SharedPreferences preferences = context.getSharedPreferences("sp_space" + StaticData.getInstance().getUserID(), Context.MODE_PRIVATE);
		int count_sp = 0;
		// Role type "3" counts only the single class from getClassid. Any other role sums the
		// counters of all classes in getTeacher_CLID, e.g. counts 2 and 3 give 5.
		if("3".equals(StaticData.getInstance().getRoleType())){
			count_sp = preferences.getInt(StaticData.getInstance().getClassid(), 0);
		}else{
			String[] clid = StaticData.getInstance().getTeacher_CLID();
			for(int i=0; i<clid.length;i++){
				count_sp = count_sp + preferences.getInt(clid[i], 0);
			}
		}
		return count_sp;
	}
		
	/**
	 * Puts the new list string in front of the stored one by dropping the last character of value
	 * and the first character of the stored string: value "[a]" with stored "[b,c]" gives
	 * "[a,b,c]". If the stored string has at most one character, value replaces it. value must be
	 * non-empty.
	 */
	public static void appendCache(Context context, String key, String value){
		preferences = context.getSharedPreferences("sp" + StaticData.getInstance().getUserID(), Context.MODE_PRIVATE);
		String temp = preferences.getString(key, "");
		String history = "";
		if(temp!=null && temp.length()>1){
			history = value.substring(0, value.length()-1)+","+temp.substring(1);
		}else{
			history = value;
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, history);
		editor.commit();
	}
	
	
	/**
	 * 通过属性名去找value
	 * @param c 需要找到属性值的类或者继承CacheBean的对象
	 * @param proName 属性名
	 * @param value 属性值，为null时不过滤
	 * @param page 返回那一页的list 一页=20条
	 * @return 返回list
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public static <T extends CacheBean> List<T> getList(Class<T> c, String proName, String value, int page) throws IllegalAccessException, InstantiationException{
		// The file name must match the one addObject builds from the bean's runtime class, so c
		// has to be that exact class, not a superclass.
		SharedPreferences preferences = EduSunApp.context.getSharedPreferences(
				"sp" + StaticData.getInstance().getUserID() +"_" + c.getName(), Context.MODE_PRIVATE);
		int size = preferences.getInt("size", 0);
		List<T> list = new ArrayList<T>();
		if (size >= 1) {
			String[] properties = c.newInstance().getProperties();
			T t = null;
			// Page p keeps indexes start-19 to start. With size 45, page 1 is 26 to 45, page 2 is
			// 6 to 25 and page 3 is 1 to 5.
			int start = size-(page-1)*20;
			for (int i = size; i > 0; i--) {

				/*
				 * 如果不在要取的20条范围则过
				 */
				if (i > start || i< start - 20 + 1) {
					continue;
				}
				// Filtering runs after the page window is applied, so a filtered page can hold
				// fewer than 20 items.
				if (value != null&& !preferences.getString(proName + i, "").contains(value)) {
					continue;
				}
				// newInstance needs a public no-argument constructor. A missing setter is only
				// logged, leaving that field unset while the object is still added. An
				// IllegalAccessException from invoke is not caught here and leaves the method.
				t = c.newInstance();
				for (int j = 0; j < properties.length; j++) {
					Method m;
					try {
						m = c.getMethod("set" + properties[j], new Class[] { String.class });
						m.invoke(t, new Object[] { preferences.getString(properties[j] + i, "") });
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				// Walking from high to low index and inserting at the front returns the page in
				// ascending index order, earliest added first.
				list.add(0, t);
			}
		}
		return list;
	}

	/**
	 * 删除缓存list
	 * @param t    list类型
	 */
    public static <T>void removeObject(Class<T> t){
    	SharedPreferences preferences = EduSunApp.context.getSharedPreferences(
    			"sp" + StaticData.getInstance().getUserID() +"_" + t.getName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.clear();
    	editor.commit();
    }
	
	/**
	 * 持久化List 中的每一项，list的索引是从小到大 
	 * @param object
	 */
	public static void addObject(CacheBean object) {
		SharedPreferences preferences = EduSunApp.context.getSharedPreferences(
				"sp" + StaticData.getInstance().getUserID() +"_"+object.getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		String[] propertys = object.getProperties();
		// The new item takes index size+1; all its fields and the new size are committed together
		// through one editor.
		int size = preferences.getInt("size", 0);
		size = size + 1;
		for (int j = 0; j < propertys.length; j++) {
			Method m;
			try {
				m = object.getClass().getMethod("get" + propertys[j], new Class[] {});
				// Getter results become strings by concatenation, so a null value is stored as the
				// text "null".
				editor.putString(propertys[j] + size, m.invoke(object, new Object[] {}) + "");
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		editor.putInt("size", size);
		editor.commit();
	}
	
	/**
	 * 修改对象中的值
	 * @param c
	 * @param proName
	 * @param value
	 * @param position    从0开始的下标
	 */
	public static void updateObject(Class c, String proName, String value, int position) {
		SharedPreferences preferences = EduSunApp.context.getSharedPreferences(
				"sp" + StaticData.getInstance().getUserID() +"_" + c.getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// position is 0-based while stored keys are 1-based, so position 0 updates index 1.
		editor.putString(proName + (position + 1), value);
		editor.commit();
	}

	public static String getCache(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences("sp" + StaticData.getInstance().getUserID(), Context.MODE_PRIVATE);
		String history = preferences.getString(key, "");
		return history;
	}
	
	public static void removeValue(Context context, String key){
		preferences = context.getSharedPreferences("sp" + StaticData.getInstance().getUserID(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}

	public static void setNoNetWorkTime(int count){
		mCount = count;
		noNetWorkTime = null;
		noNetWorkTime = new Date(); 
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String dateString = formatter.format(noNetWorkTime);
		LogUtil.d("noNetWorkTime", dateString);
	}
	
	public static void setHasNetWorkTime(){
		hasNetWorkTime = null;
		hasNetWorkTime = new Date(); 
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String dateString = formatter.format(hasNetWorkTime);
		LogUtil.d("hasNetworktime", dateString);
	}
	
	/**
	 * Returns 1 when no loss time is recorded. Otherwise it returns the seconds between loss and
	 * recovery plus 10 for each counted attempt after the first, e.g. 25 s apart with count 3
	 * gives 25 + 20 = 45. hasNetWorkTime must be set whenever noNetWorkTime is.
	 */
	public static int getTimeMsg(){
		int timeOutRoll = 0;
		if(noNetWorkTime==null){
			timeOutRoll = 1;
		}else{
			/*
			 * 每次网络请求时间默认10秒
			 */
			long timeOut = (hasNetWorkTime.getTime() - noNetWorkTime.getTime())/1000;
			LogUtil.d("timeOut", (int)timeOut+mCount*10);
			timeOutRoll = (int)timeOut + (mCount-1)*10;
		}
		return timeOutRoll;
	}
	
	public static void clear(){
		mCount = 0;
		hasNetWorkTime = null;
		noNetWorkTime = null;
	}
	
	private static List<String> String2List(String string){
		List<String> list = new ArrayList<String>();
		String[] temp = string.split(",");
		for (int i=0; i<temp.length&&i<10; i++) {
			if(temp[i].length()>0)
				list.add(temp[i]);
		}
		return list;
	}
}
