/*
 * Hosts the student attendance screen as an ActivityGroup with two tabs, statistics and leave,
 * whose content is a child activity embedded in a LinearLayout through the LocalActivityManager.
 * The role type from StaticData decides the title, which child class each tab starts (the _P
 * variants for role "3", the _T variants for an empty or any other role), and whether the
 * top-right button shows and with what text. The children are keyed by "attendancestatistics" and
 * "attendanceLeaveList", and onDestroy tears down both keys. initTab simulates a click on the
 * statistics tab, so that tab's content is loaded first.
 */
package com.bratanor.edusun.main.attendace;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;

import java.util.List;

/*
 * 学生考勤
 */
public class StudentAttendanceActivity extends ActivityGroup implements View.OnClickListener {
    /**
     * Owns the embedded child activities, so their lifecycle follows this group rather than the
     * normal activity stack.
     */
    private LocalActivityManager localActivityManager = null;
    private LinearLayout mainTabContainer = null;
    private Intent mainTabIntent = null;

    private RadioButton rbtn_attendanceRoll, rbtn_attendanceLeave;

    private TextView btn_back;
    private Button btn_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is set throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attendance_main);
        initTab();
    }

    private void initTab() {
        mainTabContainer = (LinearLayout) findViewById(R.id.main_attendance_container);
        localActivityManager = getLocalActivityManager();
        rbtn_attendanceRoll = (RadioButton) findViewById(R.id.main_attendance_statistics);
        rbtn_attendanceLeave = (RadioButton) findViewById(R.id.main_attendance_leave);
        // This field is declared further down the class, after setContainerView's neighbourhood,
        // but is assigned here before any use.
        attendance_tv_title = (TextView) findViewById(R.id.attendance_tv_title);

        rbtn_attendanceRoll.setOnClickListener(this);
        rbtn_attendanceLeave.setOnClickListener(this);

        btn_back = (Button) findViewById(R.id.main_attendance_btn_back);
        btn_edit = (Button) findViewById(R.id.main_attendance_roll);

        btn_back.setOnClickListener(this);
        btn_edit.setOnClickListener(this);

        // Role "3" gets the child attendance title; an empty role and every other role fall back
        // to the student attendance title.
        if (!StaticData.getInstance().getRoleType().equals("")) {
            if (StaticData.getInstance().getRoleType().equals("3")) {
                attendance_tv_title.setText("孩子考勤");
            } else {
                attendance_tv_title.setText("学生考勤");
            }
        } else {
            attendance_tv_title.setText("学生考勤");
        }

        // A non-empty "pushMsg" list shows the new-leave marker on the leave tab; a missing or
        // empty list keeps it hidden.
        List<String> tsAttenLeaveId = getIntent().getStringArrayListExtra("pushMsg");
        ImageView tv = (ImageView) findViewById(R.id.main_attendance_leave_new);
        tv.setVisibility(View.GONE);
        if (tsAttenLeaveId != null && !tsAttenLeaveId.isEmpty()) {
            tv.setVisibility(View.VISIBLE);
        }
        // Runs onClick for the statistics tab, which loads the first child; it must come after the
        // listeners are registered above or the click would do nothing.
        rbtn_attendanceRoll.performClick();
    }

    private TextView attendance_tv_title;

    /**
     * Ids is the key the manager tracks the child under, and it must match the keys destroyed in
     * onDestroy. The old content is removed first so only one child's decor view sits in the
     * container.
     */
    public void setContainerView(String Ids, Class<?> activity) {
        mainTabContainer.removeAllViews();
        mainTabIntent = new Intent(this, activity);
        mainTabContainer.addView(localActivityManager.startActivity(Ids, mainTabIntent).getDecorView(),
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_attendance_btn_back: {
            finish();
        }
            break;

        case R.id.main_attendance_statistics: {
            // 学生考勤的统计
            rbtn_attendanceRoll.setTextColor(getResources().getColor(R.color.tab_title_select_color));
            rbtn_attendanceLeave.setTextColor(getResources().getColor(R.color.black));
            // An empty role is handled like a non-parent role: the roll-call button shows and the
            // _T statistics screen loads.
            if (StaticData.getInstance().getRoleType().equals("")) {
                btn_edit.setText("点名");
                btn_edit.setVisibility(View.VISIBLE);
                setContainerView("attendancestatistics", StudentAttendanceStatistics_T_Activity.class);
            } else {
                if (StaticData.getInstance().getRoleType().equals("3")) {
                    btn_edit.setVisibility(View.GONE);
                    setContainerView("attendancestatistics", StudentAttendanceStatistics_P_Activity.class);
                } else {
                    btn_edit.setText("点名");
                    btn_edit.setVisibility(View.VISIBLE);
                    setContainerView("attendancestatistics", StudentAttendanceStatistics_T_Activity.class);
                }
            }
        }
            break;

        case R.id.main_attendance_leave: {
            // 学生考勤的请假
            rbtn_attendanceRoll.setTextColor(getResources().getColor(R.color.black));
            rbtn_attendanceLeave.setTextColor(getResources().getColor(R.color.tab_title_select_color));
            // On the leave tab the button appears only for role "3", relabelled as a leave button,
            // while other roles hide it and load the _T leave list.
            if (StaticData.getInstance().getRoleType().equals("")) {
                btn_edit.setVisibility(View.GONE);
                setContainerView("attendanceLeaveList", AttendanceLeave_T_Activity.class);
            } else {
                if (StaticData.getInstance().getRoleType().equals("3")) {
                    btn_edit.setText("请假");
                    btn_edit.setVisibility(View.VISIBLE);
                    setContainerView("attendanceLeaveList", AttendanceLeave_P_Activity.class);
                } else {
                    btn_edit.setVisibility(View.GONE);
                    setContainerView("attendanceLeaveList", AttendanceLeave_T_Activity.class);
                }
            }
        }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press finishes; super.onKeyDown is still called afterwards for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Both keys are destroyed whichever tabs were opened, with true asking the manager to
        // finish each child as well.
        localActivityManager.destroyActivity("attendancestatistics", true);
        localActivityManager.destroyActivity("attendanceLeaveList", true);

        super.onDestroy();
    }
}
