/*
 * onCreateView obtains the view from the overridable inflateLayout, which subclasses may replace,
 * for example with data binding. It fills the annotated fields and then returns the view.
 * onViewCreated runs the subclass hooks.
 */
package com.youdao.cet.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.annotation.Injector;

/**
 * Base of the app's fragments: inflates getLayoutId(), sets the @ViewId fields from it, then calls
 * readIntent, initControls and setListeners in that order.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default inflateLayout inflates getLayoutId() without attaching; subclasses can
        // return another root instead.
        View view = inflateLayout(inflater, container);
        // Injection happens before the view is returned, so the fields are already set when the
        // hooks in onViewCreated run.
        Injector.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readIntent();
        initControls(savedInstanceState);
        setListeners();
    }

    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the view itself; container only
        // supplies layout params.
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract int getLayoutId();

    protected abstract void readIntent();

    protected abstract void initControls(Bundle savedInstanceState);

    protected abstract void setListeners();
}
