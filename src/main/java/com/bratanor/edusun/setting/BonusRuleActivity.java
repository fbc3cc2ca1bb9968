/*
 * Shows a fixed bonus-rule layout whose only behaviour is a return button that finishes the
 * activity.
 */
package com.bratanor.edusun.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bratanor.edusun.R;

public class BonusRuleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus_rule);
		// The field is assigned here although it is declared below; in Java, declaration order
		// inside a class does not affect this.
		setting_btn_return=(Button)findViewById(R.id.setting_btn_return);
		 setting_btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				BonusRuleActivity.this.finish();
			}
		});
	}
	private  Button setting_btn_return;

}
