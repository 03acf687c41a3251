/*
 * Shows the morning practice header: it inflates a layout into itself, binds the aphorism and
 * author text views by annotation, and fills them from the info passed to setData. It also reads
 * the exam type preference at init and offers a string helper that normalises whitespace.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.annotation.Injector;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.model.morningPractice.AphorismItem;
import com.youdao.cet.model.morningPractice.MorningPracticeInfo;
import com.youdao.tools.PreferenceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MorningPracticeHeaderView extends LinearLayout implements View.OnClickListener {

    @ViewId(R.id.aphorismSen_text)
    private CustomTextView aphorismSen;
    @ViewId(R.id.author_text)
    private TextView author;

    private Context mContext;
    private int type;
    private MorningPracticeInfo morningPracticeInfo;


    public MorningPracticeHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public MorningPracticeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MorningPracticeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext)
                .inflate(R.layout.view_morning_practice_header, this);
        Injector.inject(this, this);
        type = PreferenceUtil.getInt("pref_cet_chose", 0);
        setListeners();
    }

    private void setListeners() {
    }

    /**
     * Null info or a null aphorism leaves the earlier text in place; the author gets a leading
     * hyphen, and string concatenation turns a null author into -null.
     */
    public void setData(MorningPracticeInfo info) {
        morningPracticeInfo = info;
        if (info != null) {
            AphorismItem aphorismItem = info.getAphorism();
            if (aphorismItem != null) {
                String text = aphorismItem.getAphorismSen();
                aphorismSen.setText(text);
                author.setText("-" + aphorismItem.getAuthor());
            }
        }
    }

    /**
     * Turns newlines into spaces, trims the ends, then collapses runs of two or more spaces into
     * one; for example a, newline, space, b becomes "a  b" and then "a b". Tabs are left as they
     * are.
     */
    public String fixString(String input) {
        input = input.replace("\n", " ");
        input = input.trim();
        Pattern p = Pattern.compile(" {2,}");
        Matcher m = p.matcher(input);
        input = m.replaceAll(" ");
        return input;
    }

    @Override
    public void onClick(View view) {
    }
}
