/*
 * Settings row with a title, an optional summary and a check box. The constructors inflate the
 * layout and, when they are given attributes, store the title and summary in fields.
 * onFinishInflate then finds the child views and calls setParams to display those fields. setTitle
 * and setSummary update a field and rerun setParams, while the check state and its listener go
 * straight to the CheckBox.
 */
package com.youdao.cet.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.cet.R;

public class PreferenceCheckView extends RelativeLayout{
    private TextView mViewTitle;
    private TextView mViewSummary;
    private CheckBox mCheckBox;
    private String mTitle;
    private String mSummary;

    public PreferenceCheckView(Context context) {
        super(context);
        initView(context);
    }

    public PreferenceCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating and reading attributes only fill the layout and the string fields; the view
        // fields stay null until onFinishInflate.
        initView(context);
        initAttrs(context,attrs);
    }

    public PreferenceCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttrs(context,attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewTitle = (TextView)findViewById(R.id.title);
        mViewSummary = (TextView)findViewById(R.id.summary);
        mCheckBox = (CheckBox)findViewById(R.id.check);
        setParams();
    }
    /**
     * 进行初始化
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.setting_pref_check, this);
    }
    /**
     * 初始化XML属性数值
     * @param context
     * @param attrs
     */
    private void initAttrs(Context context,AttributeSet attrs){
        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.SettingCheck);
        try{
            // The title is read from index 1 and the summary from index 0, so these indices must
            // follow the attribute order in the SettingCheck styleable.
            mTitle = typed.getString(1);
            mSummary = typed.getString(0);
        }finally{
            typed.recycle();
        }
    }

    private void setParams(){
        mViewTitle.setText(mTitle);
        // A null or empty summary hides its line with GONE, leaving the title alone in the row;
        // any other text is shown.
        if(TextUtils.isEmpty(mSummary)){
            mViewSummary.setVisibility(View.GONE);
        }else{
            mViewSummary.setVisibility(View.VISIBLE);
            mViewSummary.setText(mSummary);
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
        setParams();
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
        setParams();
    }

    /**
     * The check state is kept only in the CheckBox, not in a field, so this and the two methods
     * below need the view found in onFinishInflate.
     */
    public boolean isChecked(){
        return mCheckBox.isChecked();
    }

    public void setChecked(boolean checked){
        mCheckBox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        mCheckBox.setOnCheckedChangeListener(listener);
    }
}
