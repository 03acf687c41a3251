/*
 * Presents one choice as an image, a label and a checkbox inside a bordered frame. The
 * constructors inflate the layout into this frame, and onFinishInflate looks up the three children
 * and starts the view unchecked. setChecked keeps the checkbox, the image's enabled state and the
 * green or grey border in step.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.cet.R;

public class CETView extends FrameLayout {

    private ImageView mCETImageIV;
    private TextView mCETLabelIV;
    private CheckBox mCETCheckCB;

    public CETView(Context context) {
        this(context, null);
    }

    public CETView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CETView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_cet, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCETImageIV = (ImageView) findViewById(R.id.iv_cet_img);
        mCETLabelIV = (TextView) findViewById(R.id.iv_cet_label);
        mCETCheckCB = (CheckBox) findViewById(R.id.cb_cet_check);
        setChecked(false);

    }

    public void setImage(int resourceId){
        mCETImageIV.setImageResource(resourceId);
    }

    public void setLabel(String label) {
        mCETLabelIV.setText(label);
    }

    public void setChecked(boolean checked) {
        mCETCheckCB.setChecked(checked);
        mCETImageIV.setEnabled(checked);
        if (checked) {
            setBackgroundResource(R.drawable.btn_round_border_green);
        } else {
            setBackgroundResource(R.drawable.btn_round_border_grey);
        }
    }
}
