/*
 * Binds the task popup layout's views to typed fields so callers can reach them without
 * findViewById. The static id table tells mapBindings which array slot each view with an id fills,
 * and the constructor casts those slots into the public fields. The dirty-flag methods follow the
 * binding base class's rebind cycle. The layout declares no variables or expressions, so a rebind
 * only clears the flags and never writes to a view.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

@SuppressWarnings({"unchecked","deprecation"})
public class ViewTaskPopupBinding extends android.databinding.ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // Maps each view id to its slot in the array built by mapBindings. Slot 0 is reserved for the
    // root, so these ids start at 1.
    private static final android.util.SparseIntArray sViewsWithIds = new  android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_date, 1);
        sViewsWithIds.put(R.id.tv_task_label, 2);
        sViewsWithIds.put(R.id.iv_inset, 3);
        sViewsWithIds.put(R.id.scrollView, 4);
        sViewsWithIds.put(R.id.ll_task, 5);
        sViewsWithIds.put(R.id.checkbox, 6);
    }
    // Starts with every bit set, so hasPendingBindings already reports true before the
    // constructor's invalidateAll runs.
    private long mDirtyFlags = -1L;
    // views
    public final android.widget.CheckBox checkbox;
    public final android.widget.ImageView ivInset;
    public final android.widget.LinearLayout llTask;
    public final android.widget.RelativeLayout rlTaskLayout;
    public final com.youdao.cet.view.MaxHeightScrollView scrollView;
    public final android.widget.TextView tvDate;
    public final android.widget.TextView tvTaskLabel;

    public ViewTaskPopupBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 7 is the slot count: the root at slot 0 plus the six ids registered above.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.checkbox = (android.widget.CheckBox) bindings[6];
        this.ivInset = (android.widget.ImageView) bindings[3];
        this.llTask = (android.widget.LinearLayout) bindings[5];
        this.rlTaskLayout = (android.widget.RelativeLayout) bindings[0];
        // The root's plain tag is cleared after bind has already checked it, and setRootTag then
        // records this binding on the root.
        this.rlTaskLayout.setTag(null);
        this.scrollView = (com.youdao.cet.view.MaxHeightScrollView) bindings[4];
        this.tvDate = (android.widget.TextView) bindings[1];
        this.tvTaskLabel = (android.widget.TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag this layout uses; setting it marks a full rebind as
                // pending before requestRebind schedules it.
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

    // Returns false for every id because the layout declares no variables to accept.
    public boolean setVariable(int variableId, Object variable) {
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
            // The flags are copied and reset under the lock so a concurrent invalidateAll is not
            // lost; with no expressions to evaluate, the copy is never read.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static ViewTaskPopupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewTaskPopupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ViewTaskPopupBinding)DataBindingUtil.<ViewTaskPopupBinding>inflate(inflater, R.layout.view_task_popup, root, attachToRoot, bindingComponent);
    }
    public static ViewTaskPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewTaskPopupBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the root gets no layout params from a container before
        // bind checks its tag.
        return bind(inflater.inflate(R.layout.view_task_popup, null, false), bindingComponent);
    }
    public static ViewTaskPopupBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewTaskPopupBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Inflating the layout sets this tag on its root, so a view from another layout, or one
        // whose plain tag is no longer this string, fails here with a RuntimeException.
        if (!"layout/view_task_popup_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewTaskPopupBinding(bindingComponent, view);
    }
}
