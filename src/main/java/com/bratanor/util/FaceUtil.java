/*
 * Renders emoticon codes as inline images and edits emoticon codes in an input box. getTextView
 * escapes the view's text, turns each "/" plus a name from StaticValue.face into an img tag, and
 * lets Html.fromHtml resolve each tag through an ImageGetter that maps the name to a drawable.
 * inputFace either deletes the code or character before the cursor, or inserts a face-map key and
 * re-spans the whole text.
 */
package com.bratanor.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.conversation.ConversationActivity;

import java.util.ArrayList;
import java.util.Set;

public class FaceUtil {
    public static void  getTextView(final TextView textview,final Activity activity,final Float scale){
        // Escaping the view's own angle brackets first means only the img tags added here are
        // parsed as HTML.
        final String t =string2Html(textview.getText().toString());
    	SpannableStringBuilder ex=(SpannableStringBuilder) Html.fromHtml(t,new Html.ImageGetter(){
            @Override
            public Drawable getDrawable(String source){
                Drawable drawable=EduSunApp.context.getResources().getDrawable(getResourceId(source));
                // Bounds are the intrinsic size times scale, e.g. a 40x40 drawable with scale 1.5
                // becomes 60x60; a null scale fails on unboxing.
                drawable.setBounds(0,0,(int)(drawable.getIntrinsicWidth()*scale),(int)(drawable.getIntrinsicHeight()*scale));
                return drawable;
            }
        },null);
        if(activity instanceof ConversationActivity){
            try
            {
                Spannable sp = (Spannable) textview.getText();
                URLSpan urls[] = sp.getSpans(0, t.length(),URLSpan.class);
            }
            catch (Exception e)
            {
            }
        }
        textview.setText(ex);
    }

    private static String string2Html(String s){

		if (s == null
				|| s.length() < 1) {
			return "";
		}
		s = s.replaceAll("<",
				"&lt;");
		s = s.replaceAll(">",
				"&gt;");
		for (int i = 0; i < StaticValue.face.length; i++) {
			s = s.replaceAll("/" + StaticValue.face[i],
					toImg(StaticValue.face[i]));
		}

		// Newlines become <br> because Html.fromHtml otherwise treats them as plain whitespace.
		s = s.replaceAll("\n",
				"<br>");
		return s;
	}

    /**
     * Reads the R.drawable field named after the face by reflection; any failure, such as an
     * unknown name, leaves the fallback R.drawable.f001.
     */
    private static int getResourceId(String pVariableName){
        int fd= R.drawable.f001 ;

        try
        {
            fd=Integer.parseInt(R.drawable.class.getField(pVariableName).get(null).toString());
        }
        catch (Exception epe){}

        return fd;
    }
    private static String toImg(String s) {
        if (s == null || s.equals("")) {
            return "";
        }
        s = "<img src='" + s + "' />";
        return s;
    }

     /**
      * Map keys are copied into a list so a grid position can index them; page 1 adds 27 to its
      * position, so page 1 position 0 picks key 27.
      */
     public static void inputFace(int currentFacePage, int pos, EditText editText){

         Set<String> set=EduSunApp.getInstance().getFaceMap().keySet();
         ArrayList<String> mFaceMapKeys=new ArrayList<String>();

         mFaceMapKeys.addAll(set);
        //删除逻辑，如果startPos为0,则不进行删除操作
        int startPos = editText.getSelectionStart();
        int endPos = editText.getSelectionEnd();
        if(currentFacePage==0){
            // Position 27 on page 0, like 5 on page 1, is the delete key. At cursor 0 nothing is
            // deleted. After a ']' the code back to the last '[' goes, e.g. "hi[smile]" with
            // cursor 9 loses indexes 2 to 9, leaving "hi".
            if (pos==27) {
                String text=editText.getText().toString();
                if (startPos>0) {
                    char a=text.charAt(startPos-1);
                    if (']'==a) {
                        int cle=text.substring(0, startPos).lastIndexOf("[");
                        editText.getText().delete(cle >= 0 ? cle : startPos-1, startPos);
                    }else {

                        editText.getText().delete(startPos-1, startPos);
                    }
                }
                return;
            }else {
                    // The cursor is saved before replace so it lands right after the inserted key
                    // once setText has rebuilt the image spans.
                    int index=editText.getSelectionStart();
                    editText.getText().replace(startPos, endPos, mFaceMapKeys.get(pos));
                    editText.setText(ExpressionUtil.convertNormalStringToSpannableString(
                            EduSunApp.context, editText.getText()));
                    editText.setSelection(index+mFaceMapKeys.get(pos).length());
            }
        }
        else if (currentFacePage==1){
            if (pos==5) {
                String text=editText.getText().toString();
                if (startPos>0) {
                    char a=text.charAt(startPos-1);
                    if (']'==a) {
                        int cle=text.substring(0, startPos).lastIndexOf("[");
                        editText.getText().delete(cle >= 0 ? cle : startPos-1, startPos);
                    }else {

                        editText.getText().delete(startPos-1, startPos);
                    }
                }
                return;
            }else {
                    int index=editText.getSelectionStart();
                    editText.getText().replace(startPos, endPos, mFaceMapKeys.get(pos+27));
                    editText.setText(ExpressionUtil.convertNormalStringToSpannableString(
                            EduSunApp.context, editText.getText()));
                    editText.setSelection(index+mFaceMapKeys.get(pos+27).length());

            }
        }
    }
}
