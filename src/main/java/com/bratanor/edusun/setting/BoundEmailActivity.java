/*
 * Displays the email address stored locally for the current user and offers two actions: back,
 * which closes the screen, and reset, which opens SetBoundEmailActivity. The user record is loaded
 * from the local database by the id held in StaticData before the views are set up, because
 * intView reads the email from it.
 */
package com.bratanor.edusun.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.xml.bean.UserInfo;

public class BoundEmailActivity extends Activity implements View.OnClickListener{
    private Button btn_back,btn_reSet;
    private TextView currentEmail;
    private UserInfo userInfo ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_email);
		// Must run before intView, which dereferences userInfo.
		userInfo = DbUtil.getInstance().getUserInfoById(
				StaticData.getInstance().getUserID());
		intView();
	}
	
	private void intView(){
		btn_back = (Button)findViewById(R.id.back_btn);
		btn_reSet = (Button)findViewById(R.id.reSet);
		currentEmail = (TextView)findViewById(R.id.currentEmail);
		btn_back.setOnClickListener(this);
		btn_reSet.setOnClickListener(this);

		// The text comes from the record loaded once in onCreate.
		currentEmail.setText(userInfo.getEmail());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.reSet:
			startActivity(new Intent(this,SetBoundEmailActivity.class));
			break;
		}
			
	}
}
