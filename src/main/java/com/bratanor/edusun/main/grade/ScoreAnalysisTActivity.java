/*
 * Shows a teacher's per-subject score breakdown as a pie chart, a colour legend and a table of
 * count and share for each grade band. The detail data either arrives in the launching intent or
 * is fetched through ScoreHelper, whose callback sends a message to AlsDetailHandler, which then
 * builds the subject tabs. initTitle must run before showData, because showData looks up the
 * subject by its tab index in titleList. Each call to showData clears and rebuilds dataList,
 * types, percents, the pie and the legend for one subject.
 */
package com.bratanor.edusun.main.grade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.ConstData;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.main.grade.chart.PieChart;
import com.bratanor.edusun.model.GradeSet;
import com.bratanor.edusun.model.ScoreDetailInfo;
import com.bratanor.edusun.model.ScoreInfo;
import com.bratanor.edusun.model.ScoreSingle;
import com.bratanor.edusun.model.Subject;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 成绩分析
 */
public class ScoreAnalysisTActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout pieLay = null; //饼图布局
    private LinearLayout typeLay = null; //分值分段布局
    private LinearLayout titlelay = null; //科目标题布局
    private RelativeLayout lstTitLay = null; //列表标题布局
    private View lstTitLine = null; //列表标题底线
    private ListView listView = null; //分析列表
    private AlsAdapter adapter = null; //分析列表的adapter
    private LayoutInflater inflater = null; //布局装载器
    /**
     * This is the same list instance the adapter holds, so clearing or filling it here and calling
     * notifyDataSetChanged is what refreshes the table.
     */
    private List<Map<String, Object>> dataList = null; //分析列表数据源
    /**
     * Keyed by subject name, so if two subjects share a name, the later tab view replaces the
     * earlier one in this map and only that one is recoloured on click.
     */
    private Map<String, View> subjectMap = null; //科目和布局的map，用于设置科目标题点击事件，来判断选中了哪个科目
    private ScoreDetailInfo detailInfo = null; //成绩详情数据
    private Button btnBack = null; //返回按钮
    private PieChart pieChart = null; //饼图
    private List<String> titleList = null; //保存科目名称的list
    /**
     * One entry per student; each entry's getSULT() list holds that student's scores as strings,
     * in the same order as the subject tabs.
     */
    private List<ScoreSingle> scoreList = null; //分割后的成绩信息list
    private List<String> types = null; //饼图的类型集合
    private AlsDetailHandler handler = null; //处理实体类解析的handler
    private ScoreHelper scoreHelper = null; //请求数据的实体类
    private Context mainContext = null; //上下文
    /**
     * Defaults to 2 when the intent has no "type" extra, so the passed-in detail path is taken.
     */
    private int etType; //跳转类型 1:按成绩请求详情， 其他：使用传入的详情
    private int[] colors; //饼图的颜色集合
    /**
     * Despite the name, the values are pie slice angles in degrees, not percentages: a 25% share
     * is stored as 90.
     */
    private float[] percents; //记录百分比的数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_als_t);

        init();
    }

    public void init() {
        btnBack = (Button) findViewById(R.id.sco_als_t_back);
        btnBack.setOnClickListener(this);

        titlelay = (LinearLayout) findViewById(R.id.sco_als_t_title_lay);

        //饼图布局
        pieLay = (LinearLayout) findViewById(R.id.sco_als_t_pie_lay);

        //饼图分析类型布局
        typeLay = (LinearLayout) findViewById(R.id.sco_als_t_pie_type);

        //列表标题布局
        lstTitLay = (RelativeLayout) findViewById(R.id.sco_als_t_list_title);

        //列表标题底线
        lstTitLine = findViewById(R.id.sco_als_t_list_tit_line);


        listView = (ListView) findViewById(R.id.sco_als_t_lsv);

        dataList = new ArrayList<Map<String, Object>>();
        types = new ArrayList<String>();
        adapter = new AlsAdapter(ScoreAnalysisTActivity.this, dataList);
        listView.setAdapter(adapter);

        inflater = LayoutInflater.from(ScoreAnalysisTActivity.this);
        subjectMap = new HashMap<String, View>();
        titleList = new ArrayList<String>();
        handler = new AlsDetailHandler();
        scoreHelper = new ScoreHelper();
        mainContext = ScoreAnalysisTActivity.this;
        try {

            // Both paths end in initTitle then showData(0). Type 1 reaches them asynchronously
            // through AlsDetailHandler; the other path reaches them here on the spot.
            etType = getIntent().getIntExtra("type", 2);
            if (etType == 1) {
                ScoreInfo score = (ScoreInfo) getIntent().getExtras().get("score");
                getDetailInfo(score);
            } else {
                detailInfo = (ScoreDetailInfo) getIntent().getExtras().get("detail");
                if (detailInfo == null) {
                    Toast.makeText(mainContext, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                } else {
                    //initTitle成功了，才去初始化内容
                    if (initTitle()) {
                        scoreList = detailInfo.getSCLT();
                        showData(0);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加分析类型
     *
     * @param layout 添加到的布局
     * @param colors 各类型的颜色 色值
     */
    public void addType(LinearLayout layout, int[] colors) {
        // A single params object is shared by every item after the first. All of them get the same
        // 30-pixel left margin, while the first item keeps the default params from inflation.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < colors.length; i++) {
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.sco_als_t_type_item, null);
            ImageView img = (ImageView) item.findViewById(R.id.sco_als_t_type_img);
            TextView tv = (TextView) item.findViewById(R.id.sco_als_t_type_tv);
            img.setBackgroundColor(colors[i]);
            // types is filled in the same order as the grade bands, so legend entry i pairs colour
            // i with band i. This requires that there be no more colours than bands.
            tv.setText(types.get(i));
            if (i > 0) {
                params.leftMargin = 30;
                item.setLayoutParams(params);
            }
            layout.addView(item);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_list_class_item:
                Set<String> set = subjectMap.keySet();
                for (String s : set) {
                    // The clicked tab's tag is its index in titleList, so the name found here
                    // identifies the selected subject among the map's keys.
                    String name = titleList.get((Integer) v.getTag());
                    LinearLayout layout = (LinearLayout) subjectMap.get(s);
                    TextView tv = (TextView) layout.findViewById(R.id.notice_list_class_item_name);
                    View view = layout.findViewById(R.id.notice_list_class_item_line);
                    if (s.equals(name)) {
                        // The selected tab gets blue text and a blue underline, and every other
                        // tab is reset. This way only one tab looks selected, whichever tab was
                        // highlighted before.
                        tv.setTextColor(Color.parseColor("#559eff"));
                        view.setBackgroundColor(Color.parseColor("#559eff"));
                    } else {
                        tv.setTextColor(Color.parseColor("#000000"));
                        // Colour 0 is fully transparent, which hides the underline rather than
                        // painting it black.
                        view.setBackgroundColor(0);
                    }
                }
                try {
                    showData((Integer) v.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.sco_als_t_back:
                finish();
                break;
        }
    }

    /**
     * 初始化科目标题
     *
     * @return 是否有科目数据
     */
    private boolean initTitle() {
        // Returns true only when at least one subject tab was created.
        boolean z = false;

        List<Subject> scoLst = detailInfo.getSALT();
        if (scoLst != null && scoLst.size() > 0) {
            for (int i = 0; i < scoLst.size(); i++) {
                View view = inflater.inflate(R.layout.notice_list_class_item, null);
                TextView tv = (TextView) view.findViewById(R.id.notice_list_class_item_name);
                View v = view.findViewById(R.id.notice_list_class_item_line);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.notice_list_class_item);
                // Taken before addView, so the first tab gets tag 0, the second tag 1, and so on,
                // matching the index of its name in titleList.
                int count = titlelay.getChildCount();
                view.setTag(count);
                String name = scoLst.get(i).getSUNM();
                subjectMap.put(name, view);
                tv.setText(name);
                // The first tab starts highlighted because the callers then show subject 0.
                if (i == 0) {
                    tv.setTextColor(Color.parseColor("#559eff"));
                    v.setBackgroundColor(Color.parseColor("#559eff"));
                }
                // The click listener is the activity itself; onClick tells tabs apart by this id
                // and then by the stored tag.
                layout.setOnClickListener(this);

                titlelay.addView(view);
                titleList.add(name);
            }

            z = true;
        } else {
            Toast.makeText(ScoreAnalysisTActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
        return z;
    }

    /**
     * 展示数据
     *
     * @param tag 要展示的科目 位置从0开始
     */
    public void showData(int tag) {

        // Stays null if the database lookup throws, which is then handled like "no bands
        // configured".
        List<GradeSet> list = null;
        try {
            DbUtil db = DbUtil.getDatabase(this, StaticData.getInstance().getUserID());
            list = db.getScoreGradeSet(titleList.get(tag));
        } catch (Exception e) {
        }


        // Everything from the previous subject is cleared first, so switching tabs never mixes
        // counts or legend entries. The table header stays hidden until the bands are known.
        dataList.clear();
        types.clear();
        pieLay.removeAllViews();
        typeLay.removeAllViews();
        lstTitLay.setVisibility(View.GONE);
        lstTitLine.setVisibility(View.GONE);

        //如果年级无分段设置，使用默认分段设置
        if (list == null) {
            list = new ArrayList<GradeSet>();
        }
        // With no stored bands, the defaults from ConstData.AlsSet are used: one band per index of
        // grades, maxs and mins. Those arrays must therefore have equal length.
        if (list.size() == 0) {
            String name = "";
            try {
                name = detailInfo.getSALT().get(tag).getSUNM();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the subject name cannot be read, the method returns with the pie, legend and
            // table header cleared and hidden.
            if (name.equals("")) {
                return;
            }
            for (int i = 0; i < ConstData.AlsSet.grades.length; i++) {
                GradeSet gset = new GradeSet();
                gset.setGrade(ConstData.AlsSet.grades[i]);
                gset.setMax(ConstData.AlsSet.maxs[i]);
                gset.setMin(ConstData.AlsSet.mins[i]);
                gset.setSid(name);
                list.add(gset);
            }
        }

        lstTitLay.setVisibility(View.VISIBLE);
        lstTitLine.setVisibility(View.VISIBLE);
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("grade", list.get(i).getGrade());
            // Stored as a Float, because both the counting loop and AlsAdapter.getView cast this
            // value back to Float.
            map.put("amount", 0F);
            map.put("scale", "0.0%");
            dataList.add(map);
            types.add(list.get(i).getGrade());
        }
        adapter.notifyDataSetChanged();


        float sco = 0; //成绩
        float total = 0; //总数
        float scale = 0; //百分比
        float amount = 0; //数量

        percents = new float[list.size()];

        if (scoreList != null && scoreList.size() > 0) {
            // The total counts every student, including those whose score for this subject fails
            // to parse and is skipped below. Such students still lower every band's share.
            total = scoreList.size();
            for (int i = 0; i < scoreList.size(); i++) {
                try {
                    // tag picks this subject's score out of the student's list of scores, so it
                    // assumes that list is ordered like the tabs.
                    sco = Float.parseFloat(scoreList.get(i).getSULT().get(tag));
                } catch (Exception e) {
                    continue;
                }

                // Bands are checked in order, and break stops at the first match, so each score is
                // counted in at most one band. A score outside every band counts in none, and
                // shares then sum to under 100%.
                for (int j = 0; j < list.size(); j++) {
                    GradeSet gradeSet = list.get(j);
                    Map<String, Object> gMap = dataList.get(j);
                    amount = (Float) gMap.get("amount");

                    // Only the first band includes its maximum; later bands exclude their upper
                    // bound. So with a first band of 90 to 100 and a second of 80 to 90, a score
                    // of 90 lands in the first band.
                    if (j == 0) {
                        if (sco >= gradeSet.getMin() && sco <= gradeSet.getMax()) {
                            amount++;
                            // Example: with 40 students, the 10th score in a band gives 10 * 100 /
                            // 40 = 25, which is shown as "25.00%" and stored as a 90-degree slice.
                            scale = amount * 100 / total;
                            String scaStr = new DecimalFormat("##0.00").format(scale) + "%";
                            gMap.put("amount", amount);
                            gMap.put("scale", scaStr);
                            adapter.notifyDataSetChanged();
                            // Recomputed on each increment, so the final value reflects the band's
                            // full count. A band with no matches keeps 0 degrees.
                            percents[j] = scale * 360 / 100;
                            break;
                        }
                    } else {
                        if (sco >= gradeSet.getMin() && sco < gradeSet.getMax()) {
                            amount++;
                            scale = amount * 100 / total;
                            String scaStr = new DecimalFormat("##0.00").format(scale) + "%";
                            gMap.put("amount", amount);
                            gMap.put("scale", scaStr);
                            adapter.notifyDataSetChanged();
                            percents[j] = scale * 360 / 100;
                            break;
                        }
                    }
                }
            }
        }
        // A new chart is built on each call from this subject's angles; the legend then takes its
        // colours from it.
        pieChart = new PieChart(ScoreAnalysisTActivity.this, percents);
        pieLay.addView(pieChart);
        colors = pieChart.getColors();
        if (colors != null && colors.length > 0) {
            addType(typeLay, colors);
        }
    }

    /**
     * 请求获取详情数据
     */
    public void getDetailInfo(ScoreInfo score) {
        // With a null score nothing is requested, so the screen stays empty without any message.
        if (score != null) {
            scoreHelper.getScoreInfoTeacher(score.getSRID(), new RequestListener<ResponseBean>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(ResponseBean bean) {
                    boolean isSuccess = false;
                    Message msg = handler.obtainMessage();
                    // Counts as success only when the response has an empty error message and
                    // parses into a non-null detail object.
                    if (bean != null && bean.errorMsg.equals("")) {
                        try {
                            detailInfo = (ScoreDetailInfo) bean.resolveToObject(ScoreDetailInfo.class);
                            if (detailInfo != null) {
                                isSuccess = true;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The result goes back as a message rather than being used here, so building
                    // the tabs and chart runs on the handler's thread.
                    if (!isSuccess) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }

            });

        }

    }

    /**
     * 分析列表
     */
    public class AlsAdapter extends BaseAdapter {

        private List<Map<String, Object>> list = null;
        private LayoutInflater inflater = null;

        public AlsAdapter(Context context, List<Map<String, Object>> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            // The count follows dataList directly, so the table shows one row per grade band of
            // the current subject.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are reused when the ListView passes a convertView, so every field is set again
            // below for the current position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sco_als_lst_t_item, null);
            }
            Map<String, Object> map = list.get(position);
            TextView gradeTv = (TextView) convertView.findViewById(R.id.sco_als_t_grade);
            TextView amountTv = (TextView) convertView.findViewById(R.id.sco_als_t_amount);
            TextView scaleTv = (TextView) convertView.findViewById(R.id.sco_als_t_scale);

            gradeTv.setText(String.valueOf(map.get("grade")));
            float f = ((Float) map.get("amount"));
            // The count is kept as a Float for the share arithmetic and shown truncated to a whole
            // number.
            amountTv.setText(String.valueOf((int) (f)));
            scaleTv.setText(String.valueOf(map.get("scale")));
            return convertView;
        }

    }

    /**
     * 处理详情实体类解析的handler
     */
    public class AlsDetailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // What 1 means the detail was fetched and parsed. It repeats the non-network path
                // of init, but also catches errors thrown by showData.
                case 1:
                    //为空不去解析
                    if (detailInfo == null) {
                        Toast.makeText(mainContext, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    } else {
                        //initTitle成功了，才去初始化内容
                        if (initTitle()) {
                            scoreList = detailInfo.getSCLT();
                            try {
                                showData(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    break;

                // What 2 covers both a failed request and a failed parse; the user only sees the
                // no-data toast.
                case 2:
                    Toast.makeText(mainContext, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
