/*
 * Provides a bottom-anchored action sheet with a title, one action row and a cancel row. Callers
 * chain the setters, which return this, to supply the texts and optional listeners, and then call
 * show. onCreate copies the texts into the views only on the first show, so changes made after
 * that are not displayed. Tapping either row runs its listener, if one is set, and then closes the
 * sheet through dismis.
 */
package com.bratanor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.util.WindowInfo;

public class SingleActionSheet extends Dialog {
    private Context mContext;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;

    private String title;
    private String content;
    private String cancel;

    /**
     * Both listeners are optional; when a listener is null its row only closes the sheet.
     */
    private ActionSheetSelected actionSheetSelected;
    private ActionSheetCancel actionSheetCancel;

    public SingleActionSheet setActionSheetSelected(ActionSheetSelected actionSheetSelected) {
        this.actionSheetSelected = actionSheetSelected;
        return this;
    }

    public SingleActionSheet setActionSheetCancel(ActionSheetCancel actionSheetCancel) {
        this.actionSheetCancel = actionSheetCancel;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SingleActionSheet setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public SingleActionSheet setContent(String content) {
        this.content = content;
        return this;
    }

    public String getCancel() {
        return cancel;
    }

    public SingleActionSheet setCancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    public SingleActionSheet(Context context) {
        super(context, R.style.SingleActionSheet);
        this.mContext = context;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = LayoutInflater.from(mContext).inflate(R.layout.single_action_sheet, null);
        // The minimum width equals the screen width, so the sheet spans the whole display.
        v.setMinimumWidth(mContext.getResources().getDisplayMetrics().widthPixels);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Gravity BOTTOM anchors the sheet to the lower edge of the screen.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowInfo.getWidthDensity(mContext);
        params.height = WindowInfo.getHeightDensity(mContext);
        v.setLayoutParams(params);
        setContentView(v);

        tvTitle = (TextView) v.findViewById(R.id.action_sheet_title);
        tvContent = (TextView) v.findViewById(R.id.action_sheet_content);
        tvCancel = (TextView) v.findViewById(R.id.action_sheet_cancel);
        // Null texts are passed straight through, so any field the caller leaves unset shows as
        // empty.
        tvTitle.setText(title);
        tvContent.setText(content);
        tvCancel.setText(cancel);
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionSheetSelected == null) {
                    dismis();
                } else {
                    // The listener runs before the sheet closes, so it still sees the dialog as
                    // showing.
                    actionSheetSelected.onSelectedClick();
                    dismis();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionSheetCancel == null) {
                    dismis();
                } else {
                    // The cancel listener runs before dismissal, in the same order as the action
                    // row.
                    actionSheetCancel.onCancelClick();
                    dismis();
                }
            }
        });
    }

    /**
     * Callback for a tap on the content row.
     */
    public interface ActionSheetSelected {
        void onSelectedClick();
    }

    public interface ActionSheetCancel {
        void onCancelClick();
    }

    /**
     * Public close method that the row handlers call; it goes straight to Dialog.dismiss.
     */
    public void dismis() {
        super.dismiss();
    }
}
