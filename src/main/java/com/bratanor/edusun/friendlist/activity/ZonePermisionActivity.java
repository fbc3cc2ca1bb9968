/*
 * Lets the user choose who can see a zone post (everyone, friends, only self, or chosen classes)
 * and hands the choice back to the calling screen. onCreate reads the starting scope from the
 * "SDSCOPE" intent extra, loads the classes from DbUtil into parallel name and ID lists, and joins
 * every ID into CLSID. Each scope row click updates SDSCOPE, CLSID and isPart, then posts a
 * message to handler, which redraws the check marks, the class list and the arrow. In partial
 * mode, class row clicks flip entries in the selection map and rebuild CLSID1. Publish returns
 * SDSCOPE plus CLSID1 or CLSID with result code 101, or shows a toast and stays open when partial
 * mode has no class chosen.
 */
package com.bratanor.edusun.friendlist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.friendlist.adapter.PermisionAdapter;
import com.bratanor.xml.bean.ClassInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发表空间动态内容  可见性
 */
public class ZonePermisionActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private ImageButton back;
    private Button publish;
    private RelativeLayout permision_public, permision_private, permision_friend, permision_part;
    private ImageView image_public, image_private, image_friend, image_part;
    private ListView listview;
    private ImageView permision_arrow;

    private String SDSCOPE = "";// SDSCOPE=0,可见性：所有人
    // SDSCOPE=1,可见性：好友可见
    // SDSCOPE=2,可见性：仅自己可见
    // SDSCOPE=3,可见性：部分可见
    private String CLSID = "";// 非部分可见的情况下：所有班级的ID，逗号分隔
    /**
     * Rebuilt by the class list click listener and kept when the user switches to another scope,
     * so returning to partial mode keeps earlier picks.
     */
    private String CLSID1 = "";// 部分可见的情况下：选中班级的ID，逗号分隔

    private List<ClassInfo> clsList;
    private List<String> clsNamelist;
    private List<String> clsIDlist;
    private DbUtil dbUtil;
    private PermisionAdapter adapter;
    /**
     * Taken from PermisionAdapter.getIsSelected() once the adapter exists; keys are list
     * positions, which match indexes in clsIDlist.
     */
    private Map<Integer, Boolean> isSelected;

    /**
     * True only while the partial scope is chosen; publish reads it to decide between CLSID1 and
     * CLSID.
     */
    private boolean isPart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_permision);

        // If the extra is absent this is null, and init() then matches no branch and leaves the
        // views as the layout defines them.
        SDSCOPE = getIntent().getStringExtra("SDSCOPE");

        clsList = new ArrayList<ClassInfo>();
        clsNamelist = new ArrayList<String>();
        clsIDlist = new ArrayList<String>();

        clsList = DbUtil.getInstance().getClassInfoList();

        // Fills the name and ID lists in the same order, so position i in the class ListView maps
        // to clsIDlist.get(i) in the click listener.
        if (clsList != null && clsList.size() > 0) {
            for (int i = 0; i < clsList.size(); i++) {
                clsNamelist.add(clsList.get(i).getName());
                clsIDlist.add(clsList.get(i).getId());
            }
        }

        // Joins the IDs with commas, e.g. IDs "11", "12", "13" give "11,12,13" and a single ID
        // gives just "11"; with no classes CLSID stays "".
        if (clsIDlist != null && clsIDlist.size() > 0) {
            if (clsIDlist.size() == 1) {
                CLSID = clsIDlist.get(0);
            } else if (clsIDlist.size() > 1) {
                for (int i = 0; i < clsIDlist.size(); i++) {
                    if (i == 0) {
                        CLSID = clsIDlist.get(i);
                    } else {
                        CLSID = CLSID + "," + clsIDlist.get(i);
                    }
                }
            }
        }

        back = (ImageButton) findViewById(R.id.back);
        publish = (Button) findViewById(R.id.publish);

        permision_public = (RelativeLayout) findViewById(R.id.permision_public);
        permision_private = (RelativeLayout) findViewById(R.id.permision_private);
        permision_friend = (RelativeLayout) findViewById(R.id.permision_friend);
        permision_part = (RelativeLayout) findViewById(R.id.permision_part);

        image_public = (ImageView) findViewById(R.id.image_public);
        image_private = (ImageView) findViewById(R.id.image_private);
        image_friend = (ImageView) findViewById(R.id.image_friend);
        image_part = (ImageView) findViewById(R.id.image_part);

        permision_arrow = (ImageView) findViewById(R.id.permision_arrow);

        listview = (ListView) findViewById(R.id.cls_listview);

        back.setOnClickListener(this);
        publish.setOnClickListener(this);
        permision_public.setOnClickListener(this);
        permision_private.setOnClickListener(this);
        permision_friend.setOnClickListener(this);
        permision_part.setOnClickListener(this);

        // Must run after the findViewById calls above, since both methods touch those views; init
        // sets the starting marks, and initView may then hide the partial row.
        init();
        initView();
    }

    /**
     * Draws the starting state for the incoming scope; SDSCOPE "1" is friends and "2" is private,
     * while the handler uses message 1 for private and 2 for friends.
     */
    private void init() {
        if ("0".equals(SDSCOPE)) {
            image_public.setVisibility(View.VISIBLE);
            image_private.setVisibility(View.GONE);
            image_friend.setVisibility(View.GONE);
            image_part.setVisibility(View.GONE);
            listview.setVisibility(View.GONE);
            permision_arrow.setImageResource(R.drawable.permision_arrow_right);
        } else if ("1".equals(SDSCOPE)) {
            image_public.setVisibility(View.GONE);
            image_private.setVisibility(View.GONE);
            image_friend.setVisibility(View.VISIBLE);
            image_part.setVisibility(View.GONE);
            listview.setVisibility(View.GONE);
            permision_arrow.setImageResource(R.drawable.permision_arrow_right);
        } else if ("2".equals(SDSCOPE)) {
            image_public.setVisibility(View.GONE);
            image_private.setVisibility(View.VISIBLE);
            image_friend.setVisibility(View.GONE);
            image_part.setVisibility(View.GONE);
            listview.setVisibility(View.GONE);
            permision_arrow.setImageResource(R.drawable.permision_arrow_right);
        } else if ("3".equals(SDSCOPE)) {
            // Without this, publishing with a starting scope of "3" would send CLSID rather than
            // the selected classes.
            isPart = true;
            image_public.setVisibility(View.GONE);
            image_private.setVisibility(View.GONE);
            image_friend.setVisibility(View.GONE);
            image_part.setVisibility(View.VISIBLE);
            listview.setVisibility(View.VISIBLE);
            permision_arrow.setImageResource(R.drawable.permision_arrow_down);
        }
    }

    /**
     * The partial row is shown only when at least one class exists; with none it is hidden, so
     * scope "3" cannot be picked by clicking.
     */
    private void initView() {
        if (clsNamelist != null && clsNamelist.size() > 0) {
            permision_part.setVisibility(View.VISIBLE);

            adapter = new PermisionAdapter(this, clsNamelist);
            listview.setAdapter(adapter);
            // Selection is actually tracked in isSelected, which each click flips per position, so
            // several classes can end up checked at once.
            listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            isSelected = PermisionAdapter.getIsSelected();
            adapter.notifyDataSetChanged();

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    CheckBox cb = (CheckBox) view
                            .findViewById(R.id.checkBox);

                    // Flips the clicked position, e.g. a row that was false becomes true and its
                    // checkbox is ticked below.
                    if (isSelected.get(position)) {
                        isSelected.put(position, false);
                    } else {
                        isSelected.put(position, true);

                    }

                    cb.setChecked(isSelected.get(position));
                    // Rebuilt from scratch on every click in the map's key iteration order; with
                    // positions 0 and 2 selected and IDs "11","12","13" the loop gives "11,13,"
                    // and the trim below leaves "11,13".
                    CLSID1 = "";
                    for (Integer in : isSelected.keySet()) {
                        if (isSelected.get(in)) {
                            CLSID1 += clsIDlist.get(in) + ",";
                        }

                    }
                    // 去掉末尾的逗号
                    if (!TextUtils.isEmpty(CLSID1) && CLSID1.length() > 0) {
                        CLSID1 = CLSID1.substring(0, CLSID1.length() - 1);
                    }
                }
            });

        } else {
            permision_part.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.publish:
                Intent pubIntent = new Intent();
                pubIntent.putExtra("SDSCOPE", SDSCOPE);
                // Partial mode needs at least one chosen class; otherwise message 4 shows a toast
                // and the return keeps the screen open without a result.
                if (isPart) {
                    if (!TextUtils.isEmpty(CLSID1) && CLSID1.length() > 0) {
                        pubIntent.putExtra("CLSID", CLSID1);
                        isPart = false;
                    } else {
                        handler.sendEmptyMessage(4);
                        return;
                    }
                } else {
                    pubIntent.putExtra("CLSID", CLSID);
                }

                // The caller must check for result code 101 and read the "SDSCOPE" and "CLSID"
                // extras.
                setResult(101, pubIntent);
                finish();
                break;
            case R.id.permision_public:
                // CLSID is cleared by the other scopes, so it is joined again here in the same way
                // as in onCreate.
                SDSCOPE = "0";
                CLSID = "";
                if (clsIDlist != null && clsIDlist.size() > 0) {
                    if (clsIDlist.size() == 1) {
                        CLSID = clsIDlist.get(0);
                    } else if (clsIDlist.size() > 1) {
                        for (int i = 0; i < clsIDlist.size(); i++) {
                            if (i == 0) {
                                CLSID = clsIDlist.get(i);
                            } else {
                                CLSID = CLSID + "," + clsIDlist.get(i);
                            }
                        }
                    }
                }

                isPart = false;
                handler.sendEmptyMessage(0);
                break;
            case R.id.permision_private:
                // Private and friends scopes return an empty CLSID.
                SDSCOPE = "2";
                CLSID = "";
                isPart = false;
                handler.sendEmptyMessage(1);
                break;
            case R.id.permision_friend:
                SDSCOPE = "1";
                CLSID = "";
                isPart = false;
                handler.sendEmptyMessage(2);
                break;
            case R.id.permision_part:
                SDSCOPE = "3";

                // Only CLSID is cleared; the class selection in CLSID1 stays for publish.
                CLSID = "";

                isPart = true;
                handler.sendEmptyMessage(3);
                break;
            default:
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so the
     * view updates run on that thread after the click handler returns.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// 可见性：所有人
                    image_public.setVisibility(View.VISIBLE);
                    image_private.setVisibility(View.GONE);
                    image_friend.setVisibility(View.GONE);
                    image_part.setVisibility(View.GONE);
                    listview.setVisibility(View.GONE);
                    permision_arrow.setImageResource(R.drawable.permision_arrow_right);
                    break;
                case 1:// 可见性：自己
                    image_public.setVisibility(View.GONE);
                    image_private.setVisibility(View.VISIBLE);
                    image_friend.setVisibility(View.GONE);
                    image_part.setVisibility(View.GONE);
                    listview.setVisibility(View.GONE);
                    permision_arrow.setImageResource(R.drawable.permision_arrow_right);
                    break;
                case 2:// 可见性：好友
                    image_public.setVisibility(View.GONE);
                    image_private.setVisibility(View.GONE);
                    image_friend.setVisibility(View.VISIBLE);
                    image_part.setVisibility(View.GONE);
                    listview.setVisibility(View.GONE);
                    permision_arrow.setImageResource(R.drawable.permision_arrow_right);
                    break;
                case 3:// 可见性：部分可见
                    image_public.setVisibility(View.GONE);
                    image_private.setVisibility(View.GONE);
                    image_friend.setVisibility(View.GONE);
                    image_part.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.VISIBLE);
                    permision_arrow.setImageResource(R.drawable.permision_arrow_down);
                    break;
                // Sent only by publish when partial mode has no class selected.
                case 4:
                    Toast.makeText(ZonePermisionActivity.this, "请选择班级", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
