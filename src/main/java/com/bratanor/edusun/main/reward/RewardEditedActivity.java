/*
 * Lets a user compose a reward: pick one of three templates, type a short text, choose recipients
 * and send it. onCreate binds the views, then initModel wires the three template checkboxes so
 * that only one stays checked, and each check writes its index into selectRewardModel. Picking
 * recipients launches SelectStudentActivity and reads its result back in onActivityResult. The
 * send button runs checkData and then sendReward, whose request callback passes a status code
 * through a Message to the handler. The handler closes the loading dialog, shows the outcome and,
 * on success, returns RESULT_OK and finishes.
 */
package com.bratanor.edusun.main.reward;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.learning.view.TextViewContent;
import com.bratanor.edusun.main.reward.dialog.ShowRewardDialog;
import com.bratanor.edusun.publicmodule.SelectStudentActivity;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class RewardEditedActivity extends BaseActivity implements View.OnClickListener
{
    private Button titleBar_back_btn;
    private Button select_reward_person, show_reward, send_reward;
    private HttpFactory httpFactory;
    private LoadingDialog loadingDialog;
    /**
     * Distinct codes carried in msg.arg1 from the request callback to the handler.
     */
    private static final int NO_CONN_SER = 0x10000000;
    private static final int STATUS_FAILURE = 0x11111110;
    private static final int STATUS_SUCCESS = 0x11111111;
    private TextViewContent content;
    public static boolean[] isCheck = { false, false, true };
    private CheckBox checkBox_gold, checkBox_silver, checkBox_bronze;
    private ImageView imageView_gold, imageView_silver, imageView_bronze;
    private TextView textView_gold, textView_silver, textView_bronze;
    /**
     * Parallel to model below: index 0, 1 and 2 give the image and label for item01, item02 and
     * item03, and the same index is the template value stored in selectRewardModel.
     */
    private int[] modelSrc = { R.drawable.gold_reward, R.drawable.silver_reward,
            R.drawable.bronze_reward };

    private String[] model = { "模板一", "模板二", "模板三" };

    /**
     * Template index held as a string and sent as TEMPTYPE; the checkbox listeners set it to "0",
     * "1" or "2".
     */
    private String selectRewardModel = "2";
    private TextView showSelectPerson;
    /**
     * Recipient ids from the picker's "stid" extra, sent as REVUIDS; checkData refuses to send
     * while this is empty.
     */
    private String selectStudentId;
    private ArrayList<String> selectStudentName;
    private ArrayList<String> selectClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The HTTP factory is fetched before the layout is set; initViews and initModel then need
        // the inflated layout for their findViewById calls.
        initTools();
        setContentView(R.layout.activity_reward_edit);
        initViews();
        initModel();
    }

    private void initModel()
    {
        // Each template row reuses one item layout, so the child ids are looked up inside item01,
        // item02 and item03 separately.
        checkBox_gold = (CheckBox) findViewById(R.id.item01).findViewById(R.id.checkbox);
        imageView_gold = (ImageView) findViewById(R.id.item01).findViewById(R.id.imageView);
        textView_gold = (TextView) findViewById(R.id.item01).findViewById(R.id.textView);

        checkBox_silver = (CheckBox) findViewById(R.id.item02).findViewById(R.id.checkbox);
        imageView_silver = (ImageView) findViewById(R.id.item02).findViewById(R.id.imageView);
        textView_silver = (TextView) findViewById(R.id.item02).findViewById(R.id.textView);

        checkBox_bronze = (CheckBox) findViewById(R.id.item03).findViewById(R.id.checkbox);
        imageView_bronze = (ImageView) findViewById(R.id.item03).findViewById(R.id.imageView);
        textView_bronze = (TextView) findViewById(R.id.item03).findViewById(R.id.textView);

        textView_gold.setText(model[0]);
        textView_silver.setText(model[1]);
        textView_bronze.setText(model[2]);

        imageView_gold.setBackgroundResource(modelSrc[0]);
        imageView_silver.setBackgroundResource(modelSrc[1]);
        imageView_bronze.setBackgroundResource(modelSrc[2]);

        checkBox_gold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checking a box clears the other two. Their listeners then run with isChecked
                // false and do nothing, so the calls do not recurse. Unchecking a box leaves
                // selectRewardModel unchanged.
                if (isChecked)
                {
                    selectRewardModel = "0";
                    checkBox_bronze.setChecked(false);
                    checkBox_silver.setChecked(false);
                }
            }
        });

        checkBox_silver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    selectRewardModel = "1";
                    checkBox_gold.setChecked(false);
                    checkBox_bronze.setChecked(false);
                }
            }
        });

        checkBox_bronze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    selectRewardModel = "2";
                    checkBox_gold.setChecked(false);
                    checkBox_silver.setChecked(false);
                }
            }
        });

        // Runs after the listeners are attached, so the bronze listener fires: selectRewardModel
        // becomes "2" and the other boxes are cleared.
        checkBox_bronze.setChecked(true);

    }

    private void initTools()
    {
        httpFactory = EduSunApp.getInstance().mHttpFactory;
    }

    @SuppressWarnings("deprecation")
    private void initViews()
    {
        titleBar_back_btn = (Button) findViewById(R.id.titleBar_back_btn);
        select_reward_person = (Button) findViewById(R.id.select_reward_person);
        show_reward = (Button) findViewById(R.id.show_reward);
        send_reward = (Button) findViewById(R.id.send_reward);

        content = (TextViewContent) findViewById(R.id.content);
        content.clearFocus();
        showSelectPerson = (TextView) findViewById(R.id.showSelectPerson);
        titleBar_back_btn.setOnClickListener(this);
        select_reward_person.setOnClickListener(this);
        show_reward.setOnClickListener(this);
        send_reward.setOnClickListener(this);

        // The watcher is attached to the content field itself; the editText argument is not read
        // inside setEditTextWatch.
        setEditTextWatch(content);
    }

    private void setEditTextWatch(EditText editText)
    {
        content.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String contentStr = content.getText().toString();
                // Fires only when the text is exactly 25 characters long, for example when the
                // 25th character is typed. Going past 25 or coming back down shows nothing.
                if(contentStr.length() == 25){
                    Toast.makeText(RewardEditedActivity.this, "文字内容已达到字数限制", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
        case R.id.titleBar_back_btn:
            this.finish();
            break;
        case R.id.select_reward_person:
            // Cleared before the picker opens, so if the picker returns without RESULT_OK,
            // checkData has no recipient until a new selection arrives.
            selectStudentId = "";
            enterSelectRewardPerson();
            break;
        case R.id.show_reward:
            if ("-1".equals(selectRewardModel)) {
                Toast.makeText(getApplicationContext(), "请您选择模板", Toast.LENGTH_SHORT).show();
				break;
			}
            // The preview gets the current template index and the unsent text; nothing is sent
            // from here.
            ShowRewardDialog dialog = new ShowRewardDialog(this, selectRewardModel, content.getText().toString());
            dialog.show();

            break;
        case R.id.send_reward:

            // Validation shows its own toast on failure, so nothing else is shown here when it
            // returns false.
            boolean checkData = checkData();
            if (checkData)
            {
                sendReward();
            }
            break;
        }

    }

    /**
     * 选择奖励学员
     */
    private void enterSelectRewardPerson()
    {
        Intent intent = new Intent(this, SelectStudentActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        // Request code 0 matches the one used in enterSelectRewardPerson.
        case 0:
            if (resultCode == RESULT_OK)
            {
                if (data != null && data.getExtras() != null)
                {
                    selectStudentId = data.getStringExtra("stid");
                    selectStudentName = data.getStringArrayListExtra("stname");
                    selectClassName = data.getStringArrayListExtra("clname");

                    // The returned builder is never null, so the label is shown whenever the
                    // result carried extras, even if both lists are empty.
                    StringBuilder names = setSelectedName(selectStudentName, selectClassName);

                    if (names != null)
                    {
                        showSelectPerson.setVisibility(View.VISIBLE);
                        showSelectPerson.setText(names);
                    }
                }
            }
            break;

        default:
            break;
        }

    }

    private StringBuilder setSelectedName(ArrayList<String> selectStudentName,
            ArrayList<String> selectClassName)
    {
        // Class names come first, then student names, and each name is followed by a space.
        // Example: classes ["A"] and students ["B","C"] give "A B C ". A null or empty list adds
        // nothing.
        StringBuilder nameStr = new StringBuilder();
        nameStr.delete(0, nameStr.length());
        if (selectClassName != null && selectClassName.size() > 0)
        {
            for (int i = 0; i < selectClassName.size(); i++)
            {
                String name = selectClassName.get(i);
                nameStr.append(name + " ");

            }
        }
        if (selectStudentName != null && selectStudentName.size() > 0)
        {
            for (int i = 0; i < selectStudentName.size(); i++)
            {
                String name = selectStudentName.get(i);
                nameStr.append(name + " ");

            }
        }

        return nameStr;
    }

    private boolean checkData()
    {
        // Checks run in this order: recipient, then template index in 0..2, then non-blank
        // content. Only the first failing check shows its toast.
        boolean result = false;
        int modelId = Integer.valueOf(selectRewardModel);
        if (TextUtils.isEmpty(selectStudentId))
        {
            Toast.makeText(this, "请选择对象后再发送", Toast.LENGTH_LONG).show();
        }
        else if (modelId > -1 && modelId < 3)
        {
            if (TextUtils.isEmpty(content.getText().toString().trim()))
            {
                Toast.makeText(this, "请编辑奖励后再发送", Toast.LENGTH_LONG).show();
            }
            else
            {
                result = true;
            }
        }
        else
        {
            Toast.makeText(this, "请选择奖励模板后再发送", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    private void sendReward()
    {
        // Created only when missing. The handler dismisses it and sets it to null, so the next
        // send builds a new dialog.
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(this, "正在加载");
        }
        loadingDialog.show();

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("REVUIDS", selectStudentId);
        param.put("TEMPTYPE", selectRewardModel);
        // Trimmed content is sent, which matches the non-blank check in checkData.
        param.put("CONTENT", content.getText().toString().trim());
        httpFactory.helper(param, new RequestListener<ResponseBean>()
        {

            @Override
            public void onStart()
            {
            }

            @Override
            public void onComplete(ResponseBean bean)
            {
                // The callback does not touch views. It only encodes the outcome in arg1 and hands
                // it to the handler created with the activity.
                Message msg = Message.obtain();
                String ret = bean.ret;
                String success = bean.success;
                Log.i("RewardEditedActivity", ret + success);
                // Both fields are checked only for containing a "0" character. Example: ret "0"
                // and success "0" give STATUS_SUCCESS; ret "0" with success "1" gives
                // STATUS_FAILURE; a ret with no "0" gives NO_CONN_SER.
                if (ret.length() > 0 && ret.contains("0"))
                {
                    if (success.length() > 0 && success.contains("0"))
                    {
                        msg.arg1 = STATUS_SUCCESS;
                    }
                    else
                    {
                        msg.arg1 = STATUS_FAILURE;
                    }
                }
                else
                {
                    msg.arg1 = NO_CONN_SER;
                }
                handler.sendMessage(msg);
            }
        }, "EDU1204");
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The dialog is closed before any outcome is shown, so it does not stay on screen
            // after either a failure or a success.
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            switch (msg.arg1)
            {
            // Both failure codes share one toast, so the user cannot tell a server rejection from
            // the other failure.
            case NO_CONN_SER:
            case STATUS_FAILURE:
                Toast.makeText(RewardEditedActivity.this, "网络可能拥堵,请稍后再试", Toast.LENGTH_LONG).show();
                break;
            case STATUS_SUCCESS:
                Toast.makeText(RewardEditedActivity.this, "奖励发送成功", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(RewardEditedActivity.this, NewRewardActivity.class);
                // Reports RESULT_OK to whatever started this screen before it closes. The intent
                // only carries a target class and no extras.
                setResult(RESULT_OK, intent);
                RewardEditedActivity.this.finish();
                break;
            }
        }
    };
}
