/*
 * Shows the review of one answered exam question: a title, the question number, four lettered
 * options, the user's answer, the correct answer and an explanation. Each constructor inflates the
 * layout and binds the annotated child views. A caller then fills the view through setData for an
 * option question or through setSectionCData for an item built from SectionCInfo. Both fillers use
 * getFormatAnswer, which colours the part of an answer line after its five-character label, red
 * for the user's answer and green for the correct one.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.annotation.Injector;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.model.QuestionItem;
import com.youdao.cet.model.SectionCInfo;

public class AnalysisView extends LinearLayout {

    private static final String TAG = AnalysisView.class.getSimpleName();
    
	@ViewId(R.id.tv_title)
	private TextView titleView;
	
	@ViewId(R.id.tv_question_num)
	private TextView questionNumView;

	@ViewId(R.id.tv_content)
	private TextView contentView;
	
	@ViewId(R.id.lv_content)
	private RelativeLayout contentLayout;
	@ViewId(R.id.lv_option)
	private LinearLayout optionLayout;
	
	@ViewId(R.id.tv_user_answer)
	private TextView userAnswerView;
	
	@ViewId(R.id.tv_right_answer)
	private TextView rightAnswerView;
	
	@ViewId(R.id.tv_answer_analysis)
	private TextView answerAnalysisView;

	public AnalysisView(Context context) {
        super(context);
        initView();
    }

    public AnalysisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public AnalysisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    private void initView() {
        // Inflation has to run before Injector.inject so that the ids named by the @ViewId fields
        // already exist inside this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_analysis, this, true);
        Injector.inject(this, this);
        setListeners();
    }

    private void setListeners() {
    	
    }

    /**
     * Needs at least four options, since indexes 0 to 3 are read directly. Each call appends four
     * more OptionView rows to optionLayout rather than replacing earlier ones.
     */
    public void setData(String title, QuestionItem questionItem, String answer) {
    	// An empty or null title leaves the title view at whatever visibility the layout gives it.
    	if (!TextUtils.isEmpty(title)) {
    		titleView.setVisibility(View.VISIBLE);
    		titleView.setText(title);
		}
    	questionNumView.setText(questionItem.getTitle() + ". ");
    	addOptionView("[A] ", questionItem.getOptions().get(0));
    	addOptionView("[B] ", questionItem.getOptions().get(1));
    	addOptionView("[C] ", questionItem.getOptions().get(2));
        addOptionView("[D] ", questionItem.getOptions().get(3));
        // A null or empty answer yields only the label, which getFormatAnswer leaves uncoloured
        // because its length is five.
        String userAnswer = "您的选择：" + (TextUtils.isEmpty(answer) ? "" : answer);
        userAnswerView.setText(getFormatAnswer(userAnswer, Color.RED));
        String rightAnswer = "正确答案：" + questionItem.getAnswer();
        rightAnswerView.setText(getFormatAnswer(rightAnswer, 
        		getResources().getColor(R.color.bg_green)));
        answerAnalysisView.setText("答案解析：" + questionItem.getAnalysis().trim());
    }
    
    public void setSectionCData(SectionCInfo sectionCInfo, String answer) {
    	// Swaps the content layout for the plain content text view, which receives the item's
    	// title.
    	contentLayout.setVisibility(View.GONE);
    	contentView.setVisibility(View.VISIBLE);
    	titleView.setVisibility(View.VISIBLE);
    	titleView.setText(sectionCInfo.getDescription());
    	contentView.setText(sectionCInfo.getTitle());
    	String userAnswer = "您的答案：" + (TextUtils.isEmpty(answer) ? "" : answer);
        userAnswerView.setText(getFormatAnswer(userAnswer, Color.RED));
        String rightAnswer = "正确答案：" + sectionCInfo.getAnswer();
        rightAnswerView.setText(getFormatAnswer(rightAnswer, 
        		getResources().getColor(R.color.bg_green)));
        // Joins the analysis lines with newlines, and the trim removes the trailing one, so ["a",
        // "b"] ends up as a and b on two lines.
        StringBuilder stringBuilder = new StringBuilder();
        for (String analysis : sectionCInfo.getAnalysis()) {
			stringBuilder.append(analysis);
			stringBuilder.append("\n");
		}
        answerAnalysisView.setText("答案解析：" + stringBuilder.toString().trim());
    }
    
    /**
     * Colours from index 5 to the end, which is the text just after the five-character label. A
     * six-character line, the label plus B, gets only B coloured, and a bare label of length 5
     * gets no span.
     */
    private SpannableString getFormatAnswer(String answer, int color) {
        SpannableString spanString = new SpannableString(answer);
        if (answer.length() >= 6) {
        	ForegroundColorSpan span = new ForegroundColorSpan(color);
            spanString.setSpan(span, 5, answer.length(), 
            		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
        return spanString;
	}
    
    /**
     * Options are added in call order, so the A to D rows appear in that order below any rows
     * already present.
     */
    private void addOptionView(String optionLabel, String optionContent) {
    	OptionView optionView = new OptionView(getContext());
    	optionView.setData(optionLabel, optionContent);
    	optionLayout.addView(optionView);
	}
}
