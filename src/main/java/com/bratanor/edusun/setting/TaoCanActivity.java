/*
 * Shows a list of payment packages passed in through the intent extra taocanlist and returns the
 * index of the one the user taps. The inner adapter builds one row per PayHelper.Pay, showing its
 * MONEY and NAME. A row click sets RESULT_OK with the extra position and finishes. The caller must
 * therefore map that index back into its own copy of the list.
 */
package com.bratanor.edusun.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.setting.pay.PayHelper;

import java.util.List;

/**
 * 描述:选择套餐的Activity
 * <p/>
 */
public class TaoCanActivity extends BaseActivity {

    private ListView listview;
    private TaoCanPayAdapter adapter;
    private List<PayHelper.Pay> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tao_can);

        // The serializable extra is cast to a raw List; the adapter later calls size() and get()
        // on it directly.
        list = (List) getIntent().getSerializableExtra("taocanlist");
        adapter = new TaoCanPayAdapter(TaoCanActivity.this, list);
        listview = (ListView) (findViewById(R.id.taocan_list));
        listview.setAdapter(adapter);

        findViewById(R.id.taocan_btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //适配器
    public class TaoCanPayAdapter extends BaseAdapter {
        private Context context;
        private List<PayHelper.Pay> list;

        /**
         * Holds the caller's list itself; counts and rows follow its contents and order.
         */
        public TaoCanPayAdapter(Context context, List<PayHelper.Pay> list) {
            this.context = context;
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // Item ids are simply the row positions.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh taocan_row is inflated for each call, and only the money and name fields are
            // filled.
            View view = LayoutInflater.from(context).inflate(R.layout.taocan_row, null);
            TextView tv_money = (TextView) view.findViewById(R.id.taocan_money);
            TextView tv_long = (TextView) view.findViewById(R.id.taocan_long);

            PayHelper.Pay pay = list.get(position);
            tv_money.setText(pay.getMONEY());
            tv_long.setText(pay.getNAME());
            // As an inner class, the adapter's setResult and finish act on the enclosing
            // TaoCanActivity. The final position captured here is the index returned: tapping the
            // third row returns position 2.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("position", position);
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
            return view;
        }
    }

}
