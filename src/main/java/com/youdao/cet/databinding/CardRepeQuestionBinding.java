/*
 * Binds a speaking-question card. A question model and a score result come in through setters, and
 * each setter marks a bit in mDirtyFlags and requests a rebind. executeBindings later reads those
 * bits and refreshes only the views they affect. Bit 0x1 tracks the result, 0x2 the question and
 * 0x4 a full refresh from invalidateAll. The question text with errors marked depends on both
 * variables, while the favorite icon, score group visibility and score text depend on the question
 * alone.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class CardRepeQuestionBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view IDs to slots 5 to 8 of the bindings array, so mapBindings can find views with no
     * binding expression; slot 0 is the root and slots 1 to 4 are the views whose tags get cleared
     * below.
     */
    @SuppressWarnings("unused")
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.textView3, 5);
        sViewsWithIds.put(R.id.iv_audio_play, 6);
        sViewsWithIds.put(R.id.gv_audio_play, 7);
        sViewsWithIds.put(R.id.tv_position, 8);
    }
    // views
    public final com.youdao.cet.view.gif.GifView gvAudioPlay;
    public final android.widget.ImageView ivAudioPlay;
    public final android.widget.ImageView ivCollect;
    private final android.support.v7.widget.CardView mboundView0;
    public final android.widget.LinearLayout scoreGroup;
    public final android.widget.TextView textView3;
    public final android.widget.TextView tvPosition;
    public final android.widget.TextView tvQuestionContent;
    public final android.widget.TextView tvScore;
    // variables
    private com.youdao.cet.model.speaking.SpeakingQuestionFullModel mQuestion;
    /**
     * Holds the last value passed to setResult; executeBindings reads it once per pass into a
     * local.
     */
    private com.youdao.ydvoicescore.model.ScoreResultModel mResult;

    public CardRepeQuestionBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 means no observable fields are watched, which matches onFieldChange always
        // returning false.
        super(bindingComponent, root, 0);
        // Walks the root once and returns 9 views indexed by slot; each cast below depends on the
        // slot number matching the layout and sViewsWithIds.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.gvAudioPlay = (com.youdao.cet.view.gif.GifView) bindings[7];
        this.ivAudioPlay = (android.widget.ImageView) bindings[6];
        this.ivCollect = (android.widget.ImageView) bindings[4];
        // Clears the tag mapBindings used to locate this view, leaving the tag free again; views
        // found by ID keep theirs.
        this.ivCollect.setTag(null);
        this.mboundView0 = (android.support.v7.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.scoreGroup = (android.widget.LinearLayout) bindings[1];
        this.scoreGroup.setTag(null);
        this.textView3 = (android.widget.TextView) bindings[5];
        this.tvPosition = (android.widget.TextView) bindings[8];
        this.tvQuestionContent = (android.widget.TextView) bindings[3];
        this.tvQuestionContent.setTag(null);
        this.tvScore = (android.widget.TextView) bindings[2];
        this.tvScore.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with 0x4 and schedules the first
        // pass, so every bound view is filled even before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x4 alone is enough because both masks tested in
                // executeBindings, 0x7 and 0x6, contain it.
                mDirtyFlags = 0x4L;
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
        // Variable id 5 goes to setResult and 3 to setQuestion; any other id returns false so the
        // caller knows the variable does not belong here. A value of the wrong type makes the cast
        // throw ClassCastException.
        switch(variableId) {
            case 5 :
                setResult((com.youdao.ydvoicescore.model.ScoreResultModel) variable);
                return true;
            case 3 :
                setQuestion((com.youdao.cet.model.speaking.SpeakingQuestionFullModel) variable);
                return true;
        }
        return false;
    }

    public void setResult(com.youdao.ydvoicescore.model.ScoreResultModel Result) {
        this.mResult = Result;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of property 5 before scheduling; the views themselves change later in
        // executeBindings, not in this call.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public com.youdao.ydvoicescore.model.ScoreResultModel getResult() {
        return mResult;
    }
    public void setQuestion(com.youdao.cet.model.speaking.SpeakingQuestionFullModel Question) {
        this.mQuestion = Question;
        synchronized(this) {
            // Bit 0x2 makes both the question-only views and the marked question text recompute in
            // the next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public com.youdao.cet.model.speaking.SpeakingQuestionFullModel getQuestion() {
        return mQuestion;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and resets the flags in one locked step, so bits a setter sets during this
            // pass stay in mDirtyFlags for the next pass instead of being wiped here.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List<com.youdao.ydvoicescore.model.SpeakingErrorModel> ResultError = null;
        java.lang.String questionQuestionInfoQuestion = null;
        java.util.List<com.youdao.ydvoicescore.model.SpeakingErrorModel> ResultConfusion = null;
        com.youdao.ydvoicescore.model.ScoreResultModel result = mResult;
        android.graphics.drawable.Drawable questionCurrentUserFavoriteDrawable = null;
        com.youdao.ydvoicescore.model.QuestionModel questionQuestionInfo = null;
        java.lang.CharSequence questionQuestionInfoQuestionResultErrorResultConf = null;
        java.lang.String questionScoreInfoScore = null;
        java.lang.String questionScoreInfoScoreUpperFirst = null;
        com.youdao.cet.model.speaking.SpeakingQuestionFullModel question = mQuestion;
        boolean questionCurrentUserFavorite = false;
        com.youdao.cet.model.speaking.SpeakingScoreInfo questionScoreInfo = null;
        boolean questionScoreInfoScoreEmpty = false;
        int questionScoreInfoScoreEmptyVisibility = 0;

        // Runs when the result, the question or a full refresh is dirty. Example: after only
        // setResult, dirtyFlags is 0x1, so this block runs (0x1 & 0x7) but the 0x6 blocks do not,
        // and only tvQuestionContent is rewritten.
        if ((dirtyFlags & 0x7L) != 0) {
            if (result != null) {
                // read result.Error
                ResultError = result.getError();
                // read result.Confusion
                ResultConfusion = result.getConfusion();
            }


            // Each link of question.questionInfo.question is null-checked, so a missing question
            // or info leaves the text null and processWrong receives null along with whichever
            // error lists were read.
            if (question != null) {
                // read question.questionInfo
                questionQuestionInfo = question.getQuestionInfo();
            }
            if (questionQuestionInfo != null) {
                // read question.questionInfo.question
                questionQuestionInfoQuestion = questionQuestionInfo.getQuestion();
            }

            // read TextProcesser.processWrong(question.questionInfo.question, result.Error, result.Confusion)
            questionQuestionInfoQuestionResultErrorResultConf = com.youdao.cet.common.util.TextProcesser.processWrong(questionQuestionInfoQuestion, ResultError, ResultConfusion);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            if (question != null) {
                // read question.currentUserFavorite
                questionCurrentUserFavorite = question.isCurrentUserFavorite();
                // read question.scoreInfo
                questionScoreInfo = question.getScoreInfo();
            }
            // Records the chosen branch in the local copy of the flags only; mDirtyFlags itself is
            // not touched.
            if((dirtyFlags & 0x6L) != 0) {
                if(questionCurrentUserFavorite) {
                        dirtyFlags |= 0x10L;
                } else {
                        dirtyFlags |= 0x8L;
                }
            }

            // read question.currentUserFavorite ? R.drawable.ic_collect_yes_selector : R.drawable.ic_collect_no_selector
            questionCurrentUserFavoriteDrawable = questionCurrentUserFavorite ? android.databinding.DynamicUtil.getDrawableFromResource(ivCollect, R.drawable.ic_collect_yes_selector) :
                    android.databinding.DynamicUtil.getDrawableFromResource(ivCollect, R.drawable.ic_collect_no_selector);
            if (questionScoreInfo != null) {
                // read question.scoreInfo.score
                questionScoreInfoScore = questionScoreInfo.getScore();
            }

            // read TextProcesser.upperFirst(question.scoreInfo.score)
            questionScoreInfoScoreUpperFirst = com.youdao.cet.common.util.TextProcesser.upperFirst(questionScoreInfoScore);

            // TextUtils.isEmpty is true for null and for "", so a null question, a null scoreInfo
            // or an empty score all give INVISIBLE, which hides the score group but keeps its
            // space; any non-empty score gives VISIBLE.
            questionScoreInfoScoreEmpty = android.text.TextUtils.isEmpty(questionScoreInfoScore);
            if((dirtyFlags & 0x6L) != 0) {
                if(questionScoreInfoScoreEmpty) {
                        dirtyFlags |= 0x40L;
                } else {
                        dirtyFlags |= 0x20L;
                }
            }

            // read TextUtils.isEmpty(question.scoreInfo.score) ? View.INVISIBLE : View.VISIBLE
            questionScoreInfoScoreEmptyVisibility = questionScoreInfoScoreEmpty ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
        }
        // Writes the question-only values together, so icon, score visibility and score text
        // always come from the same read of question. With question null, favorite stays false and
        // the no-selector drawable is shown.
        if ((dirtyFlags & 0x6L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivCollect, questionCurrentUserFavoriteDrawable);
            this.scoreGroup.setVisibility(questionScoreInfoScoreEmptyVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvScore, questionScoreInfoScoreUpperFirst);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvQuestionContent, questionQuestionInfoQuestionResultErrorResultConf);
        }
    }
    // dirty flag
    private  long mDirtyFlags = -0x1L;

    /**
     * This and the next overload inflate under the given parent; the two after them inflate with
     * no parent and go through bind.
     */
    public static CardRepeQuestionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static CardRepeQuestionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CardRepeQuestionBinding)DataBindingUtil.inflate(inflater, R.layout.card_repe_question, root, attachToRoot, bindingComponent);
    }
    public static CardRepeQuestionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static CardRepeQuestionBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.card_repe_question, null, false), bindingComponent);
    }
    public static CardRepeQuestionBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static CardRepeQuestionBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view tagged "layout/card_repe_question_0", the root of
        // card_repe_question; any other tag, null included, throws RuntimeException.
        if (!"layout/card_repe_question_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CardRepeQuestionBinding(bindingComponent, view);
    }
}
