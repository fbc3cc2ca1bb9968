/*
 * Draws an animated pie chart with one filled wedge per entry of percents, where each value is
 * used directly as a sweep in degrees. The percents constructor calls initData, which builds one
 * paint and one stored colour per slice; getColors exposes those colours. On every draw, each
 * wedge's animated sweep grows by SWEEP_INC toward its target, and invalidate asks for the next
 * frame. The view always measures itself as a square twice mRadius on each side.
 */
package com.bratanor.edusun.main.grade.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PieChart extends View {

    private RectF mBigOval = null;
    private int mRadius = 60;
    private final static String TAG = "---PinChart---";
    private float[] percents;
    private Paint[] mPaints;
    private int[] colors;

    /**
     * Sweep in degrees drawn so far for each slice, grown each frame until it reaches that slice's
     * value; it has room for ten slices.
     */
    float[] mSweep = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Layout-inflated instances leave percents null, so onDraw paints nothing and initData is
     * skipped.
     */
    public PieChart(Context context, AttributeSet atr) {
        super(context, atr);
    }

    public PieChart(Context context, float[] percents) {
        super(context);
        this.percents = percents;
        initData();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        if (percents != null) {
            if (mBigOval == null) {
                Log.v(TAG, "--" + "onDraw" + "---" + "getWidth()" + "---" + getWidth() + "---");
                // The oval is built once, on the first draw, when getWidth is known. It is centred
                // horizontally with its top at y=0; for example, width 200 and radius 60 give left
                // 40, right 160 and bottom 120.
                mBigOval = new RectF((float) (getWidth() / 2d - mRadius),
                        0,
                        (float) (getWidth() / 2d) + mRadius,
                        mRadius * 2);
            }
            float start = 0f;
            for (int i = 0; i < percents.length; i++) {
                canvas.drawArc(mBigOval, start, mSweep[i], true, mPaints[i]);
                // Start angles advance by the full target rather than the animated sweep, so each
                // wedge grows from its final starting angle.
                start += percents[i];
                if (mSweep[i] < percents[i]) {
                    mSweep[i] += SWEEP_INC;
                }
            }
            super.onDraw(canvas);
            // Requests another draw, so the sweeps keep advancing one step per frame.
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever super.onMeasure set, so the parent's size constraints are ignored.
        this.setMeasuredDimension(mRadius * 2, mRadius * 2);

    }

    private final static float SWEEP_INC = 1f;

    public void initData() {
        if (percents != null) {
            mPaints = new Paint[percents.length];
            colors = new int[percents.length];
            for (int i = 0; i < percents.length; i++) {
                mPaints[i] = new Paint();
                mPaints[i].setAntiAlias(true);
                mPaints[i].setStyle(Style.FILL);
                // Each slice's colour is a fixed base plus a fixed integer step times its index.
                // The same value goes into colors, so callers can match a colour to its slice.
                mPaints[i].setColor(i * 27166816 - 2012221440);
                colors[i] = i * 27166816 - 2012221440;
            }
        }
    }

    public int[] getColors() {
        return this.colors;
    }

}
