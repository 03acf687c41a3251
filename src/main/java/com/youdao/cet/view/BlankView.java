/*
 * Shows a title and a body text from one inflated layout. Construction binds the two text views,
 * and setData then writes both in one call.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.annotation.Injector;
import com.youdao.cet.annotation.ViewId;

public class BlankView extends LinearLayout {

	@ViewId(R.id.tv_title)
	private TextView titleView;
	
	@ViewId(R.id.tv_content)
	private TextView contentView;
	
    public BlankView(Context context) {
        super(context);
        initView();
    }

    public BlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public BlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_blank, this, true);
        // Runs after inflation so that the @ViewId ids resolve within this view.
        Injector.inject(this, this);
    }

    /**
     * Both texts are replaced on every call, and the title view keeps the visibility set by its
     * layout.
     */
    public void setData(String title, String content) {
    	titleView.setText(title);
    	contentView.setText(content);
    	
    }
}
