package com.youdao.cet.fragment.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A BaseFragment whose layout is a data-binding layout, bound into {@link #binder}.
 */
public abstract class BaseBindingFragment extends BaseFragment {

    protected ViewDataBinding binder;

    @Override
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        binder = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        return binder.getRoot();
    }
}
