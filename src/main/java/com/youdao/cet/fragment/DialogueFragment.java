/*
 * Renders one page of a paged question set, chosen by a position that runs across three sections.
 * Pages for the first section's conversations come first, then those for the second section, then
 * one page for the third section's title and description. Any later position is the final page,
 * which stops audio and shows a submit button. A conversation page adds one DialogueView per
 * non-null question, with a description above the first one only. Audio playing when the page
 * stops is paused, and resumed when the page returns.
 */
package com.youdao.cet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.TrainActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.util.AudioPlayer;
import com.youdao.cet.fragment.base.BaseFragment;
import com.youdao.cet.model.ConversationItem;
import com.youdao.cet.model.QuestionItem;
import com.youdao.cet.model.SectionAInfo;
import com.youdao.cet.model.SectionCInfo;
import com.youdao.cet.view.BlankView;
import com.youdao.cet.view.DialogueView;

import java.util.ArrayList;

public class DialogueFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = DialogueFragment.class.getSimpleName();
    @ViewId(R.id.lv_content)
    private LinearLayout contentLayout;
    @ViewId(R.id.tv_no_question_left)
    private TextView noQuestionLeftView;
    @ViewId(R.id.btn_submit)
    private Button submitButton;

    private SectionAInfo sectionAInfo;
    private SectionAInfo sectionBInfo;
    private SectionCInfo sectionCInfo;

    private BlankView blankView;
    private ArrayList<DialogueView> dialogueViews;
    /**
     * Page index across all sections, not within one section.
     */
    private int position;
    /**
     * Ensures a description is placed above only the first question view of this page.
     */
    private boolean isDescAdded = false;
    /**
     * Set only when this page paused audio that was playing in onStop, so onResume resumes only
     * audio it paused itself.
     */
    private boolean paused = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialogue;
    }

    @Override
    protected void readIntent() {
        Bundle args = getArguments();
        sectionAInfo = (SectionAInfo) args.getSerializable("sectionAInfo");
        sectionBInfo = (SectionAInfo) args.getSerializable("sectionBInfo");
        sectionCInfo = (SectionCInfo) args.getSerializable("sectionCInfo");
        position = args.getInt("position");
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // Nothing is added if either of the first two sections is missing. Example with a=3 and
        // b=2: positions 0 to 2 show section A, positions 3 and 4 show section B at index
        // position-3, position 5 shows the section C page, and 6 or more shows the end page.
        if (sectionAInfo != null && sectionBInfo != null) {
            int a = sectionAInfo.getConversation().size();
            int b = sectionBInfo.getConversation().size();

            if (position < a) {
                ConversationItem conversationItem = sectionAInfo.getConversation().get(position);
                addView(conversationItem, sectionAInfo.getDescription(), position);
            } else if (position - a < b) {
                ConversationItem conversationItem = sectionBInfo.getConversation().get(position - a);
                // Passes the index within section B, so B's first conversation gets B's section
                // description.
                addView(conversationItem, sectionBInfo.getDescription(), position - a);
            } else if (position - a == b) {
                // This branch reads sectionCInfo without a null check, so section C must be
                // present whenever this position is reached.
                blankView = new BlankView(getActivity());
                blankView.setData(sectionCInfo.getDescription(), sectionCInfo.getTitle());
                contentLayout.addView(blankView);
            } else {
                AudioPlayer.getInstance().quit();
                noQuestionLeftView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Answers are re-initialised on each resume. The views exist only on conversation pages.
        if (dialogueViews != null) {
            for (DialogueView dialogueView : dialogueViews) {
                dialogueView.initAnswer();
            }
        }

        if (paused) {
            paused = false;
            AudioPlayer.getInstance().resume();
        }
    }


    /**
     * The position parameter shadows the field and is the index within the section. Index 0
     * selects the section description, and any other index uses the conversation's own description
     * if it is non-empty.
     */
    private void addView(ConversationItem conversationItem, String descString, int position) {
        if (dialogueViews == null) {
            dialogueViews = new ArrayList<DialogueView>();
        }

        // 有些问题为空时，怎么问题也被remove掉
        for (int i = 0; i < conversationItem.getQuestions().size(); i++) {
            QuestionItem questionItem = conversationItem.getQuestions().get(i);
            if (questionItem == null) {
                conversationItem.getQuestions().remove(i);
                // Stepping back by one keeps the item that shifted into slot i from being skipped.
                // The removal changes the ConversationItem held in the arguments bundle.
                i--;
            } else {
                DialogueView dialogueView = new DialogueView(getActivity());
                dialogueViews.add(dialogueView);
                String desc = null;

                if (!isDescAdded) {
                    // The flag is set at the first non-null question even when no description is
                    // found, so later questions never get one.
                    isDescAdded = true;
                    if (position == 0) {
                        desc = descString;
                    } else if (!TextUtils.isEmpty(conversationItem.getDescription())) {
                        desc = conversationItem.getDescription();
                    }
                }

                dialogueView.setData(desc, questionItem.getTitle(), questionItem.getOptions());
                contentLayout.addView(dialogueView);
            }
        }
    }

    @Override
    protected void setListeners() {
        submitButton.setOnClickListener(this);
    }

    /**
     * The sections and position go in the arguments bundle, which a page recreated by the system
     * (after a rotation, say) gets back.
     */
    public static Fragment newInstance(SectionAInfo sectionAInfo, SectionAInfo sectionBInfo, SectionCInfo sectionCInfo, int position) {
        DialogueFragment dialogueFragment = new DialogueFragment();
        Bundle args = new Bundle();
        args.putSerializable("sectionAInfo", sectionAInfo);
        args.putSerializable("sectionBInfo", sectionBInfo);
        args.putSerializable("sectionCInfo", sectionCInfo);
        args.putInt("position", position);
        dialogueFragment.setArguments(args);
        return dialogueFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                ((TrainActivity) getActivity()).startAnalysisActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        // paused is set only when audio is actually playing, so a stopped or finished player is
        // not resumed later.
        if (AudioPlayer.getInstance().isPlaying()) {
            paused = true;
            AudioPlayer.getInstance().pause();
        }
        super.onStop();
    }
}
