/*
 * Binds the view_forum_banner layout, whose root is itself a BannerSlideView exposed as the public
 * slideView field. inflate and bind both reach the constructor, which maps a single slot, links
 * the root to this binding and marks it dirty. No variables or child ids exist, so executeBindings
 * only clears mDirtyFlags and callers work with slideView directly.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ViewForumBannerBinding extends ViewDataBinding {

    /**
     * Null because no layouts are included.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Null since the root is the only bound view and needs no id entry.
        sViewsWithIds = null;
    }
    // views
    public final com.youdao.cet.view.BannerSlideView slideView;

    public ViewForumBannerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Count 1: the array holds only the root at index 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        // The root itself is the slide view, so the field is public rather than a private root
        // field.
        this.slideView = (com.youdao.cet.view.BannerSlideView) bindings[0];
        // Clears the layout tag that bind matched against.
        this.slideView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones start value with the single dirty bit.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means a rebind was requested and has not yet run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so false is returned for any id.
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
            // Reset under the lock so invalidateAll and this pass do not interleave on the field.
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public static ViewForumBannerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewForumBannerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ViewForumBannerBinding>inflate(inflater, R.layout.view_forum_banner, root, attachToRoot, bindingComponent);
    }
    public static ViewForumBannerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewForumBannerBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with a null parent, then routes through bind for the tag check.
        return bind(inflater.inflate(R.layout.view_forum_banner, null, false), bindingComponent);
    }
    public static ViewForumBannerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewForumBannerBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's, or is null, throws here.
        if (!"layout/view_forum_banner_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewForumBannerBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
