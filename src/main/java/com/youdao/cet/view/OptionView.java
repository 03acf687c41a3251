/*
 * Builds a horizontal row of two TextViews with the same size and colour: a label sized to its own
 * text and a content view that takes the remaining width. setData fills both.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.cet.R;

/**
 * One answer option of a question: its label ("[A] ") and its text side by side.
 */
public class OptionView extends LinearLayout {

    private TextView labelView;
    private TextView contentView;

    public OptionView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // The same option_padding dimension goes on top and bottom only, so options stacked in a
        // column are spaced apart while the label stays flush left.
        int padding = getResources().getDimensionPixelSize(R.dimen.option_padding);
        setPadding(0, padding, 0, padding);
        labelView = createText(context);
        contentView = createText(context);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the content all width left after the label, so long text
        // wraps beside the label instead of pushing it aside.
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private TextView createText(Context context) {
        TextView textView = new TextView(context);
        // Size is in sp, so it follows the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(getResources().getColor(R.color.text_dark));
        return textView;
    }

    public void setData(String label, String content) {
        labelView.setText(label);
        contentView.setText(content);
    }
}
