/*
 * Shows a dialog with three choices: open the feedback screen, start an activity supplied by the
 * caller, or just close. The caller passes that intent in at construction. If it is null, the
 * second choice shows a not-found toast instead. The dialog closes itself after each of the three
 * choices.
 */
package com.youdao.cet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.utils.Toaster;

public class AskFeedbackDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Intent intent;
    private TextView goFeedbackTv;
    private TextView goMarketTv;
    private TextView cancelTv;

    /**
     * The intent may be null. onClick checks it before starting it, so callers need no intent of
     * their own.
     */
    public AskFeedbackDialog(Context context, int theme, Intent intent) {
        super(context, theme);
        this.mContext = context;
        this.intent = intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask_feedback);
        goFeedbackTv = (TextView) findViewById(R.id.tv_go_feedback);
        goMarketTv = (TextView) findViewById(R.id.tv_go_grade);
        cancelTv = (TextView) findViewById(R.id.cancel);
        // The dialog is the listener for all three views, and onClick tells them apart by view id.
        goFeedbackTv.setOnClickListener(this);
        goMarketTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_feedback:
                IntentManager.startFeedbackActivity(mContext);
                dismiss();
                break;
            case R.id.tv_go_grade:
                // A null intent reaches only the toast. Both outcomes still fall through to
                // dismiss.
                if (intent != null) {
                    mContext.startActivity(intent);
                } else {
                    Toaster.toast(mContext, mContext.getString(R.string.no_market_found));
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
