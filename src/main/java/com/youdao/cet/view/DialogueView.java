/*
 * Shows one question with an optional title, its number, four option texts and four tappable
 * answer areas. One background image marks the chosen answer. Answers are written to and restored
 * from the hosting TrainActivity, keyed by the question number, so the context must be that
 * activity. setData must run before initAnswer, which needs questionNum.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.TrainActivity;
import com.youdao.cet.annotation.Injector;
import com.youdao.cet.annotation.ViewId;

import java.util.ArrayList;
import java.util.Map;

/**
 * View of a question with four OptionViews.
 */
public class DialogueView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = DialogueView.class.getSimpleName();

	/**
	 * Injector.inject fills these from the given view ids after the layout is inflated.
	 */
	@ViewId(R.id.tv_title)
	private TextView titleView;
	@ViewId(R.id.tv_question_num)
	private TextView questionNumView;
	@ViewId(R.id.lv_option)
	private LinearLayout optionLayout;

	@ViewId(R.id.im_answer_bg_a)
	private ImageView answerBgAView;
	@ViewId(R.id.im_answer_bg_b)
	private ImageView answerBgBView;
	@ViewId(R.id.im_answer_bg_c)
	private ImageView answerBgCView;
	@ViewId(R.id.im_answer_bg_d)
	private ImageView answerBgDView;

	@ViewId(R.id.lv_answer_a)
	private RelativeLayout answerALayout;
	@ViewId(R.id.lv_answer_b)
	private RelativeLayout answerBLayout;
	@ViewId(R.id.lv_answer_c)
	private RelativeLayout answerCLayout;
	@ViewId(R.id.lv_answer_d)
	private RelativeLayout answerDLayout;

	/**
	 * Key under which this question's letter is stored in the activity's answer map.
	 */
	private String questionNum;

	public DialogueView(Context context) {
		super(context);
		initView();
	}

	public DialogueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DialogueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_dialogue, this,
				true);
		// Runs after inflation because the annotated views must already exist.
		Injector.inject(this, this);
		setListeners();
	}
	
	private void setListeners() {
		answerALayout.setOnClickListener(this);
		answerBLayout.setOnClickListener(this);
		answerCLayout.setOnClickListener(this);
		answerDLayout.setOnClickListener(this);
	}

	/**
	 * optionList needs at least four entries and only the first four are used; each call appends
	 * new OptionViews to optionLayout.
	 */
	public void setData(String title, String dialogueNum, ArrayList<String> optionList) {
		questionNum = dialogueNum;

		// An empty title leaves titleView's visibility as it already was.
		if (!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		questionNumView.setText(dialogueNum + ". ");

		addOptionView("[A] ", optionList.get(0));
		addOptionView("[B] ", optionList.get(1));
		addOptionView("[C] ", optionList.get(2));
		addOptionView("[D] ", optionList.get(3));
	}

	public void initAnswer() {
		// A null map, or a stored value that is not one of the four letters, leaves every
		// background as it was.
		Map<String, String> mAnswerHistory = ((TrainActivity) getContext()).getUserLocalAnswers();
		if (mAnswerHistory != null) {
			String questionAnswer = mAnswerHistory.get(questionNum);
			// equalsIgnoreCase returns false for a null argument, so an unanswered question falls
			// through every branch.
			if ("A".equalsIgnoreCase(questionAnswer)) {
				setAnswerSelected(0);
			} else if ("B".equalsIgnoreCase(questionAnswer)) {
				setAnswerSelected(1);
			} else if ("C".equalsIgnoreCase(questionAnswer)) {
				setAnswerSelected(2);
			} else if ("D".equalsIgnoreCase(questionAnswer)) {
				setAnswerSelected(3);
			}
		}
	}

	private void addOptionView(String num, String content) {
		OptionView optionView = new OptionView(getContext());
		optionView.setData(num, content);
		optionLayout.addView(optionView);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.lv_answer_a:
			// Shows the choice first, then records its letter in the activity.
			setAnswerSelected(0);
			((TrainActivity) getContext()).addUserLocalAnswer(questionNum, "A");
			break;
		case R.id.lv_answer_b:
			setAnswerSelected(1);
			((TrainActivity) getContext()).addUserLocalAnswer(questionNum, "B");
			break;
		case R.id.lv_answer_c:
			setAnswerSelected(2);
			((TrainActivity) getContext()).addUserLocalAnswer(questionNum, "C");
			break;
		case R.id.lv_answer_d:
			setAnswerSelected(3);
			((TrainActivity) getContext()).addUserLocalAnswer(questionNum, "D");
			break;
		default:
			break;
		}
	}
	
	/**
	 * An index from 0 to 3 shows only that answer's background; any other value hides all four.
	 */
	private void setAnswerSelected(int selected) {
		answerBgAView.setVisibility(selected == 0 ? VISIBLE : GONE);
		answerBgBView.setVisibility(selected == 1 ? VISIBLE : GONE);
		answerBgCView.setVisibility(selected == 2 ? VISIBLE : GONE);
		answerBgDView.setVisibility(selected == 3 ? VISIBLE : GONE);
	}

}
