/*
 * Shows a reward dialog in the common dialog style whose background is gold, silver or bronze
 * artwork chosen from a numeric model string, and whose text fields show the passed content and
 * today's date. The constructor only stores values. onCreate inflates the layout, looks up the
 * views and then calls initData, so the data is bound only after the views exist.
 */
package com.bratanor.edusun.main.reward.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.edusun.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 奖励展示弹框
 */
public class ShowRewardDialog extends Dialog {

    private Context context;
    private ImageView reward_bg;
    private TextView content_tv;
    private TextView time_tv;
    private TextView name_tv;
    private String content;
    private String time;
    private String fromWho;
    private String model;


    public ShowRewardDialog(Context context, String model,String content) {
        super(context, R.style.commonDialogStyle);
        this.context = context;
        this.content = content;
        this.model = model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_reward);
        reward_bg = (ImageView) findViewById(R.id.reward_bg);
        content_tv = (TextView) findViewById(R.id.content);
        time_tv = (TextView) findViewById(R.id.time);
        name_tv = (TextView) findViewById(R.id.name);
        initData();
    }

    /**
     * 根据模型设置背景并绑定数据
     */
    private void initData() {
        //传进来的model模型
        if (Integer.valueOf(model) == 0) {
            // The model string must parse as an integer. "0" selects gold, "1" selects silver, and
            // any other number, such as "2" or "-1", selects bronze.
            reward_bg.setBackgroundResource(R.drawable.gold_model);
        } else if (Integer.valueOf(model) == 1) {
            reward_bg.setBackgroundResource(R.drawable.silver_model);
        } else {
            reward_bg.setBackgroundResource(R.drawable.bronze_model);
        }
        content_tv.setText(content);
        time_tv.setText(getToday());
    }

    /**
     * 获得当前时间
     */
    private String getToday() {
        // Formats the device's current date as zero-padded year-month-day, so the shown time never
        // includes hours or minutes.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
