/*
 * Modal loading dialog that shows a message in either the default tips layout or a layout the
 * caller supplies. The text can be set before the dialog is created and is applied in onCreate.
 */
package com.bratanor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.bratanor.edusun.R;

/**
 * loading 动画对话框
 */
public class LoadingDialog extends AlertDialog {

    private int layoutId;
    private String message = null;
    private TextView tips_loading_msg;

    /**
     * The given layout must contain a TextView with id tips_loading_msg, because onCreate sets the
     * message on it.
     */
    public LoadingDialog(Context context, int layouId, String msg) {
        super(context, R.style.dialog);
        this.layoutId = layouId;
        this.message = msg;
    }

    public LoadingDialog(Context context, String msg) {
        super(context, R.style.dialog);
        this.layoutId = R.layout.view_tips_loading;
        this.message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.layoutId);
        tips_loading_msg = (TextView) findViewById(R.id.tips_loading_msg);
        tips_loading_msg.setText(this.message);
        // Neither the back key nor a touch outside closes it, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setText(String str) {
        this.message = str;
        // 对话框尚未创建时只保存文字, onCreate 中再显示
        if (tips_loading_msg != null) {
            tips_loading_msg.setText(this.message);
        }
    }

    /**
     * Resolves the resource id and delegates, so text set before creation is kept the same way.
     */
    public void setText(int strId) {
        String st = getContext().getResources().getString(strId);
        setText(st);
    }

}
