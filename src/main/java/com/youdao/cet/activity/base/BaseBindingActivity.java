package com.youdao.cet.activity.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;

/**
 * A BaseActivity whose layout is a data-binding layout, bound into {@link #binding}.
 */
public abstract class BaseBindingActivity extends BaseActivity {

    protected ViewDataBinding binding;

    @Override
    protected void setLayout(int layoutId) {
        binding = DataBindingUtil.setContentView(this, layoutId);
    }
}
