/*
 * Role choice screen that opens RegisterCodeActivity with an RTYP extra, 6 from the teacher button
 * and 8 from the parents button. It finishes itself so that Back from the code screen does not
 * return here, and the back button simply finishes.
 */
package com.bratanor.edusun.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bratanor.edusun.R;

/**
 * 注册帐号类型选择界面
 * 
 *
 */
public class RegisterRoleActivity extends Activity {

	private Button btn_teacher;
	private Button btn_parents;
	private Button btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_role);
		
		btn_teacher = (Button) findViewById(R.id.teacher_btn);

		btn_parents = (Button) findViewById(R.id.parents_btn);

		btn_back = (Button) findViewById(R.id.back_btn);

		
		btn_teacher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// RegisterCodeActivity reads this extra in onCreate and passes it into both of its
				// register calls.
				intent.putExtra("RTYP", "6");
				intent.setClass(RegisterRoleActivity.this, RegisterCodeActivity.class);
				startActivity(intent);
				
				finish();
			}
		});

		btn_parents.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Same flow as the teacher button; only the RTYP value differs.
				intent.putExtra("RTYP", "8");
				intent.setClass(RegisterRoleActivity.this, RegisterCodeActivity.class);
				startActivity(intent);

				finish();
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}
