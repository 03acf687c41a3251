/*
 * Binds the activity_my_learning_data layout to typed view fields with no variables, expressions
 * or included layouts. The constructor fills a 13-slot array through mapBindings, copies each slot
 * into a field, clears the tags used to find the root and llDays, and schedules a first rebind.
 * The dirty flag is the only state. invalidateAll sets the flag, hasPendingBindings reads it, and
 * executeBindings clears it without touching any view. The static inflate and bind methods build
 * instances, and bind first checks the root view's tag.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ActivityMyLearningDataBinding extends android.databinding.ViewDataBinding {

    /**
     * A null include table tells mapBindings that this layout has no included sub-layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Views found by id take slots 2 to 12, matching the casts in the constructor. Slots 0 and
        // 1 are left for the root and llDays, which are located by tag instead.
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.iv_share, 3);
        sViewsWithIds.put(R.id.view_green, 4);
        sViewsWithIds.put(R.id.iv_avatar, 5);
        sViewsWithIds.put(R.id.tv_name, 6);
        sViewsWithIds.put(R.id.ll_finish_task, 7);
        sViewsWithIds.put(R.id.tv_word, 8);
        sViewsWithIds.put(R.id.tv_audition, 9);
        sViewsWithIds.put(R.id.tv_new_audition, 10);
        sViewsWithIds.put(R.id.tv_reading, 11);
        sViewsWithIds.put(R.id.calendar, 12);
    }
    // views
    public final com.youdao.cet.view.CalendarChecker calendar;
    public final com.youdao.cet.view.CircleImageView ivAvatar;
    public final android.widget.ImageView ivShare;
    public final android.widget.LinearLayout llDays;
    public final android.widget.LinearLayout llFinishTask;
    /**
     * The root LinearLayout in slot 0 stays private because only its tag is touched.
     */
    private final android.widget.LinearLayout mboundView0;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.widget.TextView tvAudition;
    public final android.widget.TextView tvName;
    public final android.widget.TextView tvNewAudition;
    public final android.widget.TextView tvReading;
    public final android.widget.TextView tvWord;
    public final android.widget.LinearLayout viewGreen;

    public ActivityMyLearningDataBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The argument 0 declares that no objects are observed, which is consistent with
        // onFieldChange always returning false.
        super(bindingComponent, root, 0);
        // The count 13 covers slots 0 to 12 and must stay in step with the highest slot number in
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.calendar = (com.youdao.cet.view.CalendarChecker) bindings[12];
        this.ivAvatar = (com.youdao.cet.view.CircleImageView) bindings[5];
        this.ivShare = (android.widget.ImageView) bindings[3];
        this.llDays = (android.widget.LinearLayout) bindings[1];
        // The llDays and root tags served only to locate these views during mapping, so they are
        // cleared once the views are captured.
        this.llDays.setTag(null);
        this.llFinishTask = (android.widget.LinearLayout) bindings[7];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[2];
        this.tvAudition = (android.widget.TextView) bindings[9];
        this.tvName = (android.widget.TextView) bindings[6];
        this.tvNewAudition = (android.widget.TextView) bindings[10];
        this.tvReading = (android.widget.TextView) bindings[11];
        this.tvWord = (android.widget.TextView) bindings[8];
        this.viewGreen = (android.widget.LinearLayout) bindings[4];
        setRootTag(root);
        // This schedules the first rebind; it is safe at the end because no child bindings need to
        // exist first.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single flag bit 0x1L stands for "everything needs binding".
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules a later call to executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // With no children to consult, pending work exists only while the flag is nonzero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // There are no layout variables, so every variable id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so a change notification never dirties this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clearing the flag under the lock is the whole effect of a rebind, because the layout has
        // no expressions to evaluate.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ActivityMyLearningDataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityMyLearningDataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, optionally attaching it to root, and returns the
        // binding it creates.
        return (ActivityMyLearningDataBinding) DataBindingUtil.inflate(inflater, R.layout.activity_my_learning_data, root, attachToRoot, bindingComponent);
    }

    public static ActivityMyLearningDataBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityMyLearningDataBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The layout is inflated detached from any parent, then passed to bind for the tag check.
        return bind(inflater.inflate(R.layout.activity_my_learning_data, null, false), bindingComponent);
    }

    public static ActivityMyLearningDataBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityMyLearningDataBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view without this exact layout tag, or with a null tag, throws a RuntimeException
        // instead of being bound.
        if (!"layout/activity_my_learning_data_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMyLearningDataBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
