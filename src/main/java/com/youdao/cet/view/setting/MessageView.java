/*
 * Row view that inflates a label, a count text and a red dot, reads starting values from XML
 * attributes, and applies them once inflation finishes. All constructors chain to the
 * three-argument one. Values are kept in fields first because the child views are only looked up
 * in onFinishInflate.
 */
package com.youdao.cet.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.cet.R;

public class MessageView extends FrameLayout {
    private boolean mShowRedPoint;
    private String mLabel;
    private int mCount;

    private TextView mLabelTV;
    private TextView mCountTV;
    private ImageView mRedPointIV;

    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_message, this);
        if(attrs != null) {
            initAttrs(context, attrs);
        }
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.MessageView);
        try {
            // Values are read by index 0, 1 and 2, so the MessageView styleable must list the
            // label, the count and the red point in that order.
            mLabel = typed.getString(0);
            mCount = typed.getInt(1, 0);
            mShowRedPoint = typed.getBoolean(2, false);
        } finally {
            typed.recycle();
        }
    }

    /**
     * Runs after the constructor has stored the attributes; setLabel and setShowRedPoint both need
     * the child views found here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabelTV = (TextView) findViewById(R.id.tv_message_label);
        mCountTV = (TextView) findViewById(R.id.tv_new_message);
        mRedPointIV = (ImageView) findViewById(R.id.iv_red_point);
        setLabel(mLabel);
        setShowRedPoint(mShowRedPoint);
    }

    public void setLabel(String label) {
        mLabel = label;
        mLabelTV.setText(mLabel);
    }

    public void setCount(int count) {}

    /**
     * Switches between VISIBLE and GONE, so a hidden dot gives up its space in the layout.
     */
    public void setShowRedPoint(boolean showRedPoint) {
        mShowRedPoint = showRedPoint;
        if(mShowRedPoint){
            mRedPointIV.setVisibility(View.VISIBLE);
        }else{
            mRedPointIV.setVisibility(View.GONE);
        }
    }
}
