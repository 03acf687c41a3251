/*
 * Settings row with a title, an optional arrow and an optional marker for new content. The
 * constructors inflate the layout and read the title and two flags from attributes into fields.
 * onFinishInflate finds the child views and calls setParams, which applies all three fields to
 * them. Each setter stores its field and then reruns the whole of setParams.
 */
package com.youdao.cet.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.cet.R;

public class PreferenceNormalView extends RelativeLayout{
    private TextView mViewTitle;
    private ImageView mViewArrow;
    private View mViewNew;
    private String mTitle;
    private boolean mShowArrow;
    private boolean mShowNew;
    public PreferenceNormalView(Context context) {
        super(context);
        initView(context);
    }

    public PreferenceNormalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initAttrs(context,attrs);
    }

    public PreferenceNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttrs(context,attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewTitle = (TextView)findViewById(R.id.title);
        mViewArrow = (ImageView)findViewById(R.id.arrow);
        // The marker is looked up as a plain View, so any view type under that id works.
        mViewNew = (View)findViewById(R.id.new_update);
        setParams();
    }
    /**
     * 进行初始化
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.setting_pref_normal, this);
    }
    /**
     * 初始化XML属性数值
     * @param context
     * @param attrs
     */
    private void initAttrs(Context context,AttributeSet attrs){
        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.SettingNormal);
        try{
            mTitle = typed.getString(0);
            // When an attribute is absent the arrow shows and the marker stays hidden; indices 0,
            // 1 and 2 must match the order in the SettingNormal styleable.
            mShowArrow = typed.getBoolean(1, true);
            mShowNew = typed.getBoolean(2, false);
        }finally{
            typed.recycle();
        }
    }

    /**
     * Rewrites every child from the fields each time, so a single setter call also reapplies the
     * title and both flags.
     */
    private void setParams() {
        mViewTitle.setText(mTitle);

        // Hidden parts use GONE rather than INVISIBLE, so they take no space in the row.
        if(mShowArrow){
            mViewArrow.setVisibility(View.VISIBLE);
        }else{
            mViewArrow.setVisibility(View.GONE);
        }

        if(mShowNew){
            mViewNew.setVisibility(View.VISIBLE);
        }else{
            mViewNew.setVisibility(View.GONE);
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
        setParams();
    }

    public boolean isShowArrow() {
        return mShowArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.mShowArrow = showArrow;
        setParams();
    }

    public boolean isShowNew() {
        return mShowNew;
    }

    public void setShowNew(boolean ShowNew) {
        this.mShowNew = ShowNew;
        setParams();
    }
}
