/*
 * Lets the user choose CET-4 or CET-6 and routes them onward. On open it runs an update check that
 * is not limited to Wi-Fi, stops any audio, and restores a saved choice into the checked states.
 * Confirm saves the choice under "pref_cet_chose", sets "need_refresh_login", tells Env to update
 * the course type, opens the main screen (the first-time variant if no choice existed before), and
 * finishes.
 */
package com.youdao.cet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.util.AudioPlayer;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.env.Env;
import com.youdao.cet.view.CETView;
import com.youdao.tools.PreferenceUtil;

public class CETChooseActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(R.id.cet4_view)
    private CETView mCET4;
    @ViewId(R.id.cet6_view)
    private CETView mCET6;
    @ViewId(R.id.btn_confirm)
    private Button mConfirmBtn;

    /**
     * 0 means CET-4 and 1 means CET-6; it stays 0 until a choice is restored or clicked.
     */
    private int mCurChoose;
    /**
     * Records whether a choice was already saved when the screen opened; this decides which main
     * screen confirm opens.
     */
    private boolean mHasPreChose;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_cet;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // Allows the update check over mobile data as well as Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.update(this);
        AudioPlayer.getInstance().quit();
        mCET4.setImage(R.drawable.icon_cet4_selector);
        mCET4.setLabel(getString(R.string.cet4));
        mCET6.setImage(R.drawable.icon_cet6_selector);
        mCET6.setLabel(getString(R.string.cet6));
        mHasPreChose = PreferenceUtil.contains("pref_cet_chose");
        if(mHasPreChose) {
            mCurChoose = PreferenceUtil.getInt("pref_cet_chose", 0);
            if(mCurChoose == 0) {
                mCET4.setChecked(true);
            } else {
                mCET6.setChecked(true);
            }
            // With no saved choice, confirm keeps its layout state until one of the two views is
            // clicked.
            mConfirmBtn.setEnabled(true);
        } else {
            mCET4.setChecked(false);
            mCET6.setChecked(false);
        }
    }

    @Override
    protected void setListeners() {
        mCET4.setOnClickListener(this);
        mCET6.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        // Each click checks one view, unchecks the other and enables confirm, so exactly one is
        // checked after any click.
        case R.id.cet4_view:
            MobclickAgent.onEvent(this,"SelectCET4");
            mCET4.setChecked(true);
            mCET6.setChecked(false);
            mConfirmBtn.setEnabled(true);
            mCurChoose = 0;
            break;
        case R.id.cet6_view:
            MobclickAgent.onEvent(this,"SelectCET6");
            mCET4.setChecked(false);
            mCET6.setChecked(true);
            mConfirmBtn.setEnabled(true);
            mCurChoose = 1;
            break;

        case R.id.btn_confirm:
            MobclickAgent.onEvent(this,"SelectConfirm");
            PreferenceUtil.putBoolean("need_refresh_login", true);
            // The choice is written before updateCourseType and navigation run.
            PreferenceUtil.putInt("pref_cet_chose", mCurChoose);
            Env.agent().updateCourseType();
            if (mHasPreChose) {
                // 之前选择了课程，直接进入MainActivity
                IntentManager.startMainActivity(this);
            } else {
                // 首次选择课程，进入MainActivityFirst
                IntentManager.startMainActivityFirst(this);
            }
            finish();
            break;
        }
    }
}
