/*
 * Entry screen of the add-class flow: each of the four clickable views forwards to one Callback
 * method, so the host activity decides what each choice opens.
 */
package com.bratanor.edusun.addclass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseFragment;

/**
 * 加入班级页面：邀请码添加，搜索学校，扫描二维码
 */
public class AddClassFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mSearchCode;
    private RelativeLayout mSearchSchool;
    private RelativeLayout mScanQr;

    private Button mBack;

    /**
     * Set only by newInstance and never saved in the arguments, so a fragment that the system
     * recreates has a null callback and its clicks do nothing.
     */
    private Callback mCallback;

    /**
     * Builds the fragment through the base class factory with no arguments and stores the
     * callback; if the factory throws, null is returned, so callers must handle null.
     */
    public static AddClassFragment newInstance(Callback callback) {
        AddClassFragment fragment = null;
        try {
            fragment = newInstance(null, AddClassFragment.class);
            fragment.mCallback = callback;
        } catch (Exception ignored) {
            fragment = null;
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addclass_fragment, container, false);

        mBack = (Button) view.findViewById(R.id.backButton);
        mBack.setOnClickListener(this);

        mSearchCode = (RelativeLayout) view.findViewById(R.id.searchByCode);
        mSearchCode.setOnClickListener(this);

        mSearchSchool = (RelativeLayout) view.findViewById(R.id.searchSchool);
        mSearchSchool.setOnClickListener(this);

        mScanQr = (RelativeLayout) view.findViewById(R.id.scanQr);
        mScanQr.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                // Every branch checks for a null callback, so a click with no host callback is
                // ignored.
                if (mCallback != null) {
                    mCallback.back();
                }
                break;
            case R.id.searchByCode:
                if (mCallback != null) {
                    mCallback.toSearchByCode();
                }
                break;
            case R.id.searchSchool:
                if (mCallback != null) {
                    mCallback.toSearchSchool();
                }
                break;
            case R.id.scanQr:
                if (mCallback != null) {
                    mCallback.toScanQr();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the host activity; each method matches one clickable view in the layout.
     */
    public interface Callback {
        void toSearchSchool();

        void toSearchByCode();

        void toScanQr();

        void back();
    }
}
