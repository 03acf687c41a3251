package com.youdao.community.webapp;

import android.os.Bundle;

import com.youdao.community.activity.base.BaseActivity;

public abstract class WebAppBaseActionBarActivity extends BaseActivity {

    private static final String SPECIAL_MODEL = "H30-T10";

    protected WebFactory.Options mWebOptions;// 配置参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options are read before initWhenCreate so subclasses see them during setup.
        mWebOptions = WebAppAgent.getOptionsInActivity(this);
        initActionBar();
        initWhenCreate(savedInstanceState);
    }

    /**
     * config about actionbar
     */
    protected abstract void configActionbar();

    protected abstract void initWhenCreate(Bundle savedInstanceState);

    /**
     * Whether no actionbar.
     *
     * @return shown state
     */
    public boolean isNoActionbar() {
        // Without options the action bar counts as shown.
        return mWebOptions != null && !mWebOptions.hasActionbar;
    }

    /**
     * Add method to set actionbar shown or not, which sub class will override to supply this
     * method.
     * <p>
     * Default method will do nothing.
     *
     * @param show show
     */
    public void setActionbarShown(boolean show) {
    }

    private void initActionBar() {
    }

}
