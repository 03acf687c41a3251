/*
 * Binds a LinearLayout root that includes the card_repe_question layout and exposes it as a nested
 * CardRepeQuestionBinding. It has no variables of its own. invalidateAll, hasPendingBindings and
 * executeBindings each pass through to the nested binding, so the outer item refreshes the card it
 * wraps and reports its state. Changes reported by the nested binding arrive through onFieldChange
 * as local field 0.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ItemQuestionCardBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @SuppressWarnings("unused")
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Two binding slots; the entry for slot 0, the root, says it includes card_repe_question
        // and that the included binding goes in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, 
            new String[] {"card_repe_question"},
            new int[] {1},
            new int[] {R.layout.card_repe_question});
        sViewsWithIds = null;
    }
    // views
    public final com.youdao.cet.databinding.CardRepeQuestionBinding cardRepeQuestion;
    public final android.widget.LinearLayout itemQuestionCard;

    public ItemQuestionCardBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed local field, the nested card binding that onFieldChange
        // handles as id 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.cardRepeQuestion = (com.youdao.cet.databinding.CardRepeQuestionBinding) bindings[1];
        this.itemQuestionCard = (android.widget.LinearLayout) bindings[0];
        this.itemQuestionCard.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Cascades the full refresh into the card, so both levels rebind.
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
        // The item counts as pending while the card still has work, even when this binding's own
        // flags are clear.
        if (cardRepeQuestion.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCardRepeQues((com.youdao.cet.databinding.CardRepeQuestionBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 from the card sets bit 0x1 and returns true; any other field id is ignored
     * with false.
     */
    private boolean onChangeCardRepeQues(com.youdao.cet.databinding.CardRepeQuestionBinding CardRepeQues, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the card's pending bindings right away, so a single executePendingBindings on the
        // item also brings the card's views up to date.
        cardRepeQuestion.executePendingBindings();
    }
    // dirty flag
    private  long mDirtyFlags = -0x1L;

    public static ItemQuestionCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ItemQuestionCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ItemQuestionCardBinding)DataBindingUtil.inflate(inflater, R.layout.item_question_card, root, attachToRoot, bindingComponent);
    }
    public static ItemQuestionCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ItemQuestionCardBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_question_card, null, false), bindingComponent);
    }
    public static ItemQuestionCardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ItemQuestionCardBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged "layout/item_question_card_0" is accepted; anything else throws
        // RuntimeException.
        if (!"layout/item_question_card_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemQuestionCardBinding(bindingComponent, view);
    }
}
