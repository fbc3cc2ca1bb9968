/*
 * Displays the phone number stored locally for the current user, with a back button that closes
 * the screen and a reset button that opens SetBoundTelActivity. The user record is fetched from
 * the local database by the StaticData user id before intView runs, since the view setup reads the
 * number from it.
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

public class BoundTelNumActivity  extends Activity implements View.OnClickListener{
    private Button btn_back,btn_reSet;
    private TextView currentTel;
    private UserInfo userInfo ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_tel_num);
		// Loaded before intView, which uses userInfo straight away.
		userInfo = DbUtil.getInstance().getUserInfoById(
				StaticData.getInstance().getUserID());
		intView();
	}
	
	private void intView(){
		btn_back = (Button)findViewById(R.id.back_btn);
		btn_reSet = (Button)findViewById(R.id.reSet);
		currentTel = (TextView)findViewById(R.id.currentTel);
		btn_back.setOnClickListener(this);
		btn_reSet.setOnClickListener(this);

		// Shows the number from the record loaded in onCreate.
		currentTel.setText(userInfo.getTel());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.reSet:
			startActivity(new Intent(this,SetBoundTelActivity.class));
			break;
		}
			
	}
}
