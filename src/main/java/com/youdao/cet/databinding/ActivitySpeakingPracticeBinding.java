/*
 * Binds the activity_speaking_practice layout and keeps one included card_repe_question layout as
 * an observed child binding. The constructor declares one observable field, maps an 8-slot array,
 * assigns the typed fields, and invalidates both itself and the card. Bit 0x2L means everything is
 * dirty, and bit 0x1L is set when the card reports a whole-object change through onFieldChange.
 * executeBindings clears both bits and runs the card's pending bindings. The inflate and bind
 * helpers create instances, and bind verifies the root view's tag first.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ActivitySpeakingPracticeBinding extends android.databinding.ViewDataBinding {

    /**
     * The size 8 covers slots 0 to 7 and must match the count passed to mapBindings.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(8);
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // The view in slot 1 holds one card_repe_question include, whose binding is placed in slot
        // 2.
        sIncludes.setIncludes(1,
                new String[] {"card_repe_question"},
                new int[] {2},
                new int[] {R.layout.card_repe_question});
        // Views found by id take slots 3 to 7. Each number pairs with one cast in the constructor,
        // for example R.id.view_record maps to slot 7 and the viewRecord field.
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.record_group, 4);
        sViewsWithIds.put(R.id.iv_last_question, 5);
        sViewsWithIds.put(R.id.iv_next_question, 6);
        sViewsWithIds.put(R.id.view_record, 7);
    }
    // views
    public final android.widget.RelativeLayout activityRepePractice;
    public final CardRepeQuestionBinding cardRepeQuestion;
    public final android.widget.TextView ivLastQuestion;
    public final android.widget.ImageView ivNextQuestion;
    private final android.widget.LinearLayout mboundView1;
    public final android.widget.RelativeLayout recordGroup;
    public final android.support.v7.widget.Toolbar toolbar;
    public final com.youdao.ydvoicescore.view.RecordView viewRecord;

    public ActivitySpeakingPracticeBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 declares one observable local field, which is the included card at id 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.activityRepePractice = (android.widget.RelativeLayout) bindings[0];
        // The root and slot-1 tags existed only so that mapping could find these views, so they
        // are cleared once the views are captured.
        this.activityRepePractice.setTag(null);
        this.cardRepeQuestion = (CardRepeQuestionBinding) bindings[2];
        this.ivLastQuestion = (android.widget.TextView) bindings[5];
        this.ivNextQuestion = (android.widget.ImageView) bindings[6];
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.recordGroup = (android.widget.RelativeLayout) bindings[4];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[3];
        this.viewRecord = (com.youdao.ydvoicescore.view.RecordView) bindings[7];
        setRootTag(root);
        // This runs after cardRepeQuestion is assigned, because invalidateAll forwards to it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting 0x2L marks everything dirty and replaces any earlier bits.
                mDirtyFlags = 0x2L;
        }
        cardRepeQuestion.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The card is asked only after the parent's own flag reads zero.
        if (cardRepeQuestion.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the card, is handled, and any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeCardRepeQues((CardRepeQuestionBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCardRepeQues(CardRepeQuestionBinding CardRepeQuestion, int fieldId) {
        // A whole-object change (field id 0) sets 0x1L and reports that a rebind is needed; other
        // field ids are ignored.
        switch (fieldId) {
            case 0:
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and reset together under the lock, so no change is lost between the
        // two steps.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The parent has no expressions of its own, so executing forwards the work to the card.
        cardRepeQuestion.executePendingBindings();
    }

    public static ActivitySpeakingPracticeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySpeakingPracticeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil performs the inflation, optionally attaching the view to root, and
        // returns the binding.
        return (ActivitySpeakingPracticeBinding) DataBindingUtil.inflate(inflater, R.layout.activity_speaking_practice, root, attachToRoot, bindingComponent);
    }

    public static ActivitySpeakingPracticeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySpeakingPracticeBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The layout is inflated without a parent, and bind then checks its tag.
        return bind(inflater.inflate(R.layout.activity_speaking_practice, null, false), bindingComponent);
    }

    public static ActivitySpeakingPracticeBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySpeakingPracticeBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root view with the wrong tag or a null tag throws a RuntimeException instead of being
        // bound.
        if (!"layout/activity_speaking_practice_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySpeakingPracticeBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cardRepeQuestion
    flag mapping end*/
}
