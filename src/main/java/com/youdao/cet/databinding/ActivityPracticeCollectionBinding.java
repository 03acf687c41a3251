/*
 * Binds the activity_practice_collection layout and wraps one included card_repe_question layout
 * as a child binding that the parent also observes. The constructor registers one observable
 * field, fills an 11-slot array through mapBindings, assigns the typed fields, and invalidates so
 * that both the parent and the card rebind. Two dirty bits are in use: 0x2L stands for everything,
 * and 0x1L records a change reported by the card through onFieldChange. executeBindings clears
 * both bits and forwards the work to the card. The inflate and bind helpers build instances, and
 * bind checks the root view's tag first.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ActivityPracticeCollectionBinding extends android.databinding.ViewDataBinding {

    /**
     * The size 11 spans slots 0 to 10 and must equal the count given to mapBindings.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(11);
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // The view in slot 1 (mboundView1) holds one card_repe_question include. That include's
        // binding is placed in slot 2, which is why the constructor casts bindings[2] to
        // CardRepeQuestionBinding.
        sIncludes.setIncludes(1,
                new String[] {"card_repe_question"},
                new int[] {2},
                new int[] {R.layout.card_repe_question});
        // Views found by id fill slots 3 to 10, and each index matches one cast in the
        // constructor.
        sViewsWithIds.put(R.id.activity_practice_collection, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.recycler_view, 5);
        sViewsWithIds.put(R.id.preview_group, 6);
        sViewsWithIds.put(R.id.preview_aciton_bar, 7);
        sViewsWithIds.put(R.id.btn_close, 8);
        sViewsWithIds.put(R.id.record_group, 9);
        sViewsWithIds.put(R.id.view_record, 10);
    }
    // views
    public final android.widget.LinearLayout activityPracticeCollection;
    public final android.widget.ImageView btnClose;
    /**
     * This is the child binding for the included card. It is public so that callers can reach the
     * card's own views and state.
     */
    public final CardRepeQuestionBinding cardRepeQuestion;
    private final android.widget.RelativeLayout mboundView0;
    private final android.widget.LinearLayout mboundView1;
    public final android.widget.RelativeLayout previewAcitonBar;
    public final android.widget.RelativeLayout previewGroup;
    public final android.widget.RelativeLayout recordGroup;
    public final android.support.v7.widget.RecyclerView recyclerView;
    public final android.support.v7.widget.Toolbar toolbar;
    public final com.youdao.ydvoicescore.view.RecordView viewRecord;

    public ActivityPracticeCollectionBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable local field. onFieldChange treats that field as id 0, the
        // included card.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.activityPracticeCollection = (android.widget.LinearLayout) bindings[3];
        this.btnClose = (android.widget.ImageView) bindings[8];
        this.cardRepeQuestion = (CardRepeQuestionBinding) bindings[2];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root and slot-1 tags were used only to find these views, so they are cleared once
        // captured.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.previewAcitonBar = (android.widget.RelativeLayout) bindings[7];
        this.previewGroup = (android.widget.RelativeLayout) bindings[6];
        this.recordGroup = (android.widget.RelativeLayout) bindings[9];
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[5];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[4];
        this.viewRecord = (com.youdao.ydvoicescore.view.RecordView) bindings[10];
        setRootTag(root);
        // This must come last because invalidateAll dereferences cardRepeQuestion, which is
        // assigned above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2L means everything is dirty. It is kept separate from 0x1L, which only
                // records a change reported by the card.
                mDirtyFlags = 0x2L;
        }
        // The card is invalidated too, so one parent rebind also refreshes the included layout.
        cardRepeQuestion.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The parent's own flag is checked first, and only then is the card asked whether it
            // has pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (cardRepeQuestion.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included card; any other id is not observed and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeCardRepeQues((CardRepeQuestionBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCardRepeQues(CardRepeQuestionBinding CardRepeQuestion, int fieldId) {
        // Field id 0 is the catch-all id for a change to the whole object. It sets bit 0x1L, and
        // returning true tells the caller that a rebind is needed; any other field id is ignored.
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
        // Both bits are read and cleared in one locked step, so a later change is recorded for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The parent has no expressions of its own, so executing consists of running the card's
        // pending bindings.
        cardRepeQuestion.executePendingBindings();
    }

    public static ActivityPracticeCollectionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityPracticeCollectionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, optionally attaching it to root, and returns its
        // binding.
        return (ActivityPracticeCollectionBinding) DataBindingUtil.inflate(inflater, R.layout.activity_practice_collection, root, attachToRoot, bindingComponent);
    }

    public static ActivityPracticeCollectionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityPracticeCollectionBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The layout is inflated detached from any parent, then passed through bind for
        // validation.
        return bind(inflater.inflate(R.layout.activity_practice_collection, null, false), bindingComponent);
    }

    public static ActivityPracticeCollectionBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityPracticeCollectionBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's root tag, including a null tag, throws a
        // RuntimeException.
        if (!"layout/activity_practice_collection_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityPracticeCollectionBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cardRepeQuestion
    flag mapping end*/
}
