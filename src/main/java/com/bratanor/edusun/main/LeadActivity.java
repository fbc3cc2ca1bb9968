/*
 * Shows a prompt screen with two buttons: one opens AddClassActivity to join a class and the other
 * closes this screen.
 */
package com.bratanor.edusun.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bratanor.edusun.R;
import com.bratanor.edusun.addclass.AddClassActivity;
import com.bratanor.edusun.base.BaseActivity;

public class LeadActivity extends BaseActivity implements View.OnClickListener {

    private Button join_class;
    private Button close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead);
        close = (Button) findViewById(R.id.close);
        join_class = (Button) findViewById(R.id.join_class);
        close.setOnClickListener(this);
        // Both buttons share this activity as listener, so onClick tells them apart by view id.
        join_class.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Starting AddClassActivity doesn't finish this screen, so going back from it returns
            // here.
            case R.id.join_class:
                // 加入班级
                startActivity(new Intent(this, AddClassActivity.class));
                break;
            case R.id.close:
                // 跳过
                finish();
                break;
        }

    }

}
