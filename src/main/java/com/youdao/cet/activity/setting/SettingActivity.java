/*
 * Settings screen with a push notification switch, a cache clearing entry and an about entry. On
 * creation it restores the switch from the "push_switch" preference and starts an update check,
 * whose only visible effect is a new marker on the about entry. Clicks on all three rows go to one
 * onClick, which picks the action by view id.
 */
package com.youdao.cet.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.view.setting.PreferenceCheckView;
import com.youdao.cet.view.setting.PreferenceNormalView;
import com.youdao.tools.PreferenceUtil;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(R.id.setting_push_switch)
    private PreferenceCheckView mPushCheckView;
    @ViewId(R.id.setting_cache_clear)
    private PreferenceNormalView mViewCacheClear;

    //关于
    @ViewId(R.id.setting_about)
    private PreferenceNormalView mViewAbout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        checkUpdate();
        // Defaults to on when the preference has never been written.
        mPushCheckView.setChecked(PreferenceUtil.getBoolean("push_switch", true));
    }

    @Override
    protected void setListeners() {
        mPushCheckView.setOnClickListener(this);
        mViewCacheClear.setOnClickListener(this);
        mViewAbout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_push_switch:

                // The new value is the inverse of the view's current state, and it is saved under
                // the same key that initControls reads.
                boolean curSwitch = false;

                if (!mPushCheckView.isChecked()) {
                    curSwitch = true;
                }

                // Only turning push off is logged; turning it on sends no event.
                if (!curSwitch) {
                    MobclickAgent.onEvent(SettingActivity.this, "PersonalPushOff");
                }

                mPushCheckView.setChecked(curSwitch);

                PreferenceUtil.putBoolean("push_switch", curSwitch);
                break;
            case R.id.setting_cache_clear:
                MobclickAgent.onEvent(this, "PersonalCleanBuffer");
                IntentManager.startCacheClearActivity(this);
                break;
            case R.id.setting_about:
                MobclickAgent.onEvent(this, "PersonalAbout");
                // Clearing the marker before opening the about screen hides it until a later
                // update check sets it again.
                mViewAbout.setShowNew(false);
                IntentManager.startAboutActivity(this);
                break;
        }
    }

    /**
     * Lets the update check run on any network and turns off the agent's automatic popup. After
     * that, the listener below is the only place where the about entry gets its new marker.
     */
    private void checkUpdate() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                onDismissLoadingDialog();
                // Any status other than 0 leaves the about entry unchanged.
                switch (updateStatus) {
                    // an update is available
                    case 0:
                        mViewAbout.setShowNew(true);
                        break;
                }
            }
        });
        UmengUpdateAgent.update(this);
    }
}
