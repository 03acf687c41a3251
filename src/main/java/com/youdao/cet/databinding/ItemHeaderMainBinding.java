/*
 * Binds the item_header_main layout, whose root is a single MainHeaderView and which has no
 * variables or expressions. The constructor maps that one view, clears its tag and queues one
 * pass. executeBindings only clears the dirty flags, so after that pass hasPendingBindings reports
 * false until invalidateAll sets the flag again.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ItemHeaderMainBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @SuppressWarnings("unused")
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    public final com.youdao.cet.view.MainHeaderView mainHeaderView;

    public ItemHeaderMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // One slot: index 0 is the root, and with no includes and no ID map nothing else is looked
        // up.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mainHeaderView = (com.youdao.cet.view.MainHeaderView) bindings[0];
        this.mainHeaderView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The only bit this binding uses; it makes hasPendingBindings return true until a
                // pass has consumed it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // There are no variables here, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Nothing is bound, so taking and clearing the flags is the whole pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = -0x1L;

    public static ItemHeaderMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ItemHeaderMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ItemHeaderMainBinding)DataBindingUtil.inflate(inflater, R.layout.item_header_main, root, attachToRoot, bindingComponent);
    }
    public static ItemHeaderMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ItemHeaderMainBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_header_main, null, false), bindingComponent);
    }
    public static ItemHeaderMainBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ItemHeaderMainBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root of item_header_main must carry the tag "layout/item_header_main_0"; any other
        // view throws RuntimeException.
        if (!"layout/item_header_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemHeaderMainBinding(bindingComponent, view);
    }
}
