/*
 * Binds the fragment_ke layout, whose root is a SwipeRefreshLayout that contains a WebView, and
 * exposes both as public fields. inflate and bind both end in the constructor, which maps two
 * slots, links the root to this binding and requests a first rebind. No variables or observed
 * fields exist, so mDirtyFlags only moves from set to cleared when executeBindings runs.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class FragmentKeBinding extends ViewDataBinding {

    /**
     * Null as no layouts are included.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Only the WebView needs an id entry; the root reaches slot 0 without one.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.webview, 1);
    }
    // views
    public final android.support.v4.widget.SwipeRefreshLayout refreshLayout;
    public final android.webkit.WebView webview;

    /**
     * The root is public here, so callers use refreshLayout directly instead of a private root
     * field.
     */
    public FragmentKeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Count 2 gives slot 0 for refreshLayout and slot 1 for webview, as R.id.webview maps to
        // 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.refreshLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[0];
        // Removes the layout tag from the root after mapping, leaving the webview tag as it was.
        this.refreshLayout.setTag(null);
        this.webview = (android.webkit.WebView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the one flag this binding has; setting it is enough to mark the whole
                // binding stale.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means invalidateAll ran and executeBindings has not yet cleared the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so any id yields false.
        switch(variableId) {
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing happens under the lock so hasPendingBindings can never see a half-written
            // value.
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public static FragmentKeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentKeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // With a parent, DataBindingUtil inflates and builds the binding, optionally attaching to
        // the parent.
        return DataBindingUtil.<FragmentKeBinding>inflate(inflater, R.layout.fragment_ke, root, attachToRoot, bindingComponent);
    }
    public static FragmentKeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentKeBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_ke, null, false), bindingComponent);
    }
    public static FragmentKeBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentKeBinding bind(View view, DataBindingComponent bindingComponent) {
        // Fails for any view whose tag is not this layout's, including a view with no tag.
        if (!"layout/fragment_ke_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentKeBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
