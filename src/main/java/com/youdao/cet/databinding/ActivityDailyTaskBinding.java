/*
 * Binds the activity_daily_task layout to typed view fields and manages seven included
 * view_badge_daily layouts as child bindings. The constructor calls mapBindings to fill a 17-slot
 * array using the slot numbers set in the static tables. It then casts each slot into a field,
 * tags the root and invalidates everything so that a first rebind is scheduled. The class has no
 * variables or expressions of its own, so invalidateAll, hasPendingBindings and executeBindings
 * only handle its one dirty bit and forward the call to the seven children. Instances come from
 * the inflate overloads, or from bind on a view whose tag matches this layout.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ActivityDailyTaskBinding extends android.databinding.ViewDataBinding {

    /**
     * The size 17 covers slots 0 through 16. It must equal the count passed to mapBindings in the
     * constructor, or the included layouts and id-mapped views would not fit the array.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(17);
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // The view in slot 2 (llBadges) receives seven view_badge_daily includes stored in slots 3
        // to 9. Those slots therefore hold ViewBadgeDailyBinding objects rather than plain views,
        // which is why the constructor casts them to that type.
        sIncludes.setIncludes(2,
                new String[] {"view_badge_daily", "view_badge_daily", "view_badge_daily", "view_badge_daily", "view_badge_daily", "view_badge_daily", "view_badge_daily"},
                new int[] {3, 4, 5, 6, 7, 8, 9},
                new int[] {R.layout.view_badge_daily, R.layout.view_badge_daily, R.layout.view_badge_daily, R.layout.view_badge_daily, R.layout.view_badge_daily, R.layout.view_badge_daily, R.layout.view_badge_daily});
        // Views found by id take slots 10 to 16. Each number pairs with one cast in the
        // constructor; for example, R.id.toolbar maps to slot 10, which the constructor reads into
        // the toolbar field. Changing a number here means changing the matching index there.
        sViewsWithIds.put(R.id.toolbar, 10);
        sViewsWithIds.put(R.id.bottom_bar, 11);
        sViewsWithIds.put(R.id.btn_task_share, 12);
        sViewsWithIds.put(R.id.btn_get_badge, 13);
        sViewsWithIds.put(R.id.btn_study, 14);
        sViewsWithIds.put(R.id.tv_motivation, 15);
        sViewsWithIds.put(R.id.ll_daily_tasks, 16);
    }
    // views
    public final android.widget.LinearLayout bottomBar;
    public final android.widget.Button btnGetBadge;
    public final android.widget.Button btnStudy;
    public final android.widget.Button btnTaskShare;
    public final android.widget.LinearLayout llBadges;
    public final android.widget.LinearLayout llDailyTasks;
    public final android.widget.LinearLayout llDays;
    /**
     * The root RelativeLayout in slot 0 is kept private because the binding only clears its tag.
     */
    private final android.widget.RelativeLayout mboundView0;
    /**
     * The seven badge child bindings come from slots 3 to 9 in order. They are held so that
     * invalidation, pending checks and execution can be forwarded to each one.
     */
    private final com.youdao.cet.databinding.ViewBadgeDailyBinding mboundView2;
    private final com.youdao.cet.databinding.ViewBadgeDailyBinding mboundView21;
    private final com.youdao.cet.databinding.ViewBadgeDailyBinding mboundView22;
    private final com.youdao.cet.databinding.ViewBadgeDailyBinding mboundView23;
    private final com.youdao.cet.databinding.ViewBadgeDailyBinding mboundView24;
    private final com.youdao.cet.databinding.ViewBadgeDailyBinding mboundView25;
    private final com.youdao.cet.databinding.ViewBadgeDailyBinding mboundView26;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.widget.TextView tvMotivation;

    public ActivityDailyTaskBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The final argument 0 means this binding observes no objects, so onFieldChange is never
        // given a field to handle.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.bottomBar = (android.widget.LinearLayout) bindings[11];
        this.btnGetBadge = (android.widget.Button) bindings[13];
        this.btnStudy = (android.widget.Button) bindings[14];
        this.btnTaskShare = (android.widget.Button) bindings[12];
        this.llBadges = (android.widget.LinearLayout) bindings[2];
        // Slots 0, 1 and 2 were located by tag rather than by id. Clearing their tags once they
        // are captured leaves the tag free for other use.
        this.llBadges.setTag(null);
        this.llDailyTasks = (android.widget.LinearLayout) bindings[16];
        this.llDays = (android.widget.LinearLayout) bindings[1];
        this.llDays.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.youdao.cet.databinding.ViewBadgeDailyBinding) bindings[3];
        this.mboundView21 = (com.youdao.cet.databinding.ViewBadgeDailyBinding) bindings[4];
        this.mboundView22 = (com.youdao.cet.databinding.ViewBadgeDailyBinding) bindings[5];
        this.mboundView23 = (com.youdao.cet.databinding.ViewBadgeDailyBinding) bindings[6];
        this.mboundView24 = (com.youdao.cet.databinding.ViewBadgeDailyBinding) bindings[7];
        this.mboundView25 = (com.youdao.cet.databinding.ViewBadgeDailyBinding) bindings[8];
        this.mboundView26 = (com.youdao.cet.databinding.ViewBadgeDailyBinding) bindings[9];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[10];
        this.tvMotivation = (android.widget.TextView) bindings[15];
        // Stores this binding on the root view so that it can be found again from the view.
        setRootTag(root);
        // This must run after every field is assigned, because invalidateAll dereferences the
        // seven child bindings; calling it earlier would hit null fields.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because 0x1L is the only flag this binding uses.
                mDirtyFlags = 0x1L;
        }
        // Each badge child is invalidated as well, so one parent rebind also refreshes every
        // included badge layout.
        mboundView2.invalidateAll();
        mboundView21.invalidateAll();
        mboundView22.invalidateAll();
        mboundView23.invalidateAll();
        mboundView24.invalidateAll();
        mboundView25.invalidateAll();
        mboundView26.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The binding's own flag is checked under the lock first. The children are then asked
            // in order, and the method stops at the first one with pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        if (mboundView21.hasPendingBindings()) {
            return true;
        }
        if (mboundView22.hasPendingBindings()) {
            return true;
        }
        if (mboundView23.hasPendingBindings()) {
            return true;
        }
        if (mboundView24.hasPendingBindings()) {
            return true;
        }
        if (mboundView25.hasPendingBindings()) {
            return true;
        }
        if (mboundView26.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is rejected with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared in one locked step, so an invalidateAll that arrives
        // after the clear is kept for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The parent has no expressions of its own, so executing consists of running each child's
        // pending bindings in turn.
        mboundView2.executePendingBindings();
        mboundView21.executePendingBindings();
        mboundView22.executePendingBindings();
        mboundView23.executePendingBindings();
        mboundView24.executePendingBindings();
        mboundView25.executePendingBindings();
        mboundView26.executePendingBindings();
    }

    public static ActivityDailyTaskBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityDailyTaskBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflation goes through DataBindingUtil, which can attach the view to root and returns
        // the binding for this layout id.
        return (ActivityDailyTaskBinding) DataBindingUtil.inflate(inflater, R.layout.activity_daily_task, root, attachToRoot, bindingComponent);
    }

    public static ActivityDailyTaskBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityDailyTaskBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent and left unattached, and bind then validates its
        // root tag.
        return bind(inflater.inflate(R.layout.activity_daily_task, null, false), bindingComponent);
    }

    public static ActivityDailyTaskBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityDailyTaskBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root view carrying this layout's tag is accepted. Any other view, including one
        // with a null tag, throws a RuntimeException before the slots can be cast to the wrong
        // types.
        if (!"layout/activity_daily_task_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityDailyTaskBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
