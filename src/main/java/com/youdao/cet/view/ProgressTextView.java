/*
 * Paints a translucent theme-coloured rectangle first, then the normal TextView content over it.
 * setmProgress clamps and stores the value and invalidates, and onDraw sizes the rectangle from
 * it.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youdao.cet.R;

/**
 * TextView whose background fills from the left by a progress of 0 to 100.
 */
public class ProgressTextView extends TextView {

    private int mProgress = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(getResources().getColor(R.color.theme_green_trans));
    }

    public void setmProgress(int progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0, which keeps the rectangle inside
        // the view.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgress > 0) {
            // For a 300 px wide view at progress 40, 300 * 40 / 100f fills 120 px.
            canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
        }
        // The superclass draws after the rectangle so the text lies on top of the fill.
        super.onDraw(canvas);
    }
}
