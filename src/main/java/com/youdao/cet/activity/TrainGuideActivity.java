/*
 * Offers two choices for a practice paper: open its analysis, or start it again. Retry deletes the
 * three preference entries TrainActivity restores answers, blank text and time/page from, so the
 * relaunched session starts on page 0 with no saved answers and zero time. Both choices finish
 * this screen.
 */
package com.youdao.cet.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.model.SubjectItem;
import com.youdao.tools.PreferenceUtil;

public class TrainGuideActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;

    @ViewId(R.id.btn_analysis)
    private Button analysisButton;
    @ViewId(R.id.btn_retry)
    private Button retryButton;

    /**
     * 0 selects the CET4 keys and files, and any other value selects CET6, as in TrainActivity.
     */
    private int type;
    private SubjectItem subjectItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_train_guide;
    }

    @Override
    protected void readIntent() {
        type = getIntent().getIntExtra("type", 0);
        subjectItem = (SubjectItem) getIntent().getSerializableExtra("subjectItem");
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(subjectItem.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setListeners() {
        analysisButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * Analysis is opened with the same title, id and level TrainActivity would pass.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_analysis:
                IntentManager.startAnalysisActivity(this, subjectItem.getTitle(), subjectItem.getId(), type);
                finish();
                break;
            // These keys must match TrainActivity.initLocalAnswer character for character; for
            // type 0 and id "3" they are "pref_cet4_answer_3", the same with "_c", and the same
            // with "_tp". If any differs, the old progress survives the retry.
            case R.id.btn_retry:
                String prefKey;
                String sectionCPrefKey;
                String timeProgressKey;
                if (type == 0) {
                    prefKey = "pref_cet4_answer_" + subjectItem.getId();
                    sectionCPrefKey = "pref_cet4_answer_" + subjectItem.getId() + "_c";
                    timeProgressKey = "pref_cet4_answer_" + subjectItem.getId() + "_tp";
                } else {
                    prefKey = "pref_cet6_answer_" + subjectItem.getId();
                    sectionCPrefKey = "pref_cet6_answer_" + subjectItem.getId() + "_c";
                    timeProgressKey = "pref_cet6_answer_" + subjectItem.getId() + "_tp";
                }
                PreferenceUtil.remove(prefKey);
                PreferenceUtil.remove(sectionCPrefKey);
                PreferenceUtil.remove(timeProgressKey);

                // Launched only after all three removals, so the new TrainActivity reads empty
                // preferences.
                IntentManager.startTrainActivity(this, type, subjectItem);
                MobclickAgent.onEvent(this, "RepeatBtn");
                finish();
                break;
            default:
                break;
        }
    }
}
