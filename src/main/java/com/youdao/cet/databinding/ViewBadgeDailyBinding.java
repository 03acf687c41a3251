/*
 * Binds the view_badge_daily layout, a LinearLayout root with an image view and a TextView, and
 * exposes those two children as public fields. The constructor gets a three-slot array from
 * mapBindings, picks each view by the slot that sViewsWithIds gave its id, then links the root to
 * this binding and marks it dirty. With no variables, executeBindings only resets mDirtyFlags, so
 * callers fill the icon and date themselves through the fields.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ViewBadgeDailyBinding extends ViewDataBinding {

    /**
     * Null since no other layouts are included.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Ids get slots 1 and 2 in this order; slot 0 is the root, giving three slots in all.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_badge_icon, 1);
        sViewsWithIds.put(R.id.tv_badge_date, 2);
    }
    // views
    public final com.youdao.ydimage.YDNetworkImageView ivBadgeIcon;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView tvBadgeDate;

    public ViewBadgeDailyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Count 3 covers the root plus both ids; each entry is found by slot, not by the order of
        // assignments below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        // Slot 1 comes from R.id.iv_badge_icon in the static map.
        this.ivBadgeIcon = (com.youdao.ydimage.YDNetworkImageView) bindings[1];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's layout tag now that mapping is done.
        this.mboundView0.setTag(null);
        // Slot 2 comes from R.id.tv_badge_date.
        this.tvBadgeDate = (android.widget.TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Marks the binding stale with its only flag and schedules a rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until the first executeBindings, since the
            // constructor calls invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so false is returned for every id.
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
            // Zeroed under the lock so a concurrent invalidateAll is not overwritten unseen.
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public static ViewBadgeDailyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewBadgeDailyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ViewBadgeDailyBinding>inflate(inflater, R.layout.view_badge_daily, root, attachToRoot, bindingComponent);
    }
    public static ViewBadgeDailyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewBadgeDailyBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with a null parent and then calls bind, which checks the tag before
        // constructing.
        return bind(inflater.inflate(R.layout.view_badge_daily, null, false), bindingComponent);
    }
    public static ViewBadgeDailyBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewBadgeDailyBinding bind(View view, DataBindingComponent bindingComponent) {
        // A mismatched or missing tag throws, so only views from view_badge_daily are accepted.
        if (!"layout/view_badge_daily_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewBadgeDailyBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
