/*
 * Reads a serialized exam list from the intent, sorts it oldest first, and builds two views from
 * it: three-column rows for the list and points for the line chart. showTotal and showSingle each
 * rebuild rows, refresh the adapter and feed the chart. isTotal records which mode is shown, so
 * list taps redraw the chart only in subject mode. Scores stay strings: toFloat keeps non-numeric
 * ones out of the chart and the differences, and textOr shows "-" for blanks. The chart scales
 * points between their own minimum and maximum, not from zero.
 */
package com.bratanor.edusun.main.grade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.model.ScoreInfoP;
import com.bratanor.edusun.model.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 成绩分析(家长)：由成绩列表传入"scoLst"。
 * 总分：各次考试的总分走势和名次；单科：最近一次考试的各科成绩及与上一次相比的变化，点一科看这科的走势。
 */
public class ScoreAnalysisPActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index order is time order after the sort in onCreate; showSingle's backward searches rely on
     * it.
     */
    private List<ScoreInfoP> exams = new ArrayList<ScoreInfoP>(); // 按时间从早到晚
    /**
     * Each row is name, score and a third column, which holds the rank in total mode and the
     * change in subject mode. The item click reads row[0] as the subject name.
     */
    private List<String[]> rows = new ArrayList<String[]>(); // 列表数据：三列文字
    private RowAdapter adapter = null;
    private ScoreLineView lineView = null;
    private TextView headName = null, headScore = null, headRank = null;
    private boolean isTotal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_als_p);

        Button backBtn = (Button) findViewById(R.id.sco_als_p_back);
        RadioButton totalBtn = (RadioButton) findViewById(R.id.sco_als_p_total);
        RadioButton singleBtn = (RadioButton) findViewById(R.id.sco_als_p_single);
        backBtn.setOnClickListener(this);
        totalBtn.setOnClickListener(this);
        singleBtn.setOnClickListener(this);

        LinearLayout chartLay = (LinearLayout) findViewById(R.id.sco_als_p_chart_lay);
        lineView = new ScoreLineView(this);
        chartLay.addView(lineView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout head = (LinearLayout) findViewById(R.id.sco_als_p_head);
        headName = (TextView) head.findViewById(R.id.sco_als_p_item_name);
        headScore = (TextView) head.findViewById(R.id.sco_als_p_item_score);
        headRank = (TextView) head.findViewById(R.id.sco_als_p_item_rank);

        ListView listView = (ListView) findViewById(R.id.sco_als_p_lsv);
        adapter = new RowAdapter(this);
        listView.setAdapter(adapter);
        // In total mode a tap does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isTotal) {
                    showSubjectTrend(rows.get(position)[0]);
                }
            }
        });

        // Any exception while reading the extra is printed, and the screen continues with no
        // exams.
        try {
            @SuppressWarnings("unchecked")
            List<ScoreInfoP> list = (List<ScoreInfoP>) getIntent().getSerializableExtra("scoLst");
            if (list != null) {
                exams.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SRTM is "yyyy-MM-dd HH:mm:ss", so text order is time order.
        Collections.sort(exams, new Comparator<ScoreInfoP>() {
            @Override
            public int compare(ScoreInfoP a, ScoreInfoP b) {
                // String.valueOf makes a null SRTM the text "null", so the comparison never
                // throws. 'n' sorts after digits, so such exams end up last and count as newest.
                return String.valueOf(a.getSRTM()).compareTo(String.valueOf(b.getSRTM()));
            }
        });
        if (exams.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
        // setChecked does not fire the click listener, so the first view is built explicitly.
        totalBtn.setChecked(true);
        showTotal();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sco_als_p_back:
                finish();
                break;
            case R.id.sco_als_p_total:
                showTotal();
                break;
            case R.id.sco_als_p_single:
                showSingle();
                break;
        }
    }

    /**
     * 总分：每次考试一行，图为总分走势
     */
    private void showTotal() {
        isTotal = true;
        headName.setText("考试");
        headScore.setText("总分");
        headRank.setText("名次");
        rows.clear();
        List<String> labels = new ArrayList<String>();
        List<Float> values = new ArrayList<Float>();
        for (ScoreInfoP exam : exams) {
            // Every exam gets a row, but only numeric totals become chart points, so the chart can
            // have fewer points than rows.
            rows.add(new String[]{exam.getSRNM(), textOr(exam.getTOT()), textOr(exam.getRANK())});
            Float tot = toFloat(exam.getTOT());
            if (tot != null) {
                labels.add(exam.getSRNM());
                values.add(tot);
            }
        }
        adapter.notifyDataSetChanged();
        lineView.setData(labels, values);
    }

    /**
     * 单科：最近一次有科目成绩的考试，每科一行，变化为与上一次同科成绩之差
     */
    private void showSingle() {
        isTotal = false;
        headName.setText("科目");
        headScore.setText("最近成绩");
        headRank.setText("变化");
        rows.clear();
        // The newest exam with a non-empty subject list; stays -1 if none has one.
        int last = -1;
        for (int i = exams.size() - 1; i >= 0; i--) {
            if (exams.get(i).getSCLT() != null && !exams.get(i).getSCLT().isEmpty()) {
                last = i;
                break;
            }
        }
        if (last >= 0) {
            for (Subject subject : exams.get(last).getSCLT()) {
                String change = "-";
                Float now = toFloat(subject.getSCRE());
                Float before = null;
                // Walks back to the nearest earlier exam where this subject has a numeric score. A
                // non-numeric match leaves before null and the search goes on.
                for (int i = last - 1; i >= 0 && before == null; i--) {
                    Subject old = findSubject(exams.get(i), subject.getSUNM());
                    if (old != null) {
                        before = toFloat(old.getSCRE());
                    }
                }
                if (now != null && before != null) {
                    // now 90 and before 85 give "+5"; now 88 and before 92.5 give "-4.5"; equal
                    // scores give "0".
                    float diff = now - before;
                    change = (diff > 0 ? "+" : "") + formatNumber(diff);
                }
                String score = textOr(subject.getSCRE());
                // With a full mark the score shows as "88/100".
                if (subject.getSFUL() != null && subject.getSFUL().length() > 0) {
                    score = score + "/" + subject.getSFUL();
                }
                rows.add(new String[]{subject.getSUNM(), score, change});
            }
        }
        adapter.notifyDataSetChanged();
        // With no rows the chart is cleared; otherwise it starts on the first subject's trend.
        if (rows.isEmpty()) {
            lineView.setData(new ArrayList<String>(), new ArrayList<Float>());
        } else {
            showSubjectTrend(rows.get(0)[0]);
        }
    }

    /**
     * 图中显示某一科在各次考试的得分率(%)走势
     */
    private void showSubjectTrend(String subjectName) {
        List<String> labels = new ArrayList<String>();
        List<Float> values = new ArrayList<Float>();
        for (ScoreInfoP exam : exams) {
            Subject subject = findSubject(exam, subjectName);
            if (subject == null) {
                continue;
            }
            Float score = toFloat(subject.getSCRE());
            Float full = toFloat(subject.getSFUL());
            if (score != null) {
                labels.add(exam.getSRNM());
                // Percent of the full mark: 45 of 50 plots as 90. Without a positive full mark the
                // raw score is plotted.
                values.add(full != null && full > 0 ? score * 100 / full : score);
            }
        }
        lineView.setData(labels, values);
    }

    private static Subject findSubject(ScoreInfoP exam, String name) {
        if (exam.getSCLT() == null || name == null) {
            return null;
        }
        for (Subject subject : exam.getSCLT()) {
            if (name.equals(subject.getSUNM())) {
                return subject;
            }
        }
        return null;
    }

    /**
     * Grades such as "A" or comments are not numbers and give null.
     */
    private static Float toFloat(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String textOr(String text) {
        return text == null || text.trim().length() == 0 ? "-" : text;
    }

    private static String formatNumber(float f) {
        // Whole numbers lose the decimal: 5.0 gives "5" and 4.5 gives "4.5".
        return f == (int) f ? String.valueOf((int) f) : String.format("%.1f", f);
    }

    /**
     * 分析列表
     */
    private class RowAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        RowAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sco_als_p_item, parent, false);
            }
            String[] row = rows.get(position);
            ((TextView) convertView.findViewById(R.id.sco_als_p_item_name)).setText(row[0]);
            ((TextView) convertView.findViewById(R.id.sco_als_p_item_score)).setText(row[1]);
            ((TextView) convertView.findViewById(R.id.sco_als_p_item_rank)).setText(row[2]);
            return convertView;
        }
    }

    /**
     * 折线图：每个点为一次考试，下面标考试名称，点上标数值
     */
    private static class ScoreLineView extends View {
        private List<String> labels = new ArrayList<String>();
        private List<Float> values = new ArrayList<Float>();
        private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint axisPaint = new Paint();

        ScoreLineView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            linePaint.setColor(Color.parseColor("#559eff"));
            linePaint.setStrokeWidth(2 * density);
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(11 * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            axisPaint.setColor(Color.LTGRAY);
        }

        /**
         * Keeps the given lists rather than copying them; callers build new lists for each call.
         */
        void setData(List<String> labels, List<Float> values) {
            this.labels = labels;
            this.values = values;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The text size is the margin unit: one on each side, and two above and below for the
            // value and label text.
            float text = textPaint.getTextSize();
            float left = text, right = getWidth() - text;
            float top = text * 2, bottom = getHeight() - text * 2;
            canvas.drawLine(left, bottom, right, bottom, axisPaint);
            if (values.isEmpty()) {
                canvas.drawText("暂无可分析的成绩", getWidth() / 2f, getHeight() / 2f, textPaint);
                return;
            }
            // An equal minimum and maximum would divide by zero, so range becomes 1 and all points
            // sit on the bottom line.
            float max = Collections.max(values), min = Collections.min(values);
            float range = max - min == 0 ? 1 : max - min;
            int n = values.size();
            float step = n > 1 ? (right - left) / (n - 1) : 0;
            float prevX = 0, prevY = 0;
            for (int i = 0; i < n; i++) {
                // A single point is centered horizontally.
                float x = n > 1 ? left + step * i : getWidth() / 2f;
                // For values 60, 80 and 100, the minimum is 60 and the range 40, so 80 lands
                // halfway between bottom and top.
                float y = bottom - (values.get(i) - min) / range * (bottom - top);
                if (i > 0) {
                    canvas.drawLine(prevX, prevY, x, y, linePaint);
                }
                canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 2, linePaint);
                canvas.drawText(formatNumber(values.get(i)), x, y - text / 2, textPaint);
                // labels and values are indexed together, which holds because every caller adds to
                // both in pairs.
                canvas.drawText(labels.get(i), x, bottom + text * 1.5f, textPaint);
                prevX = x;
                prevY = y;
            }
        }
    }
}
