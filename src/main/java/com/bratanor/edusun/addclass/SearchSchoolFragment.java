/*
 * Searches schools by a typed keyword with request "EDU0300", lists the results and reports the id
 * of the tapped school through Callback.select. A tap on search sends the keyword, and the
 * listener posts either the parsed school list (what 0) or the error text (what -1) to a
 * main-looper handler. The handler passes the list to fillData, which rebuilds mAdapterList and
 * the list adapter and toggles the empty view. onItemClick reads the school id from mAdapterList
 * at the tapped position, so that list and the adapter rows have to stay in the same order.
 */
package com.bratanor.edusun.addclass;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseFragment;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.SchoolClassInfo;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.KeyboardHelper;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchSchoolFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = SearchSchoolFragment.class.getSimpleName();

    private Callback mCallback;

    private Button mBack;
    private Button mSearch;

    private EditText mName;
    private ListView mListView;
    private View mEmptyView;

    /**
     * One map per listed school with keys id, name and address, in the same order as the ListView
     * rows; each fillData call replaces it, and onItemClick looks rows up in it by position.
     */
    private List<Map<String, String>> mAdapterList;

    public SearchSchoolFragment(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addclass_search_school_fragment, container, false);
        mBack = (Button) view.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mSearch = (Button) view.findViewById(R.id.search);
        mSearch.setOnClickListener(this);

        mName = (EditText) view.findViewById(R.id.name);
        mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mEmptyView = view.findViewById(R.id.emptyView);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focusing the name field before showImm makes the keyboard open for it as soon as the
        // screen appears.
        mName.requestFocus();
        KeyboardHelper.showImm(mName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The keyboard is hidden while mName is still attached, and then the host
                // navigates back.
                hideImm();
                if (mCallback != null) {
                    mCallback.back();
                }
                break;

            case R.id.search:
                search(mName.getText().toString());
                break;

            default:
                break;
        }
    }

    private void search(String name) {
        // When StringUtil.isEmpty rejects the keyword, no search is sent and the field is cleared.
        if (StringUtil.isEmpty(name)) {
            mName.setText(null);

        } else {
            // 设置请求参数
            Map<String, String> param = new HashMap<>();
            // The keyword goes out under SHKEY exactly as typed.
            param.put("SHKEY", name);

            // 设置请求消息的监听
            RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
                @Override
                public void onStart() {
                    LogUtil.d(TAG, "搜索学校开始...");
                }

                @Override
                public void onComplete(final ResponseBean bean) {
                    LogUtil.d(TAG, "搜索学校结束...");
                    Message msg;
                    // Success is detected only by the quoted success marker appearing in ret at an
                    // index above 0; every other reply is reported with errorMsg.
                    if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
                        List<SchoolClassInfo> list = bean.resolveToListByGson(bean.success, SchoolClassInfo.class);
                        // The list is posted as it comes back, even when empty or null, and
                        // fillData turns that case into the empty view.
                        msg = handler.obtainMessage(0);
                        msg.obj = list;
                    } else {
                        msg = handler.obtainMessage(-1, bean.errorMsg);
                    }
                    msg.sendToTarget();
                }
            };

            // 发起请求
            EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU0300");
        }
    }

    @SuppressWarnings("unchecked")
    private void fillData(List<SchoolClassInfo> list) {
        // An empty or null result is swapped for an empty list so the loop and adapter below still
        // run, clearing any earlier rows, and the empty view is shown; the keyboard stays up so
        // the user can type a new keyword.
        if (ListUtils.isEmpty(list)) {
            list = new ArrayList<>();

            // 显示空view
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            // With results to show, the keyboard is hidden so it does not cover the list.
            hideImm();

            // 隐藏空view
            mEmptyView.setVisibility(View.GONE);
        }

        // A new list is built each time rather than appended to, so rows from the previous search
        // never linger.
        mAdapterList = new ArrayList<>();
        for (SchoolClassInfo info : list) {
            Map<String, String> map = new HashMap<>();
            map.put("id", info.getSCHID());
            map.put("name", info.getSCHNAME());
            map.put("address", info.getADDRESS());
            mAdapterList.add(map);
        }

        // SimpleAdapter shows only the name and address keys in each row; id is kept in the map
        // solely for onItemClick.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), mAdapterList, R.layout.addclass_search_school_item, new String[]{"name", "address"}, new int[]{R.id.name, R.id.address});
        mListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        hideImm();

        // position is the index of the tapped row, which matches the index into mAdapterList built
        // by the last fillData call.
        String schoolId = mAdapterList.get(position).get("id");
        // A row whose school id is empty is not passed on; a long toast reports the bad school
        // data instead.
        if (StringUtil.isEmpty(schoolId)) {
            Toast.makeText(getActivity(), R.string.error_学校资料出现问题, Toast.LENGTH_LONG).show();
        } else {
            if (mCallback != null) {
                mCallback.select(schoolId);
            }
        }
    }

    private void hideImm() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public interface Callback {
        void back();

        void select(String schoolId);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment has left its activity are ignored, since the
            // toast and list adapter need a context.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case 0:
                    // what 0 always carries the list posted by onComplete, so this unchecked cast
                    // matches what was sent.
                    List<SchoolClassInfo> list = (List<SchoolClassInfo>) msg.obj;
                    fillData(list);
                    break;

                default:
                    break;
            }
        }
    };
}
