/*
 * Shows a centered dialog that previews a reward card. The caller sets the template index and the
 * content text, and onCreate then builds the view with initView and fills it with initData, in
 * that order, because initData writes into the views that initView looks up. The template picks
 * the background art, the content appears under a fixed greeting line, and the footer shows
 * today's date and the signed-in user's name followed by a teacher suffix. Tapping the content
 * text closes the dialog.
 */
package com.bratanor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.util.DateUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.util.WindowInfo;

public class RewardPreViewDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    private TextView tvRewardContent;
    private TextView tvRewardTeacherTime;
    private TextView tvRewardTeacherName;

    /**
     * 0, 1 and 2 select the gold, silver and copper art, and any other value keeps the layout's
     * own background. Dialog.onCreate runs once, on the first show, so both values must be set
     * before then.
     */
    private int mRewardTemplte;
    private String mRewardContent;

    public String getmRewardContent() {
        return mRewardContent;
    }

    public void setmRewardContent(String mRewardContent) {
        this.mRewardContent = mRewardContent;
    }

    public int getmRewardTemplte() {
        return mRewardTemplte;
    }

    public void setmRewardTemplte(int mRewardTemplte) {
        this.mRewardTemplte = mRewardTemplte;
    }


    public RewardPreViewDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public RewardPreViewDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public RewardPreViewDialog(Context context) {
        // initView reads mContext, and every constructor sets it.
        super(context, R.style.reward_dialog_style);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.reward_preview, null);
        // The minimum width equals the screen width in pixels, so the card never lays out narrower
        // than the display.
        v.setMinimumWidth(mContext.getResources().getDisplayMetrics().widthPixels);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowInfo.getWidthDensity(mContext);
        params.height = WindowInfo.getHeightDensity(mContext);
        // The same attributes object that is read from the window is also set on the root view,
        // and no setAttributes call follows.
        v.setLayoutParams(params);

        setContentView(v);

        tvRewardContent = (TextView) v.findViewById(R.id.reward_tv_content);
        tvRewardTeacherTime = (TextView) v.findViewById(R.id.reward_tv_teacher_time);
        tvRewardTeacherName = (TextView) v.findViewById(R.id.reward_tv_teacher_name);

        // Only the content text is wired for clicks; onClick dispatches on its id.
        tvRewardContent.setOnClickListener(this);

    }

    private void initData() {
        switch (mRewardTemplte) {
            case 0:
                tvRewardContent.setBackgroundResource(R.drawable.ic_reward_gold);
                break;
            case 1:
                tvRewardContent.setBackgroundResource(R.drawable.ic_reward_silver);
                break;
            case 2:
                tvRewardContent.setBackgroundResource(R.drawable.ic_reward_copper);
                break;
            default:
                break;
        }

        // Empty content leaves the layout's default text; e.g. the content "Well done" is shown as
        // two lines, the fixed greeting and then "Well done".
        if(!StringUtil.isEmpty(mRewardContent)) {
            tvRewardContent.setText("xxx 同学" + "\n" + mRewardContent);
        }

        // The date is the device's current date in year-month-day form, taken when the dialog is
        // created.
        tvRewardTeacherTime.setText(DateUtil.getSystemDate("yyyy-MM-dd"));

        // Falls back to a placeholder teacher name when StaticData has no user name.
        tvRewardTeacherName.setText(!StringUtil.isEmpty(StaticData.getInstance().getUserName()) ?
                StaticData.getInstance().getUserName() + "老师": "xx老师");

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.reward_tv_content:
                // The isShowing check avoids dismissing a dialog that is not on screen.
                if(isShowing()) {
                    dismiss();
                }
                break;
        }
    }
}
