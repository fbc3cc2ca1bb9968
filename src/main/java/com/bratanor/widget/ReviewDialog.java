/*
 * Dialog that inflates a layout chosen by the caller and shows it without a title bar, at the
 * display's full width, anchored to the bottom, and closes it on a touch outside. Callers reach
 * its child views through getCtrl and read or write their text through reflection, so any view
 * with a public setText(CharSequence) or getText() works, not only a TextView.
 */
package com.bratanor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ReviewDialog extends Dialog {
	private int m_nLayoutID = 0;
	private View m_View = null;
	private Activity m_owner = null;
	
	public ReviewDialog(Activity context, int theme, int nLayoutID) {
		super(context, theme);
		m_nLayoutID = nLayoutID;
		m_owner = context;
		
		// The setup runs inside the constructor, so the content view already exists when getCtrl
		// is first called.
		OnInitDialog();
	}
	
	private void OnInitDialog(){
		
		this.setOwnerActivity(m_owner);

		
		// This must come before setContentView, because Android rejects window features requested
		// after the content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		m_View = m_owner.getLayoutInflater().inflate(m_nLayoutID, null);
		this.setContentView(m_View);  
        this.setCanceledOnTouchOutside(true);  
        Window window = this.getWindow();
        Display d = m_owner.getWindowManager().getDefaultDisplay();  
        WindowManager.LayoutParams p = window.getAttributes();
        // Sets only the width; the height stays whatever the theme's window attributes give.
        p.width = d.getWidth();  
        window.setAttributes(p);
        
        window.setGravity(Gravity.BOTTOM);
	}
	
	@Override
	public void show() {

		super.show();
	}
	
	@Override
	public void dismiss() {

		super.dismiss();
	}

	public void onBackPressed() {
			super.onBackPressed();
			dismiss();
	}
	
	/**
	 * Returns null when no child has that id; the text helpers then return null or false.
	 */
	public View getCtrl(int nID){
		return m_View.findViewById(nID);
	}
	
	public String getCtrlText(int nID){
		View v = getCtrl(nID);
		return getViewText(v);
	}
	
	/**
	 * Returns false when the view is missing, has no public setText(CharSequence), or the call
	 * throws.
	 */
	public boolean setCtrlText(int nID, Object title){
		View v = getCtrl(nID);
		return setViewText(v,title);
	}
	
	private boolean setViewText(View v, Object title){ 
    	boolean z = false;
    	Method method;
    	Class<? extends View> ownerClass;
    	Class[] argsClass;
    	// A null title is written as an empty string, so the view's old text is still cleared.
    	String strTitle = title != null ? title.toString() : null;
    	if (v != null) {
    		try {
    			if (strTitle == null) {
    				strTitle = "";
    			}
    			ownerClass = v.getClass();
    			argsClass = new Class[1];     
                argsClass[0] = CharSequence.class;
                method = ownerClass.getMethod("setText",argsClass);
                Object[] args = new Object[1];  
                args[0] = strTitle;
                method.invoke(v, args);  
                z = true;
			} catch (Exception e) {
				
			}
		}
    	return z;
    }
	
	private String getViewText(View v){ 
    	String s = null;
    	Method method;
    	Class<? extends View> ownerClass;
    	Class[] argsClass;
    	if (v != null) {
    		try {
    			ownerClass = v.getClass();
    			argsClass = new Class[0];     
                method = ownerClass.getMethod("getText",argsClass);
                Object[] args = new Object[0];  
                // A view whose getText returns null throws inside the try, so the method returns
                // null instead of failing.
                s = method.invoke(v, args).toString();
			} catch (Exception e) {
			
			}
		}
    	return s;
    }
}
