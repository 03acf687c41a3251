/*
 * Binds the view_calendar_checker layout, a LinearLayout root holding two image views, a TextView
 * and a GridView, and exposes those four children. The constructor asks mapBindings for five
 * slots, takes each child by the slot its id was given in the static map, then links the root to
 * this binding and requests a rebind. No variables exist, so the dirty-flag methods only set and
 * clear mDirtyFlags and callers drive the views through the fields.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ViewCalendarCheckerBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no others.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Slot order follows these puts: iv_prev 1, tv_date 2, iv_next 3, grid_view 4, with the
        // root at 0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_prev, 1);
        sViewsWithIds.put(R.id.tv_date, 2);
        sViewsWithIds.put(R.id.iv_next, 3);
        sViewsWithIds.put(R.id.grid_view, 4);
    }
    // views
    public final android.widget.GridView gridView;
    public final android.widget.ImageView ivNext;
    public final android.widget.ImageView ivPrev;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView tvDate;

    public ViewCalendarCheckerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Count 5 is the root plus four ids; it must be at least the largest slot plus one or the
        // grid view would have no entry.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // Fields are filled by slot, so the grid view reads index 4 although it is assigned first.
        this.gridView = (android.widget.GridView) bindings[4];
        this.ivNext = (android.widget.ImageView) bindings[3];
        // ivPrev reads slot 1 and ivNext slot 3, matching their put order rather than their names.
        this.ivPrev = (android.widget.ImageView) bindings[1];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's layout tag once mapping has used it.
        this.mboundView0.setTag(null);
        this.tvDate = (android.widget.TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single dirty bit in place of the all-ones start value.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero flag means a rebind is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every id is refused with false.
        switch(variableId) {
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so false is returned for any change.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock keeps this reset and invalidateAll from racing.
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public static ViewCalendarCheckerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewCalendarCheckerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates into the given parent and returns this binding in one call.
        return DataBindingUtil.<ViewCalendarCheckerBinding>inflate(inflater, R.layout.view_calendar_checker, root, attachToRoot, bindingComponent);
    }
    public static ViewCalendarCheckerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewCalendarCheckerBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.view_calendar_checker, null, false), bindingComponent);
    }
    public static ViewCalendarCheckerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewCalendarCheckerBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws when the view's tag is missing or belongs to another layout.
        if (!"layout/view_calendar_checker_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewCalendarCheckerBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
