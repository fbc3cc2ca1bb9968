/*
 * Shows the outcome of creating a class: the class name, a class-code line and a QR image built
 * from the class id. The class is read from the fragment arguments under BUNDLE_CLASS when the
 * view is built, so the fragment must be created with an arguments Bundle. Pressing back hands the
 * class id to the Callback, which must already be set through setCallback or the click does
 * nothing. onDestroy recycles the QR bitmap that fillData generated.
 */
package com.bratanor.edusun.addclass;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseFragment;
import com.bratanor.edusun.model.SchoolClassInfo;
import com.bratanor.util.QrHelper;

import java.util.HashMap;
import java.util.Map;

public class CreateClassDoneFragment extends BaseFragment implements View.OnClickListener {
	
	public static final String BUNDLE_CLASS = "class";

	private Button mBack;
	private TextView mClassName;
	private TextView mClassCode;
	private ImageView mClassQr;
	private Bitmap mClassQrBmp;
	
	private SchoolClassInfo mClassInfo;
	private Callback mCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.addclass_create_class_done_fragment, container, false);
		mBack = (Button)view.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mClassName = (TextView)view.findViewById(R.id.className);
		mClassCode = (TextView)view.findViewById(R.id.classCode);
		mClassQr = (ImageView)view.findViewById(R.id.classQr);
		fillData();
		return view;
	}
	
	private void fillData() {
		// getArguments() is dereferenced directly, so a fragment shown without arguments fails
		// here; a Bundle lacking the key only leaves the views empty.
		mClassInfo = (SchoolClassInfo)getArguments().getSerializable(BUNDLE_CLASS);
		if (mClassInfo != null) {
			mClassName.setText(mClassInfo.getCLSNAME());
			mClassCode.setText(getString(R.string.班级码) + mClassInfo.getCLSID());
			
			// Gson turns the map into a JSON object with the keys codeType and keyID, and that
			// text is encoded as a 400 by 400 QR bitmap.
			Map<String, String> map = new HashMap<String, String>();
			map.put("codeType", "2");
			map.put("keyID", mClassInfo.getCLSID());
			mClassQrBmp = QrHelper.genQr(new Gson().toJson(map), 400, 400);
			mClassQr.setImageBitmap(mClassQrBmp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (mCallback != null) {
				// Passes null when the arguments held no class.
				mCallback.back(mClassInfo != null ? mClassInfo.getCLSID() : null);
			}
			break;
		}
	}
	
	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}
	
	@Override
	public void onDestroy() {
		// The image view reference is dropped before the bitmap is recycled, since a recycled
		// bitmap can no longer be drawn.
		mClassQr = null;
		if (mClassQrBmp != null) {
			mClassQrBmp.recycle();
		}
		super.onDestroy();
	}
	
	public interface Callback {
		void back(String clsId);
	}
}
